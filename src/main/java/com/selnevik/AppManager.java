package com.selnevik;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open activities of the camera part; each adds itself when created and removes
 * itself when destroyed.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity))
			activityStack.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
