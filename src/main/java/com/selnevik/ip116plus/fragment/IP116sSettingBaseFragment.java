package com.selnevik.ip116plus.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.meltazo.ip116.R;
import com.selnevik.fragment.SelnevikBaseFragment;

/**
 * Base of the screens of one camera (settings, network, time, firmware, alerts, lists). They work
 * on the current device (Cache.getIP116DeviceId()) and read what it reports from the memory cache,
 * where every key of a device reply is kept as device id + key.
 */
public class IP116sSettingBaseFragment extends SelnevikBaseFragment {

	/**
	 * The value the current camera last reported for key, or "" when none arrived yet.
	 */
	protected String getDeviceValue(String key) {
		String gid = getCache().getIP116DeviceId();
		if (gid == null || mMemoryCache == null) {
			return "";
		}
		String value = mMemoryCache.get(gid + key);
		return value == null ? "" : value;
	}

	/**
	 * Opens a settings screen over this one; Back (or its title back) returns here.
	 */
	protected void openSettingFragment(Fragment fragment) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
