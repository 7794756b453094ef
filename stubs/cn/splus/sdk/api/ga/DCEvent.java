package cn.splus.sdk.api.ga;

import java.util.Map;

/**
 * Stand-in for DataEye's event calls (outside code): recorded through DCAgent.
 */
public class DCEvent {
	public static void onEvent(String eventId) {
		DCAgent.record("event " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> params) {
		DCAgent.record("event " + eventId + " " + params);
	}
}
