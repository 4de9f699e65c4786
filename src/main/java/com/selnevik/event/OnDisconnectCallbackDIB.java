package com.selnevik.event;

/**
 * An MQTT connection of the native library went down (status 2).
 */
public class OnDisconnectCallbackDIB {
	private String domain;
	private String topic;

	public OnDisconnectCallbackDIB(String domain, String topic) {
		this.domain = domain;
		this.topic = topic;
	}

	public String getDomain() {
		return domain;
	}

	public String getTopic() {
		return topic;
	}
}
