package com.selnevik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings that outlive the app: the signed-in account, the current camera, the avatar files,
 * the alarm tone per camera and the read marks of the alarm history.
 */
public class Cache {
	private static final String PREFS = "selnevik_cache";

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String REMEMBER = "remember";
	private static final String SIGN_UP = "sign_up_enabled";
	private static final String AM_TOKEN = "am_token";
	private static final String IP116_DEVICE_ID = "ip116_device_id";
	private static final String IP116_DEVICE_TIME = "ip116_device_time";
	private static final String NICKNAME = "user_nickname";
	private static final String ACCOUNT_IMAGE = "account_image_";
	private static final String MOTION_GUIDE = "motion_guide";
	private static final String RINGTONE = "aw1_ringtone_";
	private static final String HISTORY = "history_";
	private static final String EXIT = "exit";
	private static final String MY_UUID = "my_uuid";

	private final SharedPreferences prefs;

	public Cache(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return prefs.getString(key, null);
	}

	/** A null value removes the key. */
	private void set(String key, String value) {
		if (value == null)
			prefs.edit().remove(key).apply();
		else
			prefs.edit().putString(key, value).apply();
	}

	public String getUsername() {
		return get(USERNAME);
	}

	public void setUsername(String username) {
		set(USERNAME, username);
	}

	public String getPassword() {
		return get(PASSWORD);
	}

	public void setPassword(String password) {
		set(PASSWORD, password);
	}

	public boolean isRemember() {
		return prefs.getBoolean(REMEMBER, false);
	}

	public void setRemember(boolean remember) {
		prefs.edit().putBoolean(REMEMBER, remember).apply();
	}

	/** true = the e-mail screen signs up, false = it resets a forgotten password. */
	public boolean isSignUpEnabled() {
		return prefs.getBoolean(SIGN_UP, true);
	}

	public void setSignUpEnabled(boolean enabled) {
		prefs.edit().putBoolean(SIGN_UP, enabled).apply();
	}

	String getAMToken() {
		return get(AM_TOKEN);
	}

	public void setAMToken(String token) {
		set(AM_TOKEN, token);
	}

	/** The camera the screens work on. */
	public String getIP116DeviceId() {
		return get(IP116_DEVICE_ID);
	}

	public void setIP116DeviceId(String deviceId) {
		set(IP116_DEVICE_ID, deviceId);
	}

	/** Date order: 0 = y/m/d, 1 = m/d/y, 2 = d/m/y. */
	public int getIP116DeviceTime() {
		String index = get(IP116_DEVICE_TIME);
		try {
			return index == null ? 0 : Integer.parseInt(index.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setIP116DeviceTime(String index) {
		set(IP116_DEVICE_TIME, index);
	}

	public String getUserNickname() {
		return get(NICKNAME);
	}

	public void setUserNickname(String nickname) {
		set(NICKNAME, nickname);
	}

	/** Path of the avatar file of an account. */
	public String getAccountImageURI(String email) {
		return get(ACCOUNT_IMAGE + email);
	}

	public void setAccountImageURI(String email, String path) {
		set(ACCOUNT_IMAGE + email, path);
	}

	public void setMotionGuide(String skipped) {
		set(MOTION_GUIDE, skipped);
	}

	/** Alarm tone index "0".."5" of a camera. */
	public String getPusMsgAW1Ringtone(String deviceId) {
		return get(RINGTONE + deviceId);
	}

	/** Stored for the current camera, where the reads by device id find it. */
	public void setPusMsgAW1Ringtone(String index) {
		set(RINGTONE + getIP116DeviceId(), index);
	}

	public void setHistoryRecord(String key, String value) {
		set(HISTORY + key, value);
	}

	public String getHistoryRecord(String key) {
		return get(HISTORY + key);
	}

	public void setExit(String exit) {
		set(EXIT, exit);
	}

	String getMyUUID() {
		return get(MY_UUID);
	}

	void setMyUUID(String uuid) {
		set(MY_UUID, uuid);
	}
}
