/*
 * Carries the parsed upload reply; code stays 0 if missing, which AlarmReceiver treats as not
 * taken.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The server's answer to an upload: 200 when it took what was sent.
 */
public class UploadInfoResult {
	@Expose
	private int code;

	public int getCode() {
		return code;
	}
}
