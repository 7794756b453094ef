package com.hjr.sdkkit.framework.mw.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.callback.YLSDKKitPlateformCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the channel's sign-in and billing SDK (not rebuilt). It answers through the
 * callback on the main thread, as the SDK would: init succeeds; login signs in the device's local
 * account (made on first use and kept in preferences) with a new token; logout and exit are
 * confirmed. Pay answers unpaid (-1): only a test's own call to answerPaid makes it answer paid.
 * Collections.onDatas keeps what it is given.
 */
public class YLSDKKitPlateformCore {
	private static boolean paid = false;
	private static int loginCode = 1;

	public final LifeCycleApi LifeCycle = new LifeCycleApi();
	public final PayApi Pay = new PayApi();
	public final BaseApi Base = new BaseApi();
	public final UserApi User = new UserApi();
	public final CollectionsApi Collections = new CollectionsApi();

	private final YLSDKKitPlateformCallBack callback;
	private final Handler main = new Handler(Looper.getMainLooper());

	private YLSDKKitPlateformCore(YLSDKKitPlateformCallBack callback) {
		this.callback = callback;
	}

	public static YLSDKKitPlateformCore initYLPlateform(Activity activity, YLSDKKitPlateformCallBack callback) {
		final YLSDKKitPlateformCore core = new YLSDKKitPlateformCore(callback);
		core.main.post(new Runnable() {
			public void run() {
				core.callback.initCallBack(1, "init success");
			}
		});
		return core;
	}

	/**
	 * For tests only: whether later pays answer paid.
	 */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/**
	 * For tests only: the code later logins answer with (1 success).
	 */
	public static void answerLogin(int code) {
		loginCode = code;
	}

	public class LifeCycleApi {
		public final List<String> events = new ArrayList<String>();

		public void onPause() {
			events.add("pause");
		}

		public void onResume() {
			events.add("resume");
		}

		public void onStop() {
			events.add("stop");
		}

		public void onDestroy() {
			events.add("destroy");
		}
	}

	public class PayApi {
		public void pay(final ParamsContainer params) {
			final int code = paid ? 1 : -1;
			main.post(new Runnable() {
				public void run() {
					callback.payCallBack((String) params.get("appOrderId"), code, code == 1 ? "paid" : "unpaid");
				}
			});
		}
	}

	public class BaseApi {
		public void exitGame(Activity from) {
			main.post(new Runnable() {
				public void run() {
					callback.exitGameCallBack(1, "exit");
				}
			});
		}
	}

	public class UserApi {
		public void login(Activity from) {
			SharedPreferences prefs = from.getSharedPreferences("ylsdk_local_account", Context.MODE_PRIVATE);
			if (!prefs.contains("userId")) {
				prefs.edit().putString("userId", String.valueOf(10000000 + new Random().nextInt(90000000)))
						.commit();
			}
			final String userId = prefs.getString("userId", "");
			final String userName = "local_" + userId;
			final String token = UUID.randomUUID().toString();
			final int code = loginCode;
			main.post(new Runnable() {
				public void run() {
					callback.loginCallBack(userName, userName, token, userId, "local", false, code,
							code == 1 ? "login" : "login failed");
				}
			});
		}

		public void logout() {
			main.post(new Runnable() {
				public void run() {
					callback.logoutCallBack(1, "logout");
				}
			});
		}

		public void userCenter() {
		}
	}

	public class CollectionsApi {
		public final List<Object[]> datas = new ArrayList<Object[]>();

		public void onDatas(int type, ParamsContainer params) {
			datas.add(new Object[] { type, params });
		}
	}
}
