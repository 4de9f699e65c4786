/*
 * Holds alarm query state: a count, a start and end time with a start index, and a list of alarm
 * records. Every accessor is synchronized on the instance, so these values can be set and read
 * from different threads.
 */
package com.selnevik.ip116plus;

import android.content.Context;

import com.selnevik.database.IP116sAlarm;
import com.selnevik.utils.Log;

import java.util.ArrayList;

public class AlarmManager {
	private static final Log LOG = Log.getLog();
	private Context mCtx;
	private String alarmStartTime;
	private String alarmEndTime;
	private int alarmStartIndex;
	private int alarmCount;
	private ArrayList<IP116sAlarm> IP116sAlarmInfoList = new ArrayList<IP116sAlarm>();
	public AlarmManager(Context ctx)
	{
		mCtx = ctx;
	}
	public synchronized void setCount(int count)
	{
		alarmCount = count;
	}
	public synchronized int getCount()
	{
		return alarmCount;
	}
	public synchronized void setAlarmTime(String start,String end, int index)
	{
		alarmStartTime = start;
		alarmEndTime = end;
		alarmStartIndex = index;
	}
	public synchronized  String getStartTime()
	{
		return alarmStartTime;
	}
	public synchronized  String getEndTime()
	{
		return alarmEndTime;
	}
	public synchronized int getStartIndex()
	{
		return alarmStartIndex;
	}	
	/**
	 * Returns the live list, not a copy, so callers' additions are kept here and are emptied by
	 * clearAlarmInfoList.
	 */
	public synchronized ArrayList<IP116sAlarm> getIP116sAlarmInfoList()
	{
		return IP116sAlarmInfoList;
	}
	public synchronized void clearAlarmInfoList()
	{
		IP116sAlarmInfoList.clear();
	}

}
