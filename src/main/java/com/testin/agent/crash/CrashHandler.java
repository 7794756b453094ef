/*
 * Reports an app crash to a remote crash endpoint and falls back to local storage when it cannot
 * be sent. An uncaught exception reaches uncaughtException, which calls reportCrashAndWait. That
 * method starts a CrashReportThread and busy-waits on crashReported, a flag that in this file only
 * sendCrashRecord sets, once its send attempt ends or when the device is offline. After that the
 * throwable goes on to the handler that was installed before this one. reportException is a static
 * side path that posts internal errors to the same endpoint.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.AgentLog;
import com.testin.agent.record.CrashRecord;
import com.testin.agent.record.CrashRecordStore;
import com.testin.agent.report.ReportPayload;
import com.testin.agent.util.AppInfoUtil;
import com.testin.agent.util.CrashStorage;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ThrowableUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * Volatile so that the polling loop in reportCrashAndWait sees a write made on another thread.
	 */
	volatile boolean crashReported = false;
	boolean exceptionReported = false;
	Context context;
	/**
	 * Holds whatever handler was the default when this instance was built; uncaughtException
	 * passes the throwable on to it after reporting.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler(Context context) {
		this.context = context;
		captureDefaultHandler();
	}

	/**
	 * Creates the instance lazily on first use, and any context passed on later calls is ignored.
	 */
	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	private void captureDefaultHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	void sendCrashRecord(CrashRecord crash) {
		ReportPayload payload = new ReportPayload();
		CrashRecordStore store = new CrashRecordStore(this.context);
		// A previously stored payload, if there is one, is sent in the same batch after the new
		// report.
		ReportPayload retryPayload = store.getPendingPayload();
		if (NetworkUtils.isNetworkAvailable(this.context)) {
			// Type 10 becomes a "submit" payload and 11 an "exception" payload; any other type
			// leaves the payload's type and data unset.
			switch (crash.getType()) {
			case 10:
				payload.setType("submit");
				payload.setData(CrashStorage.toSubmitData(crash));
				break;
			case 11:
				payload.setType("exception");
				payload.setData(CrashStorage.toExceptionData(crash));
				break;
			}
			JSONArray array = new JSONArray();
			array.put(payload.toJson());
			if (retryPayload != null) {
				array.put(retryPayload.toJson());
			}
			try {
				ThrowableUtil.updateTime(null);
				int timeout = AppInfoUtil.getTimeout(this.context);
				String answer = ReportSender.send(NetworkUtils.buildUrl("/cpi/crash"), array.toString(),
						"submore", timeout);
				// An empty reply counts as a failure, so the crash is kept locally.
				if (TextUtils.isEmpty(answer)) {
					CrashStorage.save(this.context, crash);
				} else {
					// An "en" of 0 means the batch was accepted and the retried payload is marked
					// sent; any other value saves the crash and marks the retried payload failed.
					switch (new JSONObject(answer).getInt("en")) {
						case 0:
							if (retryPayload != null) {
								store.markSent(-1);
							}
							return;
						default:
							CrashStorage.save(this.context, crash);
							if (retryPayload != null) {
								store.markFailed(-1);
							}
					}
				}
			} catch (Exception e) {
				CrashStorage.save(this.context, crash);
				reportException(e);
			} finally {
				this.crashReported = true;
			}
		} else {
			CrashStorage.save(this.context, crash);
			AgentLog.info("TesetinCrashHandler", "Current network is disconnected or disabled");
			this.crashReported = true;
		}
	}

	/**
	 * Send failures are only logged and never rethrown, so this can be called from inside catch
	 * blocks. It uses a fixed 30000 timeout.
	 */
	public static void reportException(Exception e) {
		try {
			JSONObject report = new JSONObject();
			report.put("et", ThrowableUtil.getStackTrace(e));
			ReportSender.send(NetworkUtils.buildUrl("/cpi/crash"), report.toString(), "sdkcatch", 30000);
		} catch (Exception ex) {
			AgentLog.warn("TesetinCrashHandler", "Exception: " + ex.toString());
		}
	}

	public void reportCrashAndWait(int isUserInitiated, String stackTrace, String description) {
		if (this.context == null) {
			reportException(new Exception("mContext is null"));
			return;
		}
		ThrowableUtil.updateTime(null);
		new CrashReportThread(this, isUserInitiated, stackTrace, description).start();
		// Block until the report thread has finished
		while (!this.crashReported) {
			try {
				// Polls every millisecond with no timeout, so the loop ends only once
				// crashReported becomes true.
				Thread.sleep(1);
			} catch (Exception e) {
				reportException(e);
			}
		}
	}

	/**
	 * A non-blocking variant that does nothing without a context and only logs once
	 * exceptionReported is set.
	 */
	public void reportCrashAsync(int isUserInitiated, String stackTrace, String description) {
		if (this.context != null) {
			if (this.exceptionReported) {
				AgentLog.warn("TesetinCrashHandler", "Exception info is reported");
			} else {
				ThrowableUtil.updateTime(null);
				new ExceptionReportThread(this, isUserInitiated, stackTrace, description).start();
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// A crash arriving after a report already went out kills the process directly, with no new
		// report and no delegation.
		if (this.crashReported) {
			AgentLog.warn("TesetinCrashHandler", "Crash info is reported");
			Process.killProcess(Process.myPid());
			return;
		}
		// Passes 0 and an empty description, and blocks until reporting ends before the previous
		// handler runs.
		reportCrashAndWait(0, ThrowableUtil.getStackTrace(throwable), "");
		this.defaultHandler.uncaughtException(thread, throwable);
	}
}
