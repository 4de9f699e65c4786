package com.meltazo.ip116.screenLock;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltazo.ip116.Meltazo;

/**
 * Small key/value store of the lock screen (for example "PassONOFF"), kept in the application's
 * SharedPreferences.
 */
public class CGF {

    private static final String PREFS_NAME = "CGF";

    private static SharedPreferences prefs() {
        return Meltazo.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns the saved value, or "" when the key was never saved. */
    public static String getSaveData(String key) {
        return prefs().getString(key, "");
    }

    public static void setSaveData(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
