/*
 * Receives game events through setData and forwards role data to the SDK's collection module.
 * enterServer, createrole and levelup parse a JSON string into fields and send different subsets
 * of them, while userCenter opens the SDK user center. Role fields persist between calls, so when
 * an event's JSON omits a key, the value from an earlier event is sent again. The static zoneId is
 * also read by ChargerImpl, which will not start a payment while it is empty.
 */
package com.belsanex.cn.ganga.youliang.stub;

import android.content.Context;

import com.hjr.sdkkit.framework.mw.entity.DataTypes;
import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.belsanex.cn.ganga.base.IExtend;
import com.belsanex.cn.ganga.base.IUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExtendImpl implements IExtend {
	
	/**
	 * 角色Id
	 */
	private String roleId = "";//角色id
	
	/**
	 * 角色Name
	 */
	private String roleName = "";
	
	/**
	 * 角色level
	 */
	private String roleLevel = "";
	
	public static String zoneId = "";//区id
	
	private String zoneName = "";//区名称(String)
	
	private String roleCreateTime = "";//玩家创建时间
	
	private String roleLevelUpTime = "";//玩家等级更新时间
	
	
	
	
	/** 解析游戏传来的角色数据 */
	private void parseRoleData(Object objData){
		// objData must be a String holding a JSON object. Only keys that are present overwrite
		// fields, and JSON that cannot be parsed is logged and leaves every field as it was.
		try {
			JSONObject dataJson = new JSONObject((String) objData);
			if(dataJson.has("roleId")){
				roleId = dataJson.getString("roleId");
			}
			if(dataJson.has("roleName")){
				roleName = dataJson.getString("roleName");
			}
			if(dataJson.has("roleLevel")){
				roleLevel = dataJson.getString("roleLevel");
			}
			if(dataJson.has("zoneId")){
				zoneId = dataJson.getString("zoneId");
			}
			if(dataJson.has("zoneName")){
				zoneName = dataJson.getString("zoneName");
			}
			if(dataJson.has("roleCTime")){
				roleCreateTime = dataJson.getString("roleCTime");
			}
			if(dataJson.has("roleLevelMTime")){
				roleLevelUpTime = dataJson.getString("roleLevelMTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public final void setData(Context context, String type, Object objData) {
		if(type.equalsIgnoreCase("enterServer")){	
			
			parseRoleData(objData);
			
			ParamsContainer dataMap = new ParamsContainer();
			dataMap.putString("role_id", roleId);
			dataMap.putString("role_name", roleName);
			// Integer.parseInt throws NumberFormatException when roleLevel is still the initial
			// empty string or is not numeric. The enterServer data, or an earlier event, must
			// therefore supply a numeric roleLevel.
			dataMap.putInt("role_level", Integer.parseInt(roleLevel));
			dataMap.putString("serverno", zoneId);
			dataMap.putString("role_server_name", zoneName);
			IUtils.getChannelId(context);
			dataMap.put("role_createtime", roleCreateTime);
			dataMap.put("role_upgradetime", roleLevelUpTime);
			
			ActivityStubImpl.platform.Collections.onDatas(DataTypes.DATA_ENTER_GAME, dataMap);
			
		}else if(type.equalsIgnoreCase("userCenter")){
			
			ActivityStubImpl.platform.User.userCenter();
			
		}else if(type.equalsIgnoreCase("createrole")){
			
			parseRoleData(objData);
			
			ParamsContainer dataMap = new ParamsContainer();
			dataMap.putString("role_id", roleId);
			dataMap.putString("role_name", roleName);
			dataMap.putString("serverno", zoneId);
			dataMap.putString("role_server_name", zoneName);
			
			ActivityStubImpl.platform.Collections.onDatas(DataTypes.DATA_CREATE_ROLE, dataMap);
			
		}
		else if(type.equalsIgnoreCase("levelup")){
			
			parseRoleData(objData);
			
			ParamsContainer datas = new ParamsContainer();
			// Here the level goes out as a string rather than an int, and role id and zone are not
			// included.
			datas.putString("role_level", roleLevel);
			datas.put("role_createtime", roleCreateTime);
			datas.put("role_upgradetime", roleLevelUpTime);
			
			ActivityStubImpl.platform.Collections.onDatas(DataTypes.DATA_ROLE_UPGRADE, datas);
			
		}
		
	}
	
	/**
	 * 角色数据，此渠道不做处理
	 * context 上下文， server 区服务器名称， 
	 * role 角色Id， moneyNum 游戏内货币数量， 
	 * level 等级， vipLv vip等级
	 */
	@Override
	public final void setRoleData(Context context, String server, String role,String moneyNum,
			String level, String vipLv) {

	}
}
