package com.selnevik.event;

/**
 * The raw status reply of the current camera.
 */
public class ResponseMessageIP116Event {
	private String deviceId;
	private String msg;

	public ResponseMessageIP116Event(String deviceId, String msg) {
		this.deviceId = deviceId;
		this.msg = msg;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMsg() {
		return msg;
	}
}
