package com.selnevik.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One entry of a camera's alarm history. rec_time is the alarm time in epoch seconds (UTC); the
 * zone fields give the camera's offset (zone_hour, zone_minute, zone_dst = one more hour), so
 * updateTime() shows the camera's local day and time. The day is written in the camera's date
 * order: 0 year-month-day, 1 month-day-year, 2 day-month-year.
 */
public class IP116sAlarm {
	private static final String[] DAY_FORMATS = { "yyyy-MM-dd", "MM-dd-yyyy", "dd-MM-yyyy" };

	private final int dateFormatIndex;
	private int index;
	private int zoneDst;
	private int zoneHour;
	private int zoneMinute;
	private int recTime;
	private int recState;
	private int recOffset;
	private String alarmDay = "";
	private String alarmTime = "";

	public IP116sAlarm(int dateFormatIndex) {
		this.dateFormatIndex = dateFormatIndex;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setZoneDst(int zoneDst) {
		this.zoneDst = zoneDst;
	}

	public void setZoneHour(int zoneHour) {
		this.zoneHour = zoneHour;
	}

	public void setZoneMinute(int zoneMinute) {
		this.zoneMinute = zoneMinute;
	}

	public void setRecTime(int recTime) {
		this.recTime = recTime;
	}

	public int getRecTime() {
		return recTime;
	}

	public void setRecState(int recState) {
		this.recState = recState;
	}

	/** 0 = no complete video for this alarm. */
	public int getRecState() {
		return recState;
	}

	public void setRecOffset(int recOffset) {
		this.recOffset = recOffset;
	}

	/** Size of the alarm's video; 0 = none. */
	public int getRecOffset() {
		return recOffset;
	}

	/** Computes getAlarmDay() and getAlarmTime() from rec_time and the zone fields. */
	public void updateTime() {
		int zoneMinutes = zoneHour * 60 + (zoneHour < 0 ? -zoneMinute : zoneMinute);
		long seconds = (long) recTime + zoneMinutes * 60L + (zoneDst != 0 ? 3600L : 0L);
		Date date = new Date(seconds * 1000L);
		int i = dateFormatIndex >= 0 && dateFormatIndex < DAY_FORMATS.length ? dateFormatIndex : 0;
		alarmDay = utc(DAY_FORMATS[i]).format(date);
		alarmTime = utc("HH:mm:ss").format(date);
	}

	public String getAlarmDay() {
		return alarmDay;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	private static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}
}
