/*
 * Gathers the JSON files that CrashStorage saved into one "resubmit" payload, then deletes or
 * keeps them by their position in that batch. getPendingPayload must run before markSent or
 * markFailed, because those two act on the pending list it fills.
 */
package com.testin.agent.record;

import android.content.Context;

import com.testin.agent.base.AgentLog;
import com.testin.agent.report.ReportPayload;
import com.testin.agent.util.CrashStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reports CrashStorage saved, waiting to be sent again with the next report.
 */
public final class CrashRecordStore {
	private final Context context;
	/**
	 * Files are added in the same order as their JSON in the payload array, and each
	 * getPendingPayload call appends to the list.
	 */
	private final List<File> pending = new ArrayList<File>();

	public CrashRecordStore(Context context) {
		this.context = context;
	}

	/**
	 * The saved reports as one "resubmit" payload, or null when none is saved.
	 */
	public ReportPayload getPendingPayload() {
		File[] saved = CrashStorage.dir(context).listFiles();
		if (saved == null || saved.length == 0) {
			return null;
		}
		JSONArray data = new JSONArray();
		for (File file : saved) {
			try {
				// A file that cannot be read or parsed is logged, left on disk and kept out of
				// both the array and pending; if no file parses, the payload is returned with an
				// empty array, not null.
				data.put(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
				pending.add(file);
			} catch (Exception e) {
				AgentLog.warn("CrashRecordStore", "unreadable report " + file + ": " + e);
			}
		}
		ReportPayload payload = new ReportPayload();
		payload.setType("resubmit");
		payload.setData(data);
		return payload;
	}

	/**
	 * The server took the pending report at index, or all of them for -1: they are deleted.
	 */
	public void markSent(int index) {
		for (File file : chosen(index)) {
			file.delete();
		}
	}

	/**
	 * The server refused the pending report at index, or all of them for -1: they stay saved for
	 * the next report.
	 */
	public void markFailed(int index) {
		// Nothing is deleted; these files are listed again by the next getPendingPayload.
		AgentLog.info("CrashRecordStore", chosen(index).size() + " saved reports kept for the next report");
	}

	private List<File> chosen(int index) {
		// Any negative index means all; index i gives a one-element view and must be below the
		// size of pending.
		return index < 0 ? pending : pending.subList(index, index + 1);
	}
}
