package com.selnevik.event;

/**
 * A message received on the local network, routed like an MQTT message.
 */
public class OnLANMsg {
	private String topic;
	private String msg;

	public OnLANMsg(String topic, String msg) {
		this.topic = topic;
		this.msg = msg;
	}

	public String getTopic() {
		return topic;
	}

	public String getMsg() {
		return msg;
	}
}
