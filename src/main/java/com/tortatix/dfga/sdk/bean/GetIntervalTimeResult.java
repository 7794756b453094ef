/*
 * Carries the parsed interval reply; both fields are @Expose so an exposure-filtering Gson fills
 * them, and each stays 0 when absent.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The server's answer to the interval request: its code (200) and the upload interval in
 * seconds.
 */
public class GetIntervalTimeResult {
	@Expose
	private int code;
	@Expose
	private int interval;

	public int getCode() {
		return code;
	}

	public int getInterval() {
		return interval;
	}
}
