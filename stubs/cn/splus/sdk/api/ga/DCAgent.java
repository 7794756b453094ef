package cn.splus.sdk.api.ga;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the DataEye analytics SDK (outside code, not rebuilt): each DC* call is recorded,
 * one line each, in calls.
 */
public class DCAgent {
	public static final List<String> calls = new ArrayList<String>();
	private static final String uid = UUID.randomUUID().toString();

	/**
	 * Calls are only kept in memory here; nothing is sent to the analytics service.
	 */
	static void record(String call) {
		synchronized (calls) {
			calls.add(call);
		}
	}

	public static void openAdTracking() {
		record("openAdTracking");
	}

	public static void setVersion(Context context, String version) {
		record("setVersion " + version);
	}

	public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
		record("init " + appId + " " + channelId);
	}

	public static String getUID() {
		return uid;
	}

	public static void pause(Context context) {
		record("pause");
	}

	public static void resume(Context context) {
		record("resume");
	}
}
