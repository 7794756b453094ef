/*
 * Background thread that sends one caught-exception record through its handler.
 */
package com.testin.agent.crash;

import com.testin.agent.record.CrashRecord;

/**
 * Reports one caught exception (type 11) through the handler, then marks that it was reported.
 */
final class ExceptionReportThread extends Thread {
	private final CrashHandler handler;
	private final CrashRecord record;

	ExceptionReportThread(CrashHandler handler, int isUserInitiated, String stackTrace, String description) {
		this.handler = handler;
		this.record = new CrashRecord(11, isUserInitiated, stackTrace, description);
	}

	@Override
	public void run() {
		handler.sendCrashRecord(record);
		// Set only after sendCrashRecord returns; the record's time was already fixed in the
		// constructor from ThrowableUtil.
		handler.exceptionReported = true;
	}
}
