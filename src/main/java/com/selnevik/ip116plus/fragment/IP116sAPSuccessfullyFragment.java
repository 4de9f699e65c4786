package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.event.GetDeviceList;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

/**
 * Last page of the add-camera wizard: the camera is on the home network and in the account. The
 * button (and Back) closes the wizard; the main screen then shows the live view with the
 * refreshed camera list.
 */
public class IP116sAPSuccessfullyFragment extends com.selnevik.fragment.SelnevikFragment implements
		View.OnClickListener {
	private static final Log LOG = Log.getLog();
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_ap_success, null);
		initTitle();
		TextView id_tv = (TextView) view.findViewById(R.id.ap_success_id_tv);
		String deviceId = Meltazo.mApp == null ? null : Meltazo.mApp.getCache().getIP116DeviceId();
		id_tv.setText(deviceId == null ? "" : deviceId);
		Button done_btn = (Button) view.findViewById(R.id.ap_success_done_btn);
		done_btn.setOnClickListener(this);
		return view;
	}

	private void initTitle() {
		// In P70ApWifiActivity the page sets the title and owns the Back key; IP116sNetConfActivity
		// titles its pages itself and asks onBack() below.
		if (getActivity() instanceof P70ApWifiActivity) {
			P70ApWifiActivity apActivity = (P70ApWifiActivity) getActivity();
			apActivity.hideBack();
			apActivity.setTitle(getString(R.string.ip116s_ap_success_title));
			apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
				@Override
				public boolean onBack() {
					return IP116sAPSuccessfullyFragment.this.onBack();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ap_success_done_btn) {
			onBack();
		}
	}

	/**
	 * Closes the wizard. The guide starts at its first page next time, and the camera list is
	 * fetched again so the new camera is there.
	 */
	@Override
	public boolean onBack() {
		IP116sAPGuideFragment.pageCount = 1;
		IP116sAPGuideFragment.isSetAp = false;
		if (Meltazo.mApp != null) {
			String username = Meltazo.mApp.getCache().getUsername();
			String password = Meltazo.mApp.getCache().getPassword();
			EventBusFactory.postEvent(new GetDeviceList(getActivity(), username, password));
		}
		getActivity().finish();
		return true;
	}
}
