/*
 * Wraps the static entry points of SFOnlineHelper so that each lifecycle, login and exit call also
 * drives PAnalytics and the log classes. onCreate forwards to the parent first, then starts
 * analytics and log collection. onPause and onResume forward, then pause or resume analytics, and
 * onResume also queues a log upload. Login and exit listeners are wrapped in the nested classes
 * below, which report to PAnalytics around the caller's own listener, and either listener may be
 * null.
 */
package com.belsanex.cn.ganga.helper;

import android.app.Activity;
import android.os.SystemClock;

import com.belsanex.cn.ganga.log.PLogCollection;
import com.belsanex.cn.ganga.log.PLogUpLoad;
import com.belsanex.cn.ganga.log.PLogger;
import com.belsanex.cn.ganga.statistics.PAnalytics;

/**
 * Its static methods hide, not override, the parent's, so callers get the extra work only when
 * they call through this class.
 */
public class PSFOnlineHelper extends SFOnlineHelper {

	/**
	 * 创建SDK
	 * 
	 * @param cp_context
	 *            cp环境
	 */
	public static void onCreate(Activity cp_context) {
		// currentThreadTimeMillis gives the CPU time of the calling thread, so the gap between the
		// start and end values is this thread's work, not elapsed time.
		PLogger.d("onCreate: startTime:" + SystemClock.currentThreadTimeMillis());
		SFOnlineHelper.onCreate(cp_context);
		// PAnalytics.init appends its plugins on every call, so onCreate is meant to run once; a
		// second run would send each later event twice to each plugin.
		PAnalytics.getInstance().init();

		PLogCollection.getInstance().init(cp_context.getApplicationContext());
		PLogger.d("onCreate: endTime:" + SystemClock.currentThreadTimeMillis());
	}

	/**
	 * 创建SDK
	 * 
	 * @param cp_context
	 *            cp环境
	 * @param listener
	 *            创建监听器
	 */
	public static void onCreate(Activity cp_context, SFOnlineInitListener listener) {
		PLogger.d("onCreate: startTime:" + SystemClock.currentThreadTimeMillis());
		SFOnlineHelper.onCreate(cp_context, listener);
		PAnalytics.getInstance().init();

		PLogCollection.getInstance().init(cp_context.getApplicationContext());
		PLogger.d("onCreate: endTime:" + SystemClock.currentThreadTimeMillis());
	}

	/**
	 * 设置登录监听器
	 * 
	 * @param cp_context
	 *            cp环境
	 * @param listener
	 *            登录监听器
	 */
	public static void setLoginListener(Activity cp_context, SFOnlineLoginListener listener) {
		// The wrapper lets login success and logout reach PAnalytics as well as the given
		// listener, which may be null.
		PSFOnlineLoginListener psfOnlineLoginListener = new PSFOnlineLoginListener(listener);
		PLogger.d("setLoginListener:" + psfOnlineLoginListener);
		SFOnlineHelper.setLoginListener(cp_context, psfOnlineLoginListener);
	}

	/**
	 * 登出，状态重置
	 * 
	 */
	public static void logout(Activity cp_context, Object arg) {
		PLogger.d("logout:" + arg);
		SFOnlineHelper.logout(cp_context, arg);
	}

	/**
	 * 关闭SDK
	 * 
	 * @param cp_context
	 *            cp环境
	 * @param listener
	 *            关闭监听器
	 */
	public static void exit(Activity cp_context, SFOnlineExitListener listener) {
		PSFOnlineExitListener psfOnlineExitListener = new PSFOnlineExitListener(listener);
		SFOnlineHelper.exit(cp_context, psfOnlineExitListener);
	}

	/**
	 * 暂停SDK
	 * 
	 * @param activity
	 *            CP Activity
	 */
	public static void onPause(Activity activity) {
		PLogger.d("onPause: startTime:" + SystemClock.currentThreadTimeMillis());
		SFOnlineHelper.onPause(activity);
		PAnalytics.getInstance().onPause();
		PLogger.d("onPause: endTime:" + SystemClock.currentThreadTimeMillis());
	}

	/**
	 * 恢复SDK
	 * 
	 * @param activity
	 *            CP Activity
	 */
	public static void onResume(Activity activity) {
		PLogger.d("onResume: startTime:" + SystemClock.currentThreadTimeMillis());
		SFOnlineHelper.onResume(activity);
		PAnalytics.getInstance().onResume();

		// Each resume schedules one more upload five seconds later through the PLogUpLoad
		// singleton, whose context comes from its first getInstance call.
		PLogUpLoad.getInstance(activity.getApplicationContext()).upLoad();
		PLogger.d("onResume: endTime:" + SystemClock.currentThreadTimeMillis());
	}

	static class PSFOnlineExitListener implements SFOnlineExitListener {
		SFOnlineExitListener listener;

		public PSFOnlineExitListener(SFOnlineExitListener listener) {
			this.listener = listener;
		}

		@Override
		public void onNoExiterProvide() {
			if (null != listener) {
				listener.onNoExiterProvide();
			}
		}

		@Override
		public void onSDKExit(boolean isChannelExit) {
			// Analytics records an exit only when the channel reports its own exit; the caller's
			// listener is told in both cases.
			if (isChannelExit) {
				PAnalytics.getInstance().onExit();
			}
			if (null != listener)
				listener.onSDKExit(isChannelExit);
		}

	}

	static class PSFOnlineLoginListener implements SFOnlineLoginListener {
		SFOnlineLoginListener loginListener;

		public PSFOnlineLoginListener(SFOnlineLoginListener loginListener) {
			this.loginListener = loginListener;
		}

		@Override
		public void onLoginFailed(String errorMsg, Object payload) {
			if (loginListener != null) {
				loginListener.onLoginFailed(errorMsg, payload);

			}

		}

		@Override
		public void onLoginSuccess(SFOnlineUser user, Object payload) {
			PLogger.d("onLoginSuccess :" + loginListener);
			if (loginListener != null) {
				loginListener.onLoginSuccess(user, payload);

			}
			// Runs after the caller's listener, and a null user throws here. Example: channel "12"
			// and user "abc" give "12_abc", and a null part appears as "null".
			String channelId = user.getChannelId();
			String channelUserId = user.getChannelUserId();
			String userId = channelId + "_" + channelUserId;
			PAnalytics.getInstance().login(userId);

		}

		@Override
		public void onLogout(Object payload) {
			// Unlike login success, analytics is told before the caller's listener.
			PAnalytics.getInstance().onLoginOut();
			if (loginListener != null) {
				loginListener.onLogout(payload);
			}

		}

	}
}
