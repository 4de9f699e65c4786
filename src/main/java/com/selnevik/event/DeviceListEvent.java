package com.selnevik.event;

/**
 * The device list has been rebuilt (or emptied); screens re-read AccountManager.getAccountList().
 */
public class DeviceListEvent {
}
