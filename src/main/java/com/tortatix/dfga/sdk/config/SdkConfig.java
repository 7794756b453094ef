/*
 * Holds fixed constants for the SDK: the interval value that means stop, and the key appended when
 * tokens are hashed.
 */
package com.tortatix.dfga.sdk.config;

public final class SdkConfig {
	/**
	 * The upload interval the server gives to stop uploading.
	 */
	public static final int unsetCode = -1;

	/**
	 * The key shared with the stats server, the last part of every hashed token.
	 */
	public static final String appKey = "dfga-7c1e4b29d8a35f60";
}
