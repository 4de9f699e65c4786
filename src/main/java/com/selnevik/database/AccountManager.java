package com.selnevik.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The device list of the logged-in user. clearAccountList() starts a new list and keeps the
 * previous one, so a device found again can carry over its online state and client id
 * (getTmpAccount). clear() drops both (sign-out).
 */
public class AccountManager {
	private ArrayList<Account> accountList = new ArrayList<Account>();
	private ArrayList<Account> tmpAccountList = new ArrayList<Account>();

	public synchronized ArrayList<Account> getAccountList() {
		return accountList;
	}

	/** null when no device of that id is in the list. */
	public synchronized Account getAccount(String gid) {
		return find(accountList, gid);
	}

	/** The account of that id as it was before the last clearAccountList(), or null. */
	public synchronized Account getTmpAccount(String gid) {
		return find(tmpAccountList, gid);
	}

	public synchronized void addAccount(Account account) {
		if (account == null)
			return;
		int i = indexOf(accountList, account.getGid());
		if (i >= 0)
			accountList.set(i, account);
		else
			accountList.add(account);
	}

	/** Sorts by position, smallest first; equal positions keep their order. */
	public synchronized void sortAccountList() {
		Collections.sort(accountList, new Comparator<Account>() {
			@Override
			public int compare(Account a, Account b) {
				return a.getPosition() < b.getPosition() ? -1 : (a.getPosition() == b.getPosition() ? 0 : 1);
			}
		});
	}

	/**
	 * Starts an empty list; the current one is kept for getTmpAccount(). A new list object is
	 * made so that screens still showing the old one are not changed under them.
	 */
	public synchronized void clearAccountList() {
		tmpAccountList = accountList;
		accountList = new ArrayList<Account>();
	}

	/** Sign-out: drops the list and the kept one. */
	public synchronized void clear() {
		accountList = new ArrayList<Account>();
		tmpAccountList = new ArrayList<Account>();
	}

	/** Puts the account in the list under gid, adding it when absent. */
	public synchronized void setAccount(String gid, Account account) {
		if (account == null)
			return;
		int i = indexOf(accountList, gid);
		if (i >= 0)
			accountList.set(i, account);
		else
			accountList.add(account);
	}

	/** Replaces the account of gid; nothing happens when gid is not in the list. */
	public synchronized void updateAccount(String gid, Account account) {
		if (account == null)
			return;
		int i = indexOf(accountList, gid);
		if (i >= 0)
			accountList.set(i, account);
	}

	private static Account find(ArrayList<Account> list, String gid) {
		int i = indexOf(list, gid);
		return i >= 0 ? list.get(i) : null;
	}

	private static int indexOf(ArrayList<Account> list, String gid) {
		if (gid == null)
			return -1;
		for (int i = 0; i < list.size(); i++) {
			if (gid.equals(list.get(i).getGid()))
				return i;
		}
		return -1;
	}
}
