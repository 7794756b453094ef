/*
 * Background thread that sends one crash record through its handler.
 */
package com.testin.agent.crash;

import com.testin.agent.record.CrashRecord;

/**
 * Reports one crash (type 10) through the handler.
 */
final class CrashReportThread extends Thread {
	private final CrashHandler handler;
	private final CrashRecord record;

	CrashReportThread(CrashHandler handler, int isUserInitiated, String stackTrace, String description) {
		this.handler = handler;
		// The record is built here, so it takes ThrowableUtil's time when the thread is created,
		// not when it runs.
		this.record = new CrashRecord(10, isUserInitiated, stackTrace, description);
	}

	@Override
	public void run() {
		handler.sendCrashRecord(record);
	}
}
