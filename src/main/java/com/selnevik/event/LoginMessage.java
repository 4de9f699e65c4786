package com.selnevik.event;

/**
 * Connects the MQTT channel of one device; posted by StartLogin for each device in the list.
 */
public class LoginMessage {
	private String deviceId;
	private String IP;

	public LoginMessage(String deviceId, String IP) {
		this.deviceId = deviceId;
		this.IP = IP;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getIP() {
		return IP;
	}
}
