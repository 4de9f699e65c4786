/*
 * Stand-in for the HTTP helper library com.lzy.okhttputils (not served): only the members the
 * app calls. Requests run for real on okhttp3; callbacks come on the main looper, and none come
 * for a call cancelled by cancelTag.
 */
package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.GetRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static OkHttpUtils sInstance;
	private final OkHttpClient mClient = new OkHttpClient();

	public static synchronized OkHttpUtils getInstance() {
		if (sInstance == null) {
			sInstance = new OkHttpUtils();
		}
		return sInstance;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public OkHttpClient getOkHttpClient() {
		return mClient;
	}

	/** Runs r on the main looper unless the call has been cancelled by then. */
	public void post(final Call call, final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!call.isCanceled()) {
					r.run();
				}
			}
		});
	}

	/** Cancels the queued and running calls made with this tag. */
	public void cancelTag(Object tag) {
		for (Call call : mClient.dispatcher().queuedCalls()) {
			if (tag != null && tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : mClient.dispatcher().runningCalls()) {
			if (tag != null && tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
}
