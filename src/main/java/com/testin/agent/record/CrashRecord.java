/*
 * Immutable crash entry whose time is read from ThrowableUtil at construction, so
 * ThrowableUtil.updateTime must be called first to stamp the right moment; otherwise the record
 * carries the last time noted.
 */
package com.testin.agent.record;

import com.testin.agent.util.ThrowableUtil;

/**
 * One crash (type 10) or caught exception (type 11), at the time last noted by ThrowableUtil.
 */
public final class CrashRecord {
	private final int type;
	/**
	 * Kept as an int flag, which CrashStorage writes to JSON under "user".
	 */
	private final int isUserInitiated;
	private final String stackTrace;
	private final String description;
	private final long time;

	public CrashRecord(int type, int isUserInitiated, String stackTrace, String description) {
		this.type = type;
		this.isUserInitiated = isUserInitiated;
		this.stackTrace = stackTrace;
		this.description = description;
		this.time = ThrowableUtil.getTime();
	}

	public int getType() {
		return type;
	}

	public int getIsUserInitiated() {
		return isUserInitiated;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public String getDescription() {
		return description;
	}

	public long getTime() {
		return time;
	}
}
