/*
 * Reads the crash report timeout from the manifest meta-data.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppInfoUtil {

	/**
	 * The report timeout in ms: the manifest's "testin.timeout" meta-data, or 10000.
	 */
	public static int getTimeout(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// getInt with a default also gives 10000 when the value is not an int, for example
			// when it is a string.
			return meta == null ? 10000 : meta.getInt("testin.timeout", 10000);
		} catch (PackageManager.NameNotFoundException e) {
			return 10000;
		}
	}
}
