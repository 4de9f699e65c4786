/*
 * Shows a focusable, full-width confirmation popup whose message is the remove-account text
 * followed on a new line by the given username, and reports the user's choice to the given
 * EditeAccountFragment.
 */
package com.selnevik.custom.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.fragment.EditeAccountFragment;

/**
 * Asks whether the signed-in account (its e-mail is shown) should be removed from the phone.
 * Remove answers onBirthCallBack(true), Cancel onBirthCallBack(false); both close the popup.
 */
public class EditeAccountPopupWindow extends PopupWindow implements View.OnClickListener {

	private final EditeAccountFragment mCallback;

	public EditeAccountPopupWindow(Activity context, EditeAccountFragment callback, String username,
			String password) {
		super(context);
		mCallback = callback;
		View view = LayoutInflater.from(context).inflate(R.layout.views_popup_confirm, null);
		TextView msg = (TextView) view.findViewById(R.id.views_confirm_msg);
		msg.setText(context.getString(R.string.views_remove_account) + "\n" + username);
		view.findViewById(R.id.views_confirm_ok).setOnClickListener(this);
		view.findViewById(R.id.views_confirm_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key and touch input while it is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before the callback runs, so the fragment sees it closed
		// whichever button was pressed; any click other than the OK button counts as a refusal.
		dismiss();
		mCallback.onBirthCallBack(v.getId() == R.id.views_confirm_ok);
	}
}
