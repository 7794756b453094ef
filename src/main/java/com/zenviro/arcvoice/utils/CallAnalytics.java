/*
 * onCallStarted stamps the start time. reportCallEnded builds a text line from the passed figures
 * and the elapsed time, logs it, and keeps it for getLastReport.
 */
package com.zenviro.arcvoice.utils;

import android.util.Log;

/**
 * Notes each call: its start, and how it went when it ended, as one log line of the call's
 * figures. The last report is kept.
 */
public enum CallAnalytics {
	INSTANCE;

	private static final String TAG = "CallAnalytics";
	private volatile long startTime;
	private volatile String lastReport;

	public void onCallStarted() {
		startTime = System.currentTimeMillis();
	}

	public void reportCallEnded(boolean debugEnabled, int participantCount, int peakActiveCount, int statusCount,
			String callStatus, String lagWarning, int duplicateCount, int encodingMode, boolean useP2p,
			int reconnectCount, String playerError, String recorderError, boolean p2pEnabled) {
		// Seconds are whole and rounded down, so 2500 ms gives 2; encodingMode 1 prints opus and
		// any other value prints ilbc.
		lastReport = "seconds=" + (System.currentTimeMillis() - startTime) / 1000 + " participants=" + participantCount
				+ " peakActive=" + peakActiveCount + " statuses=" + statusCount + " status=" + callStatus + " lag="
				+ lagWarning + " duplicates=" + duplicateCount + " encoding=" + (encodingMode == 1 ? "opus" : "ilbc")
				+ " p2p=" + useP2p + " reconnects=" + reconnectCount + " player=" + playerError + " recorder="
				+ recorderError + " debug=" + debugEnabled + " p2pEnabled=" + p2pEnabled;
		Log.i(TAG, "call ended: " + lastReport);
	}

	public String getLastReport() {
		// null until the first call has ended.
		return lastReport;
	}
}
