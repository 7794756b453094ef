/*
 * Immutable user record built by ISFOnlineUserHoloder.createUser; its channelId comes from the
 * manifest and is null when that meta-data is absent.
 */
package com.belsanex.cn.ganga.helper;

/**
 * The logged-in player: the channel's numeric id and user id, the channel id of this build and
 * the login token.
 */
public class SFOnlineUser {
	/**
	 * A primitive long, so every user has a numeric id; IUtils.getUserId boxes it, and gives null
	 * only when no user is set.
	 */
	private final long id;
	private final String channelId;
	private final String channelUserId;
	private final String token;

	public SFOnlineUser(long id, String channelId, String channelUserId, String token) {
		this.id = id;
		this.channelId = channelId;
		this.channelUserId = channelUserId;
		this.token = token;
	}

	public long getId() {
		return id;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getToken() {
		return token;
	}
}
