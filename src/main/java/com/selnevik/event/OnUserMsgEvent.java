package com.selnevik.event;

/**
 * A message on the user channel, e.g. "acc_login" when the account logged in elsewhere.
 */
public class OnUserMsgEvent {
	private String msg;

	public OnUserMsgEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
