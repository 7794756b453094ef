/*
 * Wraps android.util.Log behind one process-wide switch set through setDebugMode.
 */
package com.tortatix.dfga.sdk.util;

import android.util.Log;

/**
 * The SDK's log: errors always, information only in debug mode.
 */
public final class Logger {
	/**
	 * Volatile so a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean debugMode = false;

	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	public static void info(String tag, String message) {
		if (debugMode) {
			Log.i(tag, message);
		}
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
