/*
 * Static facade the game calls. onCreate stores the application context, builds the channel
 * AdapterFactory, lets its activity stub see the activity and loads the pay points, then reports
 * the outcome to an optional listener. Every other method forwards to an adapter from that
 * factory, so onCreate must run first or those methods throw NullPointerException.
 */
package com.belsanex.cn.ganga.helper;

import android.app.Activity;

import com.belsanex.cn.ganga.base.IAdapterFactory;
import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.youliang.config.ConfigLoader;
import com.belsanex.cn.ganga.youliang.stub.AdapterFactory;

/**
 * The game's entry to the channel framework. Each call is handed to the channel adapter that
 * onCreate builds.
 */
public class SFOnlineHelper {
	/**
	 * Set by onCreate and shared by every forwarding method; it stays null until the first
	 * onCreate reaches this assignment.
	 */
	private static IAdapterFactory factory;

	public static void onCreate(Activity activity) {
		onCreate(activity, null);
	}

	/**
	 * Starts the adapter and loads the pay points. The listener hears "success", or "fail" with
	 * the reason when either step throws.
	 */
	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		// Stored before the try because ConfigLoader opens its asset through
		// IUtils.getApplicationContext.
		IUtils.setApplicationContext(activity.getApplicationContext());
		String status = "success";
		String params = "";
		try {
			factory = new AdapterFactory();
			factory.activityStub().onCreate(activity);
			// Called for its side effect: the pay points are read now, so a bad file is reported
			// as "fail" here; after a success, later calls reuse the loaded list.
			ConfigLoader.getInstance();
		} catch (RuntimeException e) {
			// Only RuntimeException is caught, which covers ConfigLoader's IllegalStateException
			// and its parse errors; if the stub's onCreate throws, the new factory is still kept.
			status = "fail";
			// String.valueOf turns a null message into the text "null".
			params = String.valueOf(e.getMessage());
		}
		if (listener != null) {
			listener.onResponse(status, params);
		}
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		factory.userManager().setUserListener(activity, listener);
	}

	public static void login(Activity activity, Object payload) {
		factory.userManager().login(activity, payload);
	}

	public static void logout(Activity activity, Object payload) {
		factory.userManager().logout(activity, payload);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		factory.exiter().exit(activity, listener);
	}

	/**
	 * price is the unit price in fen; count is kept on the PayInfo, but the charger's pay buys one.
	 */
	public static void pay(Activity activity, int price, String itemName, int count, String callbackInfo,
			String callbackUrl, SFOnlinePayResultListener listener) {
		// A fresh PayInfo is built for each call, so two pays never share its fields.
		PayInfo payInfo = new PayInfo();
		payInfo.unitPrice = price;
		payInfo.itemName = itemName;
		payInfo.defaultCount = count;
		payInfo.callbackInfo = callbackInfo;
		payInfo.callbackUrl = callbackUrl;
		payInfo.payCallback = listener;
		factory.charger().pay(activity, payInfo);
	}

	public static void setData(Activity activity, String key, Object value) {
		factory.extend().setData(activity, key, value);
	}

	public static void setRoleData(Activity activity, String roleId, String roleLevel, String roleName,
			String gamePlayerId, String guideline) {
		factory.extend().setRoleData(activity, roleId, roleLevel, roleName, gamePlayerId, guideline);
	}

	public static void onPause(Activity activity) {
		factory.activityStub().onPause(activity);
	}

	public static void onResume(Activity activity) {
		factory.activityStub().onResume(activity);
	}

	public static void onStop(Activity activity) {
		factory.activityStub().onStop(activity);
	}

	public static void onRestart(Activity activity) {
		factory.activityStub().onRestart(activity);
	}

	public static void onDestroy(Activity activity) {
		factory.activityStub().onDestroy(activity);
	}
}
