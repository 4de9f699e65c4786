package com.meltazo.ip116;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.selnevik.AMShareDevice;
import com.selnevik.AVPlayer.DeviecesGLRenderer;
import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.MemoryCache;
import com.selnevik.utils.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the settings cache, the device list and the share lists every screen
 * reads, loads the camera libraries once, and keeps track of the open activities so the app can
 * be closed from the home screen.
 */
public class Meltazo extends Application {

	private static Meltazo instance;
	public static Meltazo mApp;

	/** The device list; created in onCreate, before any screen or the push service runs. */
	public static com.selnevik.database.AccountManager AccountManager;

	/** E-mail of the share user being edited; "" = adding a new friend. */
	public static String SHARE_USER = "";
	/** Device whose access window is being edited. */
	public static String SHARE_GID;

	/** Each device's live-view surface and renderer, stored under its id. */
	public static Map<String, GLSurfaceView> mGLSurfaceViewHMap = new HashMap<String, GLSurfaceView>();
	public static Map<String, DeviecesGLRenderer> mGLRendererHMap = new HashMap<String, DeviecesGLRenderer>();

	/** "1" while the camera main screen exists; push notifications are posted only while null. */
	public String isSendGCMNotifiaction;

	private Cache mCache;
	private MemoryCache mMemoryCache;
	private Account mAccount;
	/** Shares grouped by the e-mail of the user they are given to. */
	private final Map<String, List<AMShareDevice>> mSareList = new HashMap<String, List<AMShareDevice>>();
	/** Access settings chosen per device before they are sent. */
	private final List<AMShareDevice> mForSareUserList = new ArrayList<AMShareDevice>();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static Meltazo getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mApp = this;
		AccountManager = new com.selnevik.database.AccountManager();
		mCache = new Cache(this);
		mMemoryCache = new MemoryCache();

		// Every native call fails until the libraries are loaded and the callbacks are set.
		NativeAgent.LoadLibraries();
		NativeAgent.getInstance().NativeSetCallBack();

		// CONNECTIVITY_ACTION reaches only receivers registered at run time.
		registerReceiver(new NetworkChangeReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public Cache getCache() {
		return mCache;
	}

	public MemoryCache getMemoryCache() {
		return mMemoryCache;
	}

	/** The device opened from a notification becomes the current one. */
	public void setAccount(Account account) {
		mAccount = account;
	}

	public Map<String, List<AMShareDevice>> getSareList() {
		return mSareList;
	}

	public List<AMShareDevice> getForSareUserList() {
		return mForSareUserList;
	}

	/** The users something is shared with; removing one drops that user's shares from the list. */
	public Collection<String> getSareUserList() {
		return mSareList.keySet();
	}

	/** Closes every open activity and stops the push service. */
	public void finishActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
		stopService(new Intent(this, PushMsgService.class));
	}
}
