package com.selnevik.event;

/**
 * P2P link state of the native library (21/22).
 */
public class P2PstatusEvent {
	private int code;

	public P2PstatusEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
