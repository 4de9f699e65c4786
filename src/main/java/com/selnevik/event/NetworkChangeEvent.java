package com.selnevik.event;

/**
 * The phone's network connection came up (isConnected true) or went down; posted by
 * com.selnevik.utils.NetworkChangeReceiver.
 */
public class NetworkChangeEvent {
	public boolean isConnected;

	public NetworkChangeEvent(boolean isConnected) {
		this.isConnected = isConnected;
	}
}
