package com.selnevik.custom.view;

import android.view.View;

import java.util.Calendar;

/**
 * Binds three WheelViews to one date: years around the given one, months 1-12 and the days of the
 * chosen month, which follow the year and month. A value of -1 or less starts at today.
 */
public class DateWheels implements TosAdapterView.OnItemSelectedListener {

	private static final int YEARS_AROUND = 10;
	private final WheelView mYear, mMonth, mDay;
	private final NumberWheelAdapter mYears, mMonths, mDays;

	public DateWheels(WheelView year, WheelView month, WheelView day, int y, int m, int d) {
		Calendar today = Calendar.getInstance();
		if (y <= 0 || m <= 0 || d <= 0) {
			y = today.get(Calendar.YEAR);
			m = today.get(Calendar.MONTH) + 1;
			d = today.get(Calendar.DAY_OF_MONTH);
		}
		mYear = year;
		mMonth = month;
		mDay = day;
		mYears = new NumberWheelAdapter(year.getContext(), y - YEARS_AROUND, 2 * YEARS_AROUND + 1);
		mMonths = new NumberWheelAdapter(month.getContext(), 1, 12);
		mDays = new NumberWheelAdapter(day.getContext(), 1, daysIn(y, m));
		year.setAdapter(mYears);
		month.setScrollCycle(true);
		month.setAdapter(mMonths);
		day.setScrollCycle(true);
		day.setAdapter(mDays);
		year.setSelection(YEARS_AROUND);
		month.setSelection(m - 1);
		day.setSelection(Math.min(d, mDays.getCount()) - 1);
		year.setOnItemSelectedListener(this);
		month.setOnItemSelectedListener(this);
	}

	private static int daysIn(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return mYears.valueAt(mYear.getSelectedItemPosition());
	}

	/** 1-12. */
	public int getMonth() {
		return mMonths.valueAt(mMonth.getSelectedItemPosition());
	}

	public int getDay() {
		return mDays.valueAt(mDay.getSelectedItemPosition());
	}

	/** Year or month changed: the day wheel gets that month's days. */
	@Override
	public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
		mDays.setCount(daysIn(getYear(), getMonth()));
	}

	@Override
	public void onNothingSelected(TosAdapterView<?> parent) {
	}
}
