/*
 * Lazily creates one Handler on the main looper and posts each toast to it, so callers on
 * background threads never touch the UI directly.
 */
package com.dortano.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * SDK 的提示：Toast 总在主线程显示，可从任意线程调用
 */
public class EventHandler {

	private static Handler mainHandler;

	public static void showToast(final Context context, final String msg) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
