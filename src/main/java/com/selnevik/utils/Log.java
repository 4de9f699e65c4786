package com.selnevik.utils;

/**
 * Logger over android.util.Log. Each class keeps one, {@code private static final Log LOG =
 * Log.getLog();}, tagged with the simple name of the class that asked for it.
 */
public class Log {
	private final String tag;

	private Log(String tag) {
		this.tag = tag;
	}

	public static Log getLog() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		String name = stack.length > 1 ? stack[1].getClassName() : "Selnevik";
		name = name.substring(name.lastIndexOf('.') + 1);
		int inner = name.indexOf('$');
		if (inner > 0)
			name = name.substring(0, inner);
		return new Log(name);
	}

	public void i(String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public void w(String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
