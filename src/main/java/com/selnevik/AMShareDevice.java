package com.selnevik;

/**
 * One camera shared with one friend, with the limits of the share.
 */
public class AMShareDevice {
	/** Id of the shared camera. */
	private String deviceId;
	/** Share period "yyyyMMdd-yyyyMMdd", empty when not limited. */
	private String period;
	/** Daily window "HHmm-HHmm", empty when not limited. */
	private String time;
	/** Weekdays as digits 1 = Mon ... 7 = Sun, empty when not limited. */
	private String day;
	/** Name the owner gave the friend. */
	private String shareAlias;
	/** E-mail of the friend the camera is shared with. */
	private String usetEmail;
	/** Model id of the camera. */
	private String modeID;
	/** Share level (SystemUtility.AM_AUTH_*). */
	private String auth;
	/** Alias of the camera. */
	private String deviceAlias;
	private String timeZone;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getShareAlias() {
		return shareAlias;
	}

	public void setShareAlias(String shareAlias) {
		this.shareAlias = shareAlias;
	}

	public String getUsetEmail() {
		return usetEmail;
	}

	public void setUsetEmail(String usetEmail) {
		this.usetEmail = usetEmail;
	}

	public String getModeID() {
		return modeID;
	}

	public void setModeID(String modeID) {
		this.modeID = modeID;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
