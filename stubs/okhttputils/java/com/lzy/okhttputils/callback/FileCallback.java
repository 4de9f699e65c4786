/*
 * Stand-in for com.lzy.okhttputils.callback.FileCallback of the HTTP helper library (not
 * served): saves the response body as destFileDir/destFileName, reporting progress on the main
 * looper. The file appears under its name only once complete.
 */
package com.lzy.okhttputils.callback;

import android.os.SystemClock;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {

	private final String mDestFileDir;
	private final String mDestFileName;

	public FileCallback(String destFileDir, String destFileName) {
		mDestFileDir = destFileDir;
		mDestFileName = destFileName;
	}

	public abstract void onSuccess(File file, Call call, Response response);

	public void onError(boolean isFromCache, Call call, Response response, Exception e) {
	}

	/** progress is 0..1; networkSpeed in bytes per second. */
	public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
	}

	/** Writes the body to the destination file (run on the download thread). */
	public File convertSuccess(Call call, Response response) throws IOException {
		File dir = new File(mDestFileDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, mDestFileName);
		File part = new File(dir, mDestFileName + ".part");
		final long total = response.body().contentLength();
		long start = SystemClock.elapsedRealtime(), lastReport = 0, done = 0;
		byte[] buf = new byte[8192];
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(part);
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				long now = SystemClock.elapsedRealtime();
				if (now - lastReport >= 100 || done == total) {
					lastReport = now;
					report(call, done, total, done * 1000 / Math.max(1, now - start));
				}
			}
		} finally {
			out.close();
			if (call.isCanceled() || (total >= 0 && done != total)) {
				part.delete();
			}
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		return file;
	}

	private void report(Call call, final long done, final long total, final long speed) {
		OkHttpUtils.getInstance().post(call, new Runnable() {
			@Override
			public void run() {
				downloadProgress(done, total, total > 0 ? done / (float) total : 0, speed);
			}
		});
	}
}
