package com.selnevik.event;

/**
 * An alarm of a camera while the app is in the foreground (in-app dialog).
 */
public class OnAlarmPushMsgEvent {
	private String deviceId;
	private String time;
	private String name;

	public OnAlarmPushMsgEvent(String deviceId, String time, String name) {
		this.deviceId = deviceId;
		this.time = time;
		this.name = name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}
}
