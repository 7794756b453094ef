/*
 * Handles the game's exit request. With a listener, it stores the listener statically and, only
 * after a successful init, asks the SDK to run its exit flow;
 * PlatformCallbackImpl.exitGameCallBack later reports the player's choice through that listener.
 * With a null listener, the activity is finished and the process is killed at once.
 */
package com.belsanex.cn.ganga.youliang.stub;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.belsanex.cn.ganga.base.IExiter;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;

public final class ExiterImpl implements IExiter {

	private static SFOnlineExitListener exitListener;
	private String tag = "youliang";
	
	
	public static SFOnlineExitListener getExitListener(){
		return exitListener;
	}
	
	
	@Override
	public final void exit(Activity activity, SFOnlineExitListener exitListener) {
		Log.e(tag, "will exit");
		ExiterImpl.exitListener = exitListener;
		if(exitListener != null){
			Log.e(tag, "exitListener != null");
			//如果初始化成功
			if(ActivityStubImpl.initSuccess == true){
				Log.e(tag, "hasInitSuccess");
				
				ActivityStubImpl.platform.Base.exitGame(activity);
			} else {
				Log.e(tag, "has No InitSuccess");
			}
		} else {
			Log.e(tag, "finish");
			activity.finish();
			Process.killProcess(Process.myPid());
		}
		
	}

}
