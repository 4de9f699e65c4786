/*
 * Subclasses get a full-width, content-high popup whose view is inflated once here; they find
 * their wheels with wheel() and read them in onOk().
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

/**
 * Bottom popup holding the wheels of layout views_popup_wheels: Cancel closes it, OK hands the
 * wheels' values to onOk and closes it. A touch outside closes it too.
 */
public abstract class WheelPopupWindow extends PopupWindow {

	protected final View mMenuView;

	protected WheelPopupWindow(Activity context, int titleRes) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.views_popup_wheels, null);
		((TextView) mMenuView.findViewById(R.id.views_wheel_title)).setText(titleRes);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background drawable is set so the outside-touch and Back dismissal set up
		// above take effect on platform versions that need one.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		mMenuView.findViewById(R.id.views_wheel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mMenuView.findViewById(R.id.views_wheel_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before onOk() runs, so onOk() may open another window or
				// show an error without this one on top.
				dismiss();
				onOk();
			}
		});
	}

	/**
	 * The id must name a WheelView inside views_popup_wheels; any other view type fails the cast,
	 * and an id missing from the layout gives null.
	 */
	protected WheelView wheel(int id) {
		return (WheelView) mMenuView.findViewById(id);
	}

	protected abstract void onOk();
}
