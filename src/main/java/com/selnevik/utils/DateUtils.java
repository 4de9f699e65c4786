package com.selnevik.utils;

import com.selnevik.database.Account;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the share limits. A shared camera may carry three limits, each empty when off:
 * period "yyyyMMdd-yyyyMMdd" (both days included), time "HHmm-HHmm" (daily window; an end
 * before the start runs past midnight) and day, the weekdays as digits 1 = Mon ... 7 = Sun.
 */
public class DateUtils {

	/** Today as yyyyMMdd, e.g. 20261217. */
	public static long getDate() {
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime()));
	}

	/**
	 * true while the account's share limits allow access now (not timed out); own cameras
	 * (auth 0) and empty limits are always allowed.
	 */
	public static boolean myChecAuthDate(Account account) {
		if (account == null || account.getAuth() == 0)
			return true;
		Calendar now = Calendar.getInstance();

		String period = account.getmPeriod();
		if (!isEmpty(period)) {
			String[] days = period.split("-");
			if (days.length == 2) {
				String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now.getTime());
				if (today.compareTo(days[0].trim()) < 0 || today.compareTo(days[1].trim()) > 0)
					return false;
			}
		}

		String day = account.getmDay();
		if (!isEmpty(day)) {
			// Calendar: SUNDAY = 1 ... SATURDAY = 7; here Mon = 1 ... Sun = 7.
			int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
			if (weekday == 0)
				weekday = 7;
			if (day.indexOf(Character.forDigit(weekday, 10)) < 0)
				return false;
		}

		String time = account.getmTime();
		if (!isEmpty(time)) {
			String[] times = time.split("-");
			if (times.length == 2) {
				String hm = new SimpleDateFormat("HHmm", Locale.US).format(now.getTime());
				String start = times[0].trim();
				String end = times[1].trim();
				boolean inside;
				if (start.compareTo(end) <= 0)
					inside = hm.compareTo(start) >= 0 && hm.compareTo(end) <= 0;
				else
					inside = hm.compareTo(start) >= 0 || hm.compareTo(end) <= 0;
				if (!inside)
					return false;
			}
		}
		return true;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
