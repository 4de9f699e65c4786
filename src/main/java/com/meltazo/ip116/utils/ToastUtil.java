package com.meltazo.ip116.utils;

/**
 * Toasts of the com.meltazo.ip116 screens; shown like com.selnevik.utils.ToastUtil (main thread,
 * application context).
 */
public class ToastUtil {

	public static void showToast(int resId) {
		com.selnevik.utils.ToastUtil.showToast(resId);
	}
}
