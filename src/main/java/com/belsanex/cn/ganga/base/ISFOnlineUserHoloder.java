/*
 * Turns a channel login into the framework's user and records it in IUtils, whose getUserId then
 * reports that user's id.
 */
package com.belsanex.cn.ganga.base;

import android.content.Context;

import com.belsanex.cn.ganga.helper.SFOnlineUser;

public final class ISFOnlineUserHoloder {

	/**
	 * Builds the user the channel logged in, with this build's channel id, and keeps it as the
	 * current user. userID must be numeric.
	 */
	public static SFOnlineUser createUser(Context context, String userID, String userName, String token) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric id such as "abc",
		// before the current user changes.
		SFOnlineUser user = new SFOnlineUser(Long.parseLong(userID), IUtils.getChannelId(context), userName, token);
		IUtils.setCurrentUser(user);
		return user;
	}
}
