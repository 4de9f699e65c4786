package com.selnevik.event;

/**
 * A media message of the native library (status 10/11), e.g. a JSON reply over the P2P link.
 */
public class MediaMsgEvent {
	private String msg;

	public MediaMsgEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
