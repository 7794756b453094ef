/*
 * Holds the shared report time that CrashRecord reads, and formats stack traces as text.
 */
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtil {
	/**
	 * volatile, so a time noted on one thread is seen by records built on another; it starts at
	 * class load.
	 */
	private static volatile long time = System.currentTimeMillis();

	/**
	 * Notes the time of the report being made: the given one, or now for null.
	 */
	public static void updateTime(Long newTime) {
		time = newTime == null ? System.currentTimeMillis() : newTime;
	}

	public static long getTime() {
		return time;
	}

	public static String getStackTrace(Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
