package com.selnevik.custom.view;

/** Answers of the wheel popups, as zero-padded strings. */
public interface IWheelCalendarCallback {

	/** PlaybackWheelPopupWindow: the chosen date, month 01-12. */
	void onCalendarCallBack(String year, String month, String day);

	/** ShareAcSetWeekWheelPopupWindow: the chosen time of day, hour 00-23, minute 00-59. */
	void onBirthCallBackWeek(String hour, String min);
}
