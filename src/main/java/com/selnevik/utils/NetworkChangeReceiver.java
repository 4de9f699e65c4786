/*
 * Turns each connectivity broadcast into a NetworkChangeEvent on the app's event bus, carrying
 * whether an active network is connected right now.
 */
package com.selnevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnevik.event.NetworkChangeEvent;

/**
 * Posts a NetworkChangeEvent on each ConnectivityManager.CONNECTIVITY_ACTION broadcast
 * (registered at runtime by the application).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action that reaches this receiver is ignored.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			return;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No service or no active network counts as disconnected, and a network that is still
		// connecting also posts false.
		boolean connected = info != null && info.isConnected();
		EventBusFactory.postEvent(new NetworkChangeEvent(connected));
	}
}
