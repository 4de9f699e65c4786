package com.selnevik.utils;

import com.selnevik.database.Account;
import com.selnevik.event.LoginMessage;

/**
 * Starts the MQTT login of a device: PushMsgService connects the device's channel on the
 * LoginMessage, at the broker host the device list gave for it (cmdIP, else cmdDomain).
 */
public class StartLogin {
	private static final Log LOG = Log.getLog();
	private static StartLogin instance;

	public static synchronized StartLogin getInstance() {
		if (instance == null)
			instance = new StartLogin();
		return instance;
	}

	public void onStartLogin(Account account) {
		if (account == null || account.getGid() == null)
			return;
		String host = account.getCmdIP();
		if (host == null || host.length() == 0)
			host = account.getCmdDomain();
		LOG.i("onStartLogin " + account.getGid() + " at " + host);
		EventBusFactory.postEvent(new LoginMessage(account.getGid(), host));
	}
}
