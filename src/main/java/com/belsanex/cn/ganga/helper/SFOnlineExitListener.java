/*
 * Exit result sent back to the game by the channel's exit adapter.
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlineExitListener {
	/**
	 * The channel gives no exit screen: the game asks the player itself.
	 */
	void onNoExiterProvide();

	void onSDKExit(boolean isChannelExit);
}
