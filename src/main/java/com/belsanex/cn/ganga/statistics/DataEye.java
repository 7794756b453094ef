/*
 * Forwards each IData event to the DC analytics classes of the splus SDK, one call per event, with
 * no checks of its own. A single instance is built when the class loads and keeps the context it
 * reads then.
 */
package com.belsanex.cn.ganga.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.splus.sdk.api.ga.DCAccount;
import cn.splus.sdk.api.ga.DCAgent;
import cn.splus.sdk.api.ga.DCEvent;
import cn.splus.sdk.api.ga.DCLevels;
import cn.splus.sdk.api.ga.DCRole;
import cn.splus.sdk.api.ga.DCVirtualCurrency;

import com.belsanex.cn.ganga.base.IUtils;

import java.util.HashMap;

public class DataEye extends IData {
	private Context context;
	/**
	 * Built during class initialisation, so the constructor's context read happens the first time
	 * DataEye is touched, for example through PAnalytics.addPlugins.
	 */
	public static DataEye dataEye = new DataEye();

	private DataEye() {
		this.context = IUtils.getApplicationContext();
	}

	public static DataEye getInstance() {
		return dataEye;
	}

	@Override
	public void completePageLoad() {

	}

	@Override
	public void createRole(String userId, RoleInfo roleInfo) {
		DCRole.createRole(userId,
				DCRole.newBuilder().setRoleId(roleInfo.roleId).setRoleName(roleInfo.roleName)
						.setCareer(roleInfo.career).setGameServer(roleInfo.gameServer).setLevel(roleInfo.level).build());
	}

	@Override
	public void init() {
		// Ad tracking is switched on before the SDK is initialised; the app id and channel id are
		// read through IUtils.getMetaDataString under the two keys below, and the reported version
		// is fixed.
		DCAgent.openAdTracking();
		String appId = IUtils.getMetaDataString(IUtils.getApplicationContext(), "com.p.splus.appid");
		String channelId = IUtils.getMetaDataString(IUtils.getApplicationContext(), "com.p.splus.channelId");
		DCAgent.setVersion(IUtils.getApplicationContext(), "1.0.0");
		DCAgent.initWithAppIdAndChannelId(IUtils.getApplicationContext(), appId, channelId);
	}

	@Override
	public void levelComplete(String levelId, String levelType, long score, boolean isCompleted, boolean payFor,
			String level_data) {
		DCLevels.complete(levelId, levelType, score, isCompleted, payFor, level_data);
	}

	@Override
	public void levelUp(String levelId, int level, int money, int exp) {

		DCRole.levelUp(levelId, level, money, exp);
	}

	@Override
	public void login(String userId) {
		// An empty or null id falls back to the SDK's own DCAgent.getUID().
		if (TextUtils.isEmpty(userId)) {
			userId = DCAgent.getUID();
		}
		Log.d("DataEye", "login");
		DCAccount.login(userId);
	}

	@Override
	public void onEvent(String event_name) {
		DCEvent.onEvent(event_name);
	}

	@Override
	public void onEvent(String event_name, HashMap<String, String> params) {
		DCEvent.onEvent(event_name, params);
	}

	@Override
	public void onPause() {
		// Uses the context captured at construction, not any activity.
		DCAgent.pause(context);
	}

	@Override
	public void onResume() {
		DCAgent.resume(context);
	}

	@Override
	public void pay(String channel, String order, double amount, String account, String extra, String campaignId) {
		DCVirtualCurrency.paymentSuccess(channel, order, amount, account, extra, campaignId);
	}

	@Override
	public void register(String userId) {

		if (TextUtils.isEmpty(userId)) {
			userId = DCAgent.getUID();
		}
		String channelId = IUtils.getChannelId(IUtils.getApplicationContext());
		// The account always carries age 20 and gender "men"; its type is the channel id.
		DCAccount.createAccount(
				DCAccount.newBuilder().setAccountId(userId).setType(channelId).setAge(20).setGender("men").build());
	}

	@Override
	public void roleDisable() {

		DCRole.disable();
	}

	@Override
	public void roleEnable(RoleInfo roleInfo) {
		// A null roleInfo throws here; PAnalytics.roleEnable filters out null before this.
		DCRole.enable(DCRole.newBuilder().setRoleId(roleInfo.roleId).setRoleName(roleInfo.roleName)
				.setCareer(roleInfo.career).setGameServer(roleInfo.gameServer).setLevel(roleInfo.level).build());
	}

}
