/*
 * Runnable that stores one log file under the app's files folder in "plog", which UpLoadLogTask
 * later reads and deletes once the log is posted.
 */
package com.belsanex.cn.ganga.task;

import android.content.Context;

import com.belsanex.cn.ganga.log.PLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one log, the device details and then the log text, as a new file in the log folder.
 */
public class SaveLogTask implements Runnable {
	private final Context context;
	private final String otherLog;
	private final String logText;

	public SaveLogTask(Context context, String otherLog, String logText) {
		this.context = context;
		this.otherLog = otherLog;
		this.logText = logText;
	}

	/**
	 * Where saved logs wait for UpLoadLogTask.
	 */
	public static File logDir(Context context) {
		return new File(context.getFilesDir(), "plog");
	}

	@Override
	public void run() {
		File dir = logDir(context);
		dir.mkdirs();
		// Millisecond time plus nanoTime keeps names distinct when two logs are saved in the same
		// millisecond.
		File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() + ".log");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The finally closes the stream even when write throws; any IOException, including
				// a folder that could not be made, is only logged and that log is lost.
				out.write((otherLog + "\n" + logText).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			PLogger.e("save log failed: " + e);
		}
	}
}
