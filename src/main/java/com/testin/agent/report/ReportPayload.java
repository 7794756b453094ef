/*
 * Mutable pair serialised as {"type":..., "data":...}; CrashRecordStore fills it with a JSONArray
 * of saved reports.
 */
package com.testin.agent.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a report batch: its type and its data.
 */
public final class ReportPayload {
	private String type;
	private Object data;

	public void setType(String type) {
		this.type = type;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("type", type).put("data", data);
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers need not catch it.
			throw new IllegalStateException(e);
		}
	}
}
