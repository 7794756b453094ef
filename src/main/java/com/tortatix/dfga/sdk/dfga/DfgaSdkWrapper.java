/*
 * Implements the analytics contract by passing each call straight through. Setup and event uploads
 * go to the shared Analytics instance, and the debug switch goes to Logger's static setting.
 */
package com.tortatix.dfga.sdk.dfga;

import android.content.Context;

import com.tortatix.dfga.sdk.Analytics;
import com.tortatix.dfga.sdk.util.Logger;

import java.util.HashMap;

public final class DfgaSdkWrapper
implements DfgaApi
{

	@Override
	public final void initAppInfo(Context context, int appId, int channelId, String version, int intervalTime)
	{
		Analytics.getInstance().initialize(context, appId, channelId, version, intervalTime);
	}

	@Override
	public final void setDebugMode(boolean debugMode)
	{
		Logger.setDebugMode(debugMode);
	}

	@Override
	public final void uploadEvent(Context context, String eventId, HashMap params)
	{
		Analytics.getInstance().trackEvent(context, eventId, params);
	}
}
