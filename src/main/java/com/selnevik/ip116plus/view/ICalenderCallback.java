package com.selnevik.ip116plus.view;

/** Answer of P70Calender: the chosen start and end dates, months 1-12. */
public interface ICalenderCallback {
	void onBirthCallBack(int day, int endDay, int month, int endMonth, int year, int endYear);
}
