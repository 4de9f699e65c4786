/*
 * Stand-in for com.lzy.okhttputils.request.GetRequest of the HTTP helper library (not served):
 * a GET with a tag, run in the background by okhttp3, answered through a FileCallback.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {

	private final String mUrl;
	private Object mTag;

	public GetRequest(String url) {
		mUrl = url;
	}

	public GetRequest tag(Object tag) {
		mTag = tag;
		return this;
	}

	/**
	 * Takes only a FileCallback and never reads a cache (isFromCache is always false); the
	 * library's execute takes any of its callbacks and has cache modes.
	 */
	public void execute(final FileCallback callback) {
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		Request request = new Request.Builder().url(mUrl).tag(mTag).build();
		utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				utils.post(call, new Runnable() {
					@Override
					public void run() {
						callback.onError(false, call, null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final File file = callback.convertSuccess(call, response);
					utils.post(call, new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(file, call, response);
						}
					});
				} catch (final Exception e) {
					utils.post(call, new Runnable() {
						@Override
						public void run() {
							callback.onError(false, call, response, e);
						}
					});
				} finally {
					response.close();
				}
			}
		});
	}
}
