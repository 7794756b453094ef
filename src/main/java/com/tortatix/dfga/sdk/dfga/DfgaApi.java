/*
 * Contract for an analytics entry point: recording app and channel details with a send interval,
 * switching debug output, and uploading a named event with parameters.
 */
package com.tortatix.dfga.sdk.dfga;

import android.content.Context;

import java.util.HashMap;

public interface DfgaApi
{
	void initAppInfo(Context context, int appId, int channelId, String version, int intervalTime); //初始化请求

	void setDebugMode(boolean debugMode); //设置调试模式

	void uploadEvent(Context context, String eventId, HashMap params); //上传事件
}
