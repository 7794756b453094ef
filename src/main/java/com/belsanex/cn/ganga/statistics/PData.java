package com.belsanex.cn.ganga.statistics;

/**
 * Plain record of report fields. Every field is a String and "" means unset. Only app, f, plt and
 * _st have fixed defaults, and stat holds its codes "0", "1" or "2" as text.
 */
public class PData {
	/**
	 * 运营平台机构代码
	 */
	public String app = "bj_china";
	/**
	 * 运营平台连锁机构代码
	 */
	public String f = "bj_yijie";
	/**
	 * 设备提供商
	 */
	public String plt = "and";
	/**
	 * imei号或者mac地址
	 */
	public String uid = "";
	/**
	 * 经过sdk加密过的
	 */
	public String puid = "";
	/**
	 * 应用发布渠道码
	 */
	public String chid = "";
	/**
	 * campaign id
	 */
	public String cid = "";
	/**
	 * 包安装来源，为了区分单app和P体系的渠道
	 */
	public String ccid = "";
	/**
	 * 游戏的编号
	 */
	public String gid = "";
	/**
	 * 客户端版本
	 */
	public String ver = "";
	/**
	 * fukey=sdk安装回传的16位sdk的key， 如果缺失或空， 方便服务端定位故我们通过puid反查出fukey
	 */
	public String fukey = "";
	/**
	 * ukey
	 */
	public String ukey = "";
	/**
	 * near , remote , local，依次表示，近场，远程，本地
	 */
	public String evt = "";
	/**
	 * 状态码，0：pause，1：resume， 2：stop
	 */
	public String stat = "";
	/**
	 * 游戏ID
	 */
	public String aid = "";
	/**
	 * 扩展字段，默认“0”
	 */
	public String xid = "";
	/**
	 * 动作生成时间戳
	 */
	public String tm = "";
	/**
	 * 被控app的推送app
	 */
	public String ta = "";

	/**
	 * 测试区分（value=Android）
	 */
	public String _st = "Android";

	/**
	 * 系统和SDK版本
	 */
	public String _sv = "";
	/**
	 * 分辨率
	 */
	public String _sr = "";
	/**
	 * 网络运营商
	 */
	public String _nt = "";
	/**
	 * 网络类型
	 */
	public String _np = "";
	/**
	 * 系统型号
	 */
	public String _spm = "";
	/**
	 * 系统厂商
	 */
	public String _spv = "";

}
