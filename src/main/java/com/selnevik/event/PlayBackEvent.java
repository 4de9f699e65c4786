/*
 * A fixed holder for one query's result code, total count and time list, set once in the
 * constructor and only read afterwards.
 */
package com.selnevik.event;

/**
 * Result of an SD-card recording query: the recording times found.
 */
public class PlayBackEvent {
	private int result;
	private int totalCount;
	private java.util.ArrayList<com.selnevik.ip116plus.IP116sSdTime> list;

	public PlayBackEvent(int result, int totalCount, java.util.ArrayList<com.selnevik.ip116plus.IP116sSdTime> list) {
		this.result = result;
		this.totalCount = totalCount;
		this.list = list;
	}

	public int getResult() {
		return result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * This is the list object passed to the constructor, not a copy, so changes made by one
	 * subscriber are seen by every other.
	 */
	public java.util.ArrayList<com.selnevik.ip116plus.IP116sSdTime> getList() {
		return list;
	}
}
