package com.belsanex.cn.ganga.statistics;

import java.util.HashMap;

/**
 * 数据处理接口
 */
public abstract class IData {
	/**
	 * 初始化
	 */
	public abstract void init();

	/**
	 * 游戏暂停
	 * 
	 */
	public abstract void onPause();

	/**
	 * 游戏恢复
	 * 
	 */
	public abstract void onResume();

	/**
	 * 事件统计
	 * 
	 * @param event_name
	 */
	public abstract void onEvent(String event_name);

	/**
	 * 事件统计
	 * 
	 * @param event_name
	 * @param params
	 */
	public abstract void onEvent(String event_name, HashMap<String, String> params);

	/**
	 * 注册
	 * 
	 * @param userId
	 */
	public abstract void register(String userId);

	/**
	 * 支付
	 * 
	 * @param channel
	 * @param order
	 * @param amount
	 * @param account
	 * @param extra
	 * @param campaignId
	 */
	public abstract void pay(String channel, String order, double amount, String account, String extra,
			String campaignId);

	/**
	 * 登录
	 * 
	 * @param userId
	 *            非sdk用户体系的登陆，比如游戏自身的登陆
	 */
	public abstract void login(String userId);

	/**
	 * 登出
	 */
	public void onLoginOut() {

	}

	/**
	 * 游戏退出
	 */
	public void onExit() {

	}

	/**
	 * 创建角色
	 * 
	 * @param userId
	 *            用户ID
	 * @param roleInfo
	 *            角色信息
	 */
	public void createRole(String userId, RoleInfo roleInfo) {

	}

	/**
	 * 升级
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

	}

	/**
	 * 角色启用
	 */
	public void roleEnable(RoleInfo roleInfo) {

	}

	/**
	 * 角色停用
	 */
	public void roleDisable() {

	}

	/**
	 * 
	 * 在指定情况下结束关卡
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

	}

	/**
	 * Optional hook, like every non-abstract method here. The default does nothing, so a backend
	 * overrides only the events it supports, while init, pause, resume, events, register, pay and
	 * login must be implemented. PAnalytics calls this on each backend without arguments or
	 * checks.
	 */
	public void completePageLoad() {

	}

}
