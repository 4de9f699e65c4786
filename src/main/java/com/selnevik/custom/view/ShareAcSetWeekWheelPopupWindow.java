/*
 * Builds a two-wheel time picker from the shared wheel popup layout, hides its third wheel, and
 * returns the chosen hour and minute through the callback.
 */
package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.meltazo.ip116.R;

import java.util.Locale;

/**
 * Time-of-day popup: hour and minute wheels starting at the given "HHmm". OK answers
 * onBirthCallBackWeek(hour, minute) as two-digit strings.
 */
public class ShareAcSetWeekWheelPopupWindow extends WheelPopupWindow {

	private final IWheelCalendarCallback mCallback;
	private final WheelView mHour, mMinute;

	public ShareAcSetWeekWheelPopupWindow(Activity context, IWheelCalendarCallback callback,
			String time) {
		super(context, R.string.views_pick_time);
		mCallback = callback;
		mHour = wheel(R.id.views_wheel_1);
		mMinute = wheel(R.id.views_wheel_2);
		wheel(R.id.views_wheel_3).setVisibility(View.GONE);
		mHour.setScrollCycle(true);
		mHour.setAdapter(new NumberWheelAdapter(context, 0, 24));
		mMinute.setScrollCycle(true);
		mMinute.setAdapter(new NumberWheelAdapter(context, 0, 60));
		// Only a four-digit string is parsed, e.g. 0930 selects hour 9 and minute 30; anything
		// else leaves both wheels at position 0, and setSelection clamps a value past a wheel's
		// end.
		if (time != null && time.matches("\\d{4}")) {
			mHour.setSelection(Integer.parseInt(time.substring(0, 2)));
			mMinute.setSelection(Integer.parseInt(time.substring(2)));
		}
	}

	@Override
	protected void onOk() {
		// Positions are the values themselves because both adapters start at 0.
		mCallback.onBirthCallBackWeek(String.format(Locale.US, "%02d", mHour.getSelectedItemPosition()),
				String.format(Locale.US, "%02d", mMinute.getSelectedItemPosition()));
	}
}
