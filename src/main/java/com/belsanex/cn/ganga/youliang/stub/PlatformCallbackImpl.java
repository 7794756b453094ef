/*
 * Receives the SDK's asynchronous results and routes them to the game-side listeners held in
 * statics by the other stubs. Init success sets ActivityStubImpl.initSuccess, and init failure
 * builds a fresh platform object. Login, switch and logout results go to UserManagerImpl's
 * listener and update ConfigLoader.switchLoggedIn. Exit and pay results go to the listeners saved
 * by ExiterImpl and ChargerImpl. In every handled callback, a code of 1 means success.
 */
package com.belsanex.cn.ganga.youliang.stub;

import android.app.Activity;
import android.util.Log;

import com.hjr.sdkkit.framework.mw.entity.DataTypes;
import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.YLSDKKitPlateformCore;
import com.hjr.sdkkit.framework.mw.openapi.callback.YLSDKKitPlateformCallBack;
import com.belsanex.cn.ganga.base.ISFOnlineUserHoloder;
import com.belsanex.cn.ganga.base64.Base64;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.belsanex.cn.ganga.youliang.config.ConfigLoader;

public final class PlatformCallbackImpl implements YLSDKKitPlateformCallBack{
	private Activity activity;
	private String tag = "youliang";
	
	public PlatformCallbackImpl(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * 注册游戏信息到平台回调
	 */
	@Override
	public final void initCallBack(int nCode, String data) {
		if(nCode == 1){
			//说明初始化成功
			ActivityStubImpl.initSuccess = true;
			
			Log.e(tag, "\u521d\u59cb\u5316\u6210\u529f");
		}else{
			
			Log.e(tag, "\u521d\u59cb\u5316\u5931\u8d25");
			//说明初始化失败,重新请求注册游戏到平台
			ActivityStubImpl.platform = YLSDKKitPlateformCore
					.initYLPlateform(activity, new PlatformCallbackImpl(activity));
		}
	}

	/**
	 * 登录游戏回调，切换账号和登录账号都使用此回调
	 */
	@Override
	public final void loginCallBack(String account, String userName, String token, String userID, String channelID,
			boolean isChange, int nCode, String data) {
		// 如果说等于1 说明是成功
		
		if (nCode == 1) {
			if (isChange) {
				Log.e(tag, "\u5207\u6362\u8d26\u53f7\u6210\u529f");
				// switchLoggedIn marks a completed account switch. True makes the next
				// UserManagerImpl.login skip the SDK login screen. The game receives onLogout
				// first, then onLoginSuccess for the new account.
				ConfigLoader.switchLoggedIn = true;
				UserManagerImpl.getListener().onLogout("\u767b\u51fa\u8d26\u53f7");
				
			}else{

				Log.e(tag, "\u767b\u5f55\u6210\u529f ");
				ConfigLoader.switchLoggedIn = false;
			}
			 
           //构建用户信息
			SFOnlineUser user = ISFOnlineUserHoloder.createUser(activity, userID, userName, Base64.encodeBase64URLSafeString(token.getBytes()));
			UserManagerImpl.getListener().onLoginSuccess(user, "login");
		} else {
			// 切换游戏帐号失败
			if (isChange) {
				// A failed switch is only logged, so the game is not told and stays on its current
				// account.
				Log.e(tag, "\u5207\u6362\u5e10\u53f7\u767b\u5f55\u5931\u8d25");
			}else{
				// nCode 不等于1的时候，说明是登录失败返回的参数
				Log.e(tag, "\u6b63\u5e38\u767b\u5f55\u5931\u8d25");
				UserManagerImpl.getListener().onLoginFailed("fail", "loginFailed");
			}
		}
		
	}

	/**
	 *  注销账号回调
	 */
	@Override
	public final void logoutCallBack(int nCode, String data) {
		//先判断注销是否成功，
		if(nCode == 1){
			// Only code 1 notifies the game and clears switchLoggedIn. Other codes are ignored.
			Log.e(tag, "\u6ce8\u9500\u6210\u529f");
			UserManagerImpl.getListener().onLogout("\u767b\u51fa\u8d26\u53f7");
			ConfigLoader.switchLoggedIn = false;
		}
	}

	/**
	 * 退出游戏 调用退出就会回调次方法
	 */
	@Override
	public final void exitGameCallBack(int nCode, String data) {
		//如果 nCode == 1 说明是退出，否则是取消  
		if(nCode == 1){
			Log.e(tag, "\u9000\u51fa\u6e38\u620f");
			
			if(ExiterImpl.getExitListener() != null){
				ExiterImpl.getExitListener().onSDKExit(true);
			}
		}else{
			Log.e(tag, "\u53d6\u6d88\u9000\u51fa");
			if(ExiterImpl.getExitListener() != null){
				ExiterImpl.getExitListener().onSDKExit(false);
			}
		}
	}

	/**
	 * 充值订单游戏回调
	 */
	@Override
	public final void payCallBack(String orderID, int nCode, String data) {
		//说明充值成功
		if(nCode == 1){
			Log.e(tag, "\u652f\u4ed8\u6210\u529f");
			// The SDK collection module gets the amount, order id and callbackInfo cached by
			// ChargerImpl.startPay, not the orderID passed to this callback. The game's
			// payCallback then hears success, which needs a prior pay or charge call.
			ParamsContainer dataMap = new ParamsContainer();
			dataMap.putInt("amount", ChargerImpl.lastAmount);
			dataMap.putString("ordernumber", ChargerImpl.lastOrderId);
			dataMap.putString("productdesc", ChargerImpl.lastCallbackInfo);
			
			ActivityStubImpl.platform.Collections.onDatas(DataTypes.DATA_PAY, dataMap);
			
			ChargerImpl.getPayInfo().payCallback.onSuccess("pay success");
			Log.e(tag, "\u652f\u4ed8\u56de\u8c03\u6210\u529f");
		}else if(nCode == -1){
			//充值失败
			ChargerImpl.getPayInfo().payCallback.onFailed("pay failed");
			// Codes other than 1 and -1 reach neither branch, so the game gets no pay callback for
			// them.
			Log.e(tag, "\u652f\u4ed8\u5931\u8d25\uff0c\u8fd4\u56de\u4fe1\u606f\uff1a" + data);
		}
		
		
	}

	
	@Override
	public final void pushReceiveCallBack(int nCode, String data) {
		
	}

	/**
	 * 查询平台未处理订单回调
	 */
	@Override
	public final void getOrderResultCallBack(String orderID, int nCode, String data) {
		
	}
	
}
