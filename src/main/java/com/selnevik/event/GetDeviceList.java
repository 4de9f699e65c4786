package com.selnevik.event;

/**
 * Asks PushMsgService to fetch the device list of the logged-in user over HTTP.
 */
public class GetDeviceList {
	private android.content.Context ctx;
	private String user;
	private String pwd;

	public GetDeviceList(android.content.Context ctx, String user, String pwd) {
		this.ctx = ctx;
		this.user = user;
		this.pwd = pwd;
	}

	public android.content.Context getCtx() {
		return ctx;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}
}
