package com.selnevik.database;

import android.content.Context;

import com.meltazo.ip116.Meltazo;
import com.selnevik.ip116plus.AlarmManager;

/**
 * Access to the app-wide managers: the device list (held by the application) and the alarm
 * query state.
 */
public class SelnevikManager {
	private static AlarmManager alarmManager;

	public static AccountManager getAccountManager(Context context) {
		return Meltazo.AccountManager;
	}

	public static synchronized AlarmManager getAlarmManager(Context context) {
		if (alarmManager == null)
			alarmManager = new AlarmManager(context.getApplicationContext());
		return alarmManager;
	}
}
