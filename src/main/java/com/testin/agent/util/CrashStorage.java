/*
 * Builds the JSON object for a crash record, used both for sending and for saving. toSubmitData
 * and toExceptionData give the same object, told apart by its type field, 10 or 11. save writes
 * one file per record into the "testin_crash" folder, which CrashRecordStore reads back.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.base.AgentLog;
import com.testin.agent.record.CrashRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns crash records into report data, and saves the ones that could not be sent.
 */
public final class CrashStorage {

	public static File dir(Context context) {
		return new File(context.getFilesDir(), "testin_crash");
	}

	public static JSONObject toSubmitData(CrashRecord crash) {
		return toData(crash);
	}

	public static JSONObject toExceptionData(CrashRecord crash) {
		return toData(crash);
	}

	private static JSONObject toData(CrashRecord crash) {
		try {
			// The keys are type, time, user, et (the stack trace), desc, model and sdk; the last
			// two describe the current device.
			return new JSONObject().put("type", crash.getType()).put("time", crash.getTime())
					.put("user", crash.getIsUserInitiated()).put("et", crash.getStackTrace())
					.put("desc", crash.getDescription()).put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Saves the record's data as a file of its own, for CrashRecordStore to send again.
	 */
	public static void save(Context context, CrashRecord crash) {
		File dir = dir(context);
		dir.mkdirs();
		// The record time plus nanoTime keeps names distinct when two records share a time.
		File file = new File(dir, crash.getTime() + "_" + System.nanoTime() + ".json");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(toData(crash).toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed save is only logged, so that record is not kept.
			AgentLog.warn("CrashStorage", "could not save the report: " + e);
		}
	}
}
