package com.selnevik.custom.view;

import android.app.Activity;

import com.meltazo.ip116.R;

import java.util.Locale;

/**
 * Date picker popup: year, month and day wheels starting at the given date (month 1-12). OK
 * answers onCalendarCallBack(year, month, day) as zero-padded strings. The caller's tag tells it
 * which date was being picked.
 */
public class PlaybackWheelPopupWindow extends WheelPopupWindow {

	private final IWheelCalendarCallback mCallback;
	private final DateWheels mDate;
	private int mTag;

	public PlaybackWheelPopupWindow(Activity context, IWheelCalendarCallback callback, int year,
			int month, int day) {
		super(context, R.string.views_pick_date);
		mCallback = callback;
		mDate = new DateWheels(wheel(R.id.views_wheel_1), wheel(R.id.views_wheel_2),
				wheel(R.id.views_wheel_3), year, month, day);
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;
	}

	@Override
	protected void onOk() {
		mCallback.onCalendarCallBack(String.valueOf(mDate.getYear()),
				String.format(Locale.US, "%02d", mDate.getMonth()),
				String.format(Locale.US, "%02d", mDate.getDay()));
	}
}
