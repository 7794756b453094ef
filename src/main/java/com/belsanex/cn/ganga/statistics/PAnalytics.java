/*
 * Fans analytics events out to a list of IData plugins through one process-wide instance. init
 * fills the list with DataEye and PPtvData and initialises each. Every other method checks its
 * arguments, then calls the same method on each plugin in list order and logs success. Before init
 * the list is empty, so calls only log. It also tracks whether a login was reported and which user
 * id it carried.
 */
package com.belsanex.cn.ganga.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belsanex.cn.ganga.base.IUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PAnalytics {

	private final String TAG = "PAnalytics";

	/**
	 * Built eagerly at class load; the constructor only creates the empty list.
	 */
	private static PAnalytics instance = new PAnalytics();

	/**
	 * Plugins receive every event in insertion order; nothing removes entries.
	 */
	private ArrayList<IData> dataLst = null;

	/**
	 * Set by login; onLoginOut and onExit clear isLogin but leave userId as it was.
	 */
	private boolean isLogin = false;
	private String userId;

	private PAnalytics() {

		dataLst = new ArrayList<IData>();
	}

	/**
	 * Appends without checking, so each init call adds both plugins again.
	 */
	private void addPlugins() {
		dataLst.add(DataEye.getInstance());
		dataLst.add(PPtvData.getInstance());
	}

	public static PAnalytics getInstance() {
		return instance;
	}

	/**
	 * Toast.makeText needs a Looper on the calling thread, so the methods that show tips must run
	 * on such a thread, usually the main one.
	 */
	private void tip(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void completePageLoad() {
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.completePageLoad();
		}
		Log.i(TAG, "completePageLoad success");
	}

	/**
	 * 调用此接口统计创建角色事件
	 * 
	 * @param roleInfo
	 */
	public void createRole(RoleInfo roleInfo) {
		// Goes on only when hasAllFields() returns true; otherwise it logs and drops the call. A
		// null roleInfo throws NullPointerException here.
		if (!roleInfo.hasAllFields()) {
			Log.i(TAG, "属性不能为空");
			return;
		}
		// The user id comes from IUtils, not from the userId field; the concatenation turns a null
		// into "null".
		String userId = "" + IUtils.getUserId();
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.createRole(userId, roleInfo);
		}
		Log.i(TAG, "createRole success");
	}

	public String getUserId() {
		return userId;
	}

	public void init() {
		addPlugins();
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.init();
		}
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Returns true for any platform id, including null.
	 */
	public boolean isSupport(String platformId) {

		return true;
	}

	/**
	 * 调用此接口统计过关（闯关）事件
	 * 
	 * @param levelId
	 *            关卡ID（用小数供客户端开发定义）如：1 ,1.1
	 * @param levelType
	 *            关卡类型（用户可定义，比如：主线关卡，支线关卡等）
	 * @param score
	 *            关卡得分（例如：杀敌数量，时间等客户自己设计）
	 * @param isCompleted
	 *            是否过关（ true表示成功，false表示失败）
	 * @param payFor
	 *            玩家通过什么原因过关，这里可以作为一个统计点，以了解玩家的爽点（ true表示购买，false表示灵感思源）
	 * @param level_data
	 *            关卡数据 可以为任意字符串（可为空）
	 */
	public void levelComplete(String levelId, String levelType, long score, boolean isCompleted, boolean payFor,
			String level_data) {
		Log.i(TAG, "levelComplete");
		// TextUtils.isEmpty treats both null and "" as empty.
		if (TextUtils.isEmpty(levelId) || TextUtils.isEmpty(levelType)) {
			tip(IUtils.getApplicationContext(), "levelId or levelType is empty");
			return;
		}
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.levelComplete(levelId, levelType, score, isCompleted, payFor, level_data);
		}
		Log.i(TAG, "levelComplete success");
	}

	/**
	 * 调用此接口统计升级事件
	 * 
	 * @param levelId
	 *            唯一标识，游戏服：统一增量id，如：10001,100001
	 * @param level
	 *            角色等级
	 * @param money
	 *            货币
	 * @param exp
	 *            经验
	 */
	public void levelUp(String levelId, int level, int money, int exp) {
		// A zero level rejects the call; money and exp may be zero, and negative values pass through.
		if (TextUtils.isEmpty(levelId) || 0 == level) {
			tip(IUtils.getApplicationContext(), "param is not empty");
			return;
		}
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {

			IData data = dataLst.get(i);

			data.levelUp(levelId, level, money, exp);
		}
		Log.i(TAG, "levelUp success");
	}

	/**
	 * 登录 非sdk用户体系的登陆，比如游戏自身的登陆
	 * 
	 */
	public void login(String userId) {

		// Stored and forwarded even when null or empty; DataEye then substitutes its own UID.
		this.userId = userId;
		isLogin = true;
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.login(userId);
		}

		Log.i(TAG, "login success");
	}

	/**
	 * 调用此接口统计事件
	 * 
	 * @param event_name
	 *            事件的名称
	 */
	public void onEvent(String event_name) {

		// Unlike the two-argument form, no check is made, so a null name reaches every plugin.
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.onEvent(event_name);
		}

		Log.i(TAG, "onEvent success");
	}

	/**
	 * 调用此接口统计自定义事件
	 * 
	 * @param event_name
	 *            事件的名称
	 * @param params
	 *            事件参数
	 */
	public void onEvent(String event_name, HashMap<String, String> params) {
		// Both checks must pass before dispatch; an empty map is accepted.
		if (TextUtils.isEmpty(event_name) || null == params) {
			Log.i(TAG, "eventId or map is null");
			return;
		}
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.onEvent(event_name, params);
		}
		Log.i(TAG, "onEvent success");
	}

	/**
	 * 调用此接口统计退出事件
	 * 
	 */
	public void onExit() {

		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.onExit();
		}
		// Cleared only after every plugin has been told.
		isLogin = false;
		Log.i(TAG, "onExit success");
	}

	/**
	 * 调用此接口统计登出事件
	 * 
	 */
	public void onLoginOut() {
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.onLoginOut();
		}
		isLogin = false;
		Log.i(TAG, "onLoginOut success");
	}

	public void onPause() {

		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.onPause();
		}
		Log.i(TAG, "onPause success");
	}

	public void onResume() {

		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.onResume();
		}
		Log.i(TAG, "onResume success");
	}

	/**
	 * 角色停用
	 */
	public void roleDisable() {

		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.roleDisable();
		}
		Log.i(TAG, "roleDisable success");
	}

	/**
	 * 角色启用
	 */
	public void roleEnable(RoleInfo roleInfo) {
		// Only null is rejected; missing fields inside roleInfo are not checked, unlike
		// createRole.
		if (roleInfo == null) {
			tip(IUtils.getApplicationContext(), "info is null");
			return;
		}
		int size = dataLst.size();
		for (int i = 0; i < size; i++) {
			IData data = dataLst.get(i);
			data.roleEnable(roleInfo);
		}
		Log.i(TAG, "roleEnable success");

	}

}
