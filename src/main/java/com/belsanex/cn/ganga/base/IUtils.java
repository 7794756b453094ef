/*
 * Static state and lookups shared by the framework: SFOnlineHelper.onCreate stores the application
 * context, ConfigLoader opens its asset through it, and ISFOnlineUserHoloder records the logged-in
 * user. Every meta-data read goes through one helper that turns a missing package or absent
 * meta-data into an empty Bundle, so lookups give null or 0 instead of throwing.
 */
package com.belsanex.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.belsanex.cn.ganga.helper.SFOnlineUser;

/**
 * Process-wide helpers: the application context, the manifest's meta-data and the current user.
 */
public final class IUtils {
	private static Context applicationContext;
	private static SFOnlineUser currentUser;

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Package-private, so only classes in this package, such as ISFOnlineUserHoloder, can change
	 * the current user.
	 */
	static void setCurrentUser(SFOnlineUser user) {
		currentUser = user;
	}

	/**
	 * The current user's id, or null before a login.
	 */
	public static Long getUserId() {
		return currentUser == null ? null : currentUser.getId();
	}

	/**
	 * The application meta-data value as text, or null when it is missing. Numbers are given as
	 * their text.
	 */
	public static String getMetaDataString(Context context, String key) {
		Object value = metaData(context).get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static int getMetaDataInt(Context context, String key) {
		// Bundle.getInt gives 0 when the key is missing or holds a non-int value.
		return metaData(context).getInt(key);
	}

	/**
	 * This build's channel id, the manifest's "com.sdk.channelid".
	 */
	public static String getChannelId(Context context) {
		return getMetaDataString(context, "com.sdk.channelid");
	}

	/**
	 * True when external storage has at least sizeMb MB free.
	 */
	public static boolean isAvaiableSpaceSDCard(int sizeMb) {
		// The long literals make the product long, so large sizes do not overflow int: 100 gives
		// 104857600 bytes.
		return Environment.getExternalStorageDirectory().getUsableSpace() >= sizeMb * 1024L * 1024L;
	}

	private static Bundle metaData(Context context) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return bundle == null ? new Bundle() : bundle;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}
}
