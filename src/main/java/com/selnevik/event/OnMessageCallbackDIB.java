/*
 * Carries one received message's four strings, unchanged, from the constructor to the getters; it
 * holds no logic.
 */
package com.selnevik.event;

/**
 * An MQTT message received by the native library (status 0).
 */
public class OnMessageCallbackDIB {
	private String domain;
	private String topic;
	private String msg;
	private String extended;

	/**
	 * Values are stored exactly as posted, nulls included.
	 */
	public OnMessageCallbackDIB(String domain, String topic, String msg, String extended) {
		this.domain = domain;
		this.topic = topic;
		this.msg = msg;
		this.extended = extended;
	}

	public String getDomain() {
		return domain;
	}

	public String getTopic() {
		return topic;
	}

	public String getMsg() {
		return msg;
	}

	public String getExtended() {
		return extended;
	}
}
