package com.selnevik.fragment;

/**
 * Base of the account screens (my account, change password). They are opened over the current
 * content with the drawer locked and return to it with the drawer open; they show the title bar
 * and hold text fields, so the keyboard is put away whenever one of them stops being shown.
 */
public class AccountBaseFragment extends SelnevikBaseFragment {

	@Override
	public void onResume() {
		super.onResume();
		// The live view hides the title bar in landscape; account screens always show it.
		showActionTitle();
	}

	@Override
	public void onPause() {
		hideSoftKeyboard();
		super.onPause();
	}

	/**
	 * Default back of an account screen: unlock the drawer, return to the screen below and open
	 * the drawer again.
	 */
	@Override
	public boolean onBack() {
		setTouchModeAboveFull();
		getActivity().getSupportFragmentManager().popBackStack();
		showToggle();
		return true;
	}
}
