/*
 * Bridges the host activity's lifecycle to the platform SDK. onCreate builds the shared static
 * platform object with a PlatformCallbackImpl. onPause, onResume, onStop and onDestroy forward to
 * its LifeCycle module only once that object exists. The static platform and initSuccess fields
 * are read directly by the charger, exiter, extend and user-manager stubs, so onCreate must run
 * before any of them call into the SDK.
 */
package com.belsanex.cn.ganga.youliang.stub;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;

import com.hjr.sdkkit.framework.mw.openapi.YLSDKKitPlateformCore;
import com.belsanex.cn.ganga.base.IActivityStub;

import java.util.List;

public final class ActivityStubImpl implements IActivityStub{
	
	/**
	 * 创建sdk
	 */
	static YLSDKKitPlateformCore platform = null;
	
	/**
	 * SDK是否初始化成功
	 */
	public static boolean initSuccess = false;

	@Override
	public final void applicationInit(Activity activity) {
		

	}

	@Override
	public final void applicationDestroy(Activity activity) {
		

	}

	@Override
	public final void onCreate(Activity activity) {
		platform = YLSDKKitPlateformCore.initYLPlateform(activity, new PlatformCallbackImpl(activity));
	}

	@Override
	public final void onRestart(Activity activity) {
		

	}

	@Override
	public final void onDestroy(Activity activity) {
		//通知sdk游戏销毁
		if(platform!=null){
			platform.LifeCycle.onDestroy();
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		

	}

	@Override
	public final void onPause(Activity activity) {
		//通知sdk暂停
		if(platform!=null){
			platform.LifeCycle.onPause();
		}
	}

	@Override
	public final void onResume(Activity activity) {
		//通论sdk游戏当前一直在前台
		if(platform!=null){
			platform.LifeCycle.onResume();
		}
	}

	@Override
	public final void onActivityResult(Activity activity, int requestC, int resultC, Intent intent) {
		

	}

	@Override
	public final void onStop(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getApplicationContext()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		String packageName = activity.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				// The name of the process that this object is associated with.
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					//前台
					break;
				}
			}
		}
		//通知sdk游戏中断
		if(platform!=null){
			platform.LifeCycle.onStop();
		}
	}
	
}
