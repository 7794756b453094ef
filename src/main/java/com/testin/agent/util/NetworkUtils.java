/*
 * Network check and crash server URL building for the agent.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		// False when the connectivity service is missing, when there is no active network, or when
		// it is not connected.
		return active != null && active.isConnected();
	}

	/**
	 * The crash server's address, the system property "testin.server" (by default
	 * http://crash.example), followed by path.
	 */
	public static String buildUrl(String path) {
		// path is appended as given, with no separator added between it and the server address.
		return System.getProperty("testin.server", "http://crash.example") + path;
	}
}
