package com.hjr.sdkkit.framework.mw.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK's parameter bag (outside SDK, not rebuilt).
 */
public class ParamsContainer {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
