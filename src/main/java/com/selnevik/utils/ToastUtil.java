/*
 * Shows short toasts from any thread, always with the application as context, by running the Toast
 * call on the main looper.
 */
package com.selnevik.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltazo.ip116.Meltazo;

/**
 * Short toasts from anywhere, shown on the main thread with the application as context.
 */
public class ToastUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(final int resId) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Meltazo.getInstance(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Meltazo.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// On the main thread the toast shows before the call returns; from any other thread it is
		// queued to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}
}
