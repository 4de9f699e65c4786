/*
 * Shows one loading dialog at a time through the shared showUploading instance. show closes any
 * earlier dialog, builds a progress row on the current activity and schedules its own close. close
 * cancels that timer and dismisses the dialog. The dialog, its activity and the handler are set
 * together in show and cleared together in close.
 */
package com.selnevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;

/**
 * Loading dialog over the current screen (SystemUtility.activity). show(timeoutMs) opens it and
 * it closes itself after the timeout unless close() comes first.
 */
public class SelnevikDialog {

	public static final SelnevikDialog showUploading = new SelnevikDialog();

	private Dialog mDialog;
	private Activity mActivity;
	private Handler mHandler;
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			close();
		}
	};

	public void show(int timeoutMs) {
		// A second show replaces the earlier dialog and its timer instead of stacking a second
		// one.
		close();
		Activity activity = SystemUtility.activity;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		LinearLayout content = new LinearLayout(activity);
		content.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels, for example 32 at density 2.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		content.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(R.string.views_loading);
		text.setPadding(pad, 0, 0, 0);
		content.addView(text);
		mActivity = activity;
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(content);
		mDialog.show();
		mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(mTimeout, timeoutMs);
	}

	public void close() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimeout);
			mHandler = null;
		}
		if (mDialog != null) {
			// Dismiss is skipped once the activity is destroyed, but the references are still
			// dropped.
			if (mDialog.isShowing() && !mActivity.isDestroyed()) {
				mDialog.dismiss();
			}
			mDialog = null;
			mActivity = null;
		}
	}
}
