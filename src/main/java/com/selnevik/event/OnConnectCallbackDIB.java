package com.selnevik.event;

/**
 * An MQTT connection of the native library is up (status 1).
 */
public class OnConnectCallbackDIB {
	private String domain;
	private String topic;
	private int connid;

	public OnConnectCallbackDIB(String domain, String topic, int connid) {
		this.domain = domain;
		this.topic = topic;
		this.connid = connid;
	}

	public String getDomain() {
		return domain;
	}

	public String getTopic() {
		return topic;
	}

	public int getConnid() {
		return connid;
	}
}
