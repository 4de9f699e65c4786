package com.selnevik.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116plus.IP116sNetConfActivity;

/**
 * Root of the camera screens. While a screen is shown (resumed and not hidden) it is the back
 * listener of its host, so the Back key of MainActivity or IP116sNetConfActivity reaches its
 * onBack(). A screen that is paused or hidden gives the key up again, but only if it still holds
 * it, so the screen shown after it keeps its own registration.
 */
public class SelnevikFragment extends Fragment implements OnFragmentBackListener {

	/**
	 * The screen registered last, whichever host it lives in; only it may clear the registration.
	 */
	private static SelnevikFragment sBackListener;

	/**
	 * Back key of the host: a screen opened over another on the back stack returns to it. A
	 * screen whose own step already took it away (popped or replaced) is done. false = nothing
	 * to return to, so the host does its default (its task goes to the background).
	 */
	@Override
	public boolean onBack() {
		FragmentManager fm = getFragmentManager();
		fm.executePendingTransactions();
		if (!isAdded()) {
			return true;
		}
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			registerBackListener();
		}
	}

	@Override
	public void onPause() {
		unregisterBackListener();
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A screen shown again over the back stack (hide/show) is not resumed again, so it takes
		// the Back key here.
		if (hidden) {
			unregisterBackListener();
		} else if (isResumed()) {
			registerBackListener();
		}
	}

	private void registerBackListener() {
		if (setHostListener(this)) {
			sBackListener = this;
		}
	}

	private void unregisterBackListener() {
		if (sBackListener == this) {
			setHostListener(null);
			sBackListener = null;
		}
	}

	/**
	 * Returns false when the host has no back listener (e.g. the AP setup activity, which has its
	 * own OnBackClickListener).
	 */
	private boolean setHostListener(OnFragmentBackListener listener) {
		FragmentActivity host = getActivity();
		if (host instanceof MainActivity) {
			((MainActivity) host).setOnFragmentBackListener(listener);
			return true;
		} else if (host instanceof IP116sNetConfActivity) {
			((IP116sNetConfActivity) host).setOnFragmentBackListener(listener);
			return true;
		}
		return false;
	}
}
