package com.selnevik;

/**
 * Lets the fragment shown in an activity handle the back key first.
 */
public interface OnFragmentBackListener {
	/** @return true when the fragment handled the back key, false to let the activity go back. */
	boolean onBack();
}
