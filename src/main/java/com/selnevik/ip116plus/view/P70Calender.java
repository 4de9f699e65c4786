package com.selnevik.ip116plus.view;

import android.app.Activity;
import android.view.View;

import com.meltazo.ip116.R;
import com.selnevik.custom.view.DateWheels;
import com.selnevik.custom.view.WheelPopupWindow;

/**
 * Date-range popup: "From" and "To" rows of year/month/day wheels, starting at the given dates
 * (months 1-12; -1 = today). OK answers onBirthCallBack with both dates; an end before the start
 * is moved up to the start.
 */
public class P70Calender extends WheelPopupWindow {

	private final ICalenderCallback mCallback;
	private final DateWheels mBegin, mEnd;

	public P70Calender(Activity context, ICalenderCallback callback, int beginDay, int beginMonth,
			int beginYear, int endDay, int endMonth, int endYear) {
		super(context, R.string.views_pick_range);
		mCallback = callback;
		mMenuView.findViewById(R.id.views_wheel_label1).setVisibility(View.VISIBLE);
		mMenuView.findViewById(R.id.views_wheel_row2).setVisibility(View.VISIBLE);
		mBegin = new DateWheels(wheel(R.id.views_wheel_1), wheel(R.id.views_wheel_2),
				wheel(R.id.views_wheel_3), beginYear, beginMonth, beginDay);
		mEnd = new DateWheels(wheel(R.id.views_wheel_4), wheel(R.id.views_wheel_5),
				wheel(R.id.views_wheel_6), endYear, endMonth, endDay);
	}

	@Override
	protected void onOk() {
		int day = mBegin.getDay(), month = mBegin.getMonth(), year = mBegin.getYear();
		int endDay = mEnd.getDay(), endMonth = mEnd.getMonth(), endYear = mEnd.getYear();
		if ((endYear * 100 + endMonth) * 100 + endDay < (year * 100 + month) * 100 + day) {
			endDay = day;
			endMonth = month;
			endYear = year;
		}
		mCallback.onBirthCallBack(day, endDay, month, endMonth, year, endYear);
	}
}
