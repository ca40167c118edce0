/*
 * Writes to logcat: print at info level under a fixed tag, log at debug level under the caller's
 * tag.
 */
package com.peldetro.client.util;

import android.util.Log;

/**
 * 日志工具
 * 
 */
public final class Logger {
	private static final String TAG = "lmgc";

	public static void print(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
