package com.hjr.sdkkit.framework.mw.openapi.callback;

/**
 * Stand-in for the channel SDK's callback interface (outside SDK, not rebuilt). Code 1 is
 * success.
 */
public interface YLSDKKitPlateformCallBack {
	void initCallBack(int nCode, String data);

	void loginCallBack(String account, String userName, String token, String userID, String channelID,
			boolean isChange, int nCode, String data);

	void logoutCallBack(int nCode, String data);

	void exitGameCallBack(int nCode, String data);

	void payCallBack(String orderID, int nCode, String data);

	void pushReceiveCallBack(int nCode, String data);

	void getOrderResultCallBack(String orderID, int nCode, String data);
}
