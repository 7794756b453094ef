/*
 * Thin wrappers over android.util.Log at info and warn level for the crash agent.
 */
package com.testin.agent.base;

import android.util.Log;

public final class AgentLog {
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}
}
