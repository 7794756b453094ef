/*
 * Immutable value object describing one HTTP call; every field is final and set only by the
 * constructors.
 */
package com.tortatix.dfga.sdk.net;

/**
 * One request: its URL, method code (1 is POST), body and timeout, used for connect and read.
 */
public final class NetRequest {
	private final String url;
	private final short method;
	private final String params;
	/**
	 * Fixed at 10000 for every request; no constructor changes it.
	 */
	private final int connectTimeout = 10000;

	public NetRequest(String url, short method) {
		// A request without a body gets an empty string rather than null.
		this(url, method, "");
	}

	public NetRequest(String url, short method, String params) {
		this.url = url;
		this.method = method;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public short getMethod() {
		return method;
	}

	public String getParams() {
		return params;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}
}
