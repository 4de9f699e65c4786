package com.selnevik.utils;

import android.content.Context;

import java.util.Locale;

public class MyUtil {

	/** Seconds as "mm:ss", or "HH:mm:ss" from one hour on, e.g. 75 gives "01:15". */
	public static String num2time(int seconds) {
		if (seconds < 0)
			seconds = 0;
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0)
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * The on-screen size of a length given in density-independent units (a row height of 50
	 * becomes 50 dp in pixels).
	 */
	public static float dpToPixel(Context context, int value) {
		return value * context.getResources().getDisplayMetrics().density;
	}
}
