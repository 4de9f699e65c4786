package com.selnevik.event;

/**
 * A command body for one device, published by PushMsgService on the device's post topic.
 */
public class SendMessage {
	private String deviceId;
	private String body;

	public SendMessage(String deviceId, String body) {
		this.deviceId = deviceId;
		this.body = body;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBody() {
		return body;
	}
}
