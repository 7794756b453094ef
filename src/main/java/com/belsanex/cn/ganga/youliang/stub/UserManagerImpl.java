/*
 * Exposes login and logout to the game and keeps the game's login listener in a static field that
 * PlatformCallbackImpl reads to deliver SDK results. ConfigLoader.switchLoggedIn links the two: a
 * completed account switch sets it, and later calls to login then skip the SDK. A normal login or
 * a logout clears it. setUserListener has to be called before any SDK login or logout callback
 * arrives.
 */
package com.belsanex.cn.ganga.youliang.stub;

import android.app.Activity;
import android.util.Log;

import com.belsanex.cn.ganga.base.IUserManager;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.belsanex.cn.ganga.youliang.config.ConfigLoader;

public final class UserManagerImpl implements IUserManager, SFOnlineLoginListener {

	private static SFOnlineLoginListener listener;
	private String tag = "youliang";
	
	public static SFOnlineLoginListener getListener(){
		return listener;
	}
	
	
	@Override
	public final void login(Activity activity, Object payload) {
		// When a switch has already logged in the new account, switchLoggedIn is true and no SDK
		// login screen opens.
		Log.e(tag, "login");
		//不是 切换的时候
		if(!ConfigLoader.switchLoggedIn){
			ActivityStubImpl.platform.User.login(activity);
			Log.e(tag, "\u975e\u5207\u6362");
		}else{
			Log.e(tag, "\u5207\u6362");
		}
		
	}

	@Override
	public final void setUserListener(Activity activity, SFOnlineLoginListener listener) {
		UserManagerImpl.listener = listener;
	}

	@Override
	public final void onLoginSuccess(SFOnlineUser user, Object payload) {
		if(listener != null){
			listener.onLoginSuccess(user, payload);
		}
	}

	@Override
	public final void onLoginFailed(String message, Object payload) {
		if(listener != null){
			listener.onLoginFailed(message, payload);
		}
	}

	@Override
	public final void onLogout(Object payload) {
		if(listener != null){
			listener.onLogout(payload);
		}
	}

	@Override
	public final void logout(Activity activity, Object payload) {
		Log.e(tag, "logout");
		ActivityStubImpl.platform.User.logout();
		// The game is notified here right away. A successful SDK logoutCallBack calls onLogout on
		// the listener as well.
		onLogout(payload);
		ConfigLoader.switchLoggedIn = false;
	}

}
