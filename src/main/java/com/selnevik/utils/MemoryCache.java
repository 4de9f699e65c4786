package com.selnevik.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the cameras last reported, kept for this run only. Keys are the device id followed by
 * the reply key, e.g. "0001c13000000001online".
 */
public class MemoryCache {
	private final ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();

	public void set(String key, String value) {
		if (key == null)
			return;
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
	}

	/** null when the key was never set. */
	public String get(String key) {
		if (key == null)
			return null;
		return map.get(key);
	}
}
