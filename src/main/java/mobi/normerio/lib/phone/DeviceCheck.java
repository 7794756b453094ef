/*
 * Answers two questions about the running device from android.os.Build fields.
 */
package mobi.normerio.lib.phone;

import android.os.Build;

public final class DeviceCheck {

	/**
	 * An Amazon Kindle Fire, whose audio path needs its own settings.
	 */
	public static boolean isKindle() {
		// The manufacturer check ignores case; the model prefix checks do not.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
				&& (Build.MODEL.startsWith("Kindle") || Build.MODEL.startsWith("KF"));
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
