/*
 * Describes one recording entry by its type and by start and end positions in minutes from
 * midnight GMT of that entry's day. setTime derives both positions from a Unix time in seconds.
 */
package com.selnevik.ip116plus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IP116sSdTime {
	private int startPosition;
	private int endPosition;
	private String recdType;
	private int time;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
	private SimpleDateFormat sdf_day = new SimpleDateFormat("yyyyMMdd",Locale.US);
	TimeZone tzone = TimeZone.getTimeZone("GMT+0:00");
	public void setStartPosition(int start)
	{
		startPosition = start;
	}
	public void setEndPosition(int end)
	{
		endPosition = end;
	}
	public void setRecdType(String type)
	{
		recdType = type;
	}
	public int getStartPosition()
	{
		return startPosition;
	}
	public int getEndPosition()
	{
		return endPosition;
	}
	public String getRecdType()
	{
		return recdType;
	}
	public void setTime(int t)
	{
		time = t;
		
		// position is the number of minutes since midnight (GMT) of that day
		Date now_date = new Date((long)t * 1000);
		sdf_day.setTimeZone(tzone);
		String day_time = sdf_day.format(now_date);
		int daytime = getStringToDate(day_time);
		// Example: for t = 90000 the day starts at 86400, so both positions become (90000 - 86400)
		// / 60 = 60.
		startPosition = (time - daytime) / 60;
		endPosition = startPosition;
	}
	public int getTime()
	{
		return time;
	}
	/**
	 * Returns the Unix seconds of midnight GMT for a yyyyMMdd string; if parsing fails, it falls
	 * back to the current time.
	 */
	public int getStringToDate(String dateString) {

    	
		sdf_day.setTimeZone(tzone);
		Date date = new Date();
		try {
            date = sdf_day.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return (int)(date.getTime() / 1000);
    }
}
