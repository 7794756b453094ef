/*
 * Channel hook for game data; SFOnlineHelper passes its setData and setRoleData arguments to these
 * methods in the order it receives them.
 */
package com.belsanex.cn.ganga.base;

import android.content.Context;

/**
 * Game data handed to the channel.
 */
public interface IExtend {
	void setData(Context context, String type, Object data);

	void setRoleData(Context context, String server, String role, String moneyNum, String level, String vipLv);
}
