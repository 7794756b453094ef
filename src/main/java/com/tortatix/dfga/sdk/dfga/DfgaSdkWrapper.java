package com.tortatix.dfga.sdk.dfga;

import android.content.Context;

import com.tortatix.dfga.sdk.Analytics;
import com.tortatix.dfga.sdk.util.Logger;

import java.util.HashMap;

public final class DfgaSdkWrapper
implements DfgaApi
{

	@Override
	public final void initAppInfo(Context context, int appId, int channelId, String appKey, int sessionTimeout)
	{
		// Arguments go to Analytics.initialize by position; DfgaApi gives the same slots different
		// names.
		Analytics.getInstance().initialize(context, appId, channelId, appKey, sessionTimeout);
	}

	@Override
	public final void setDebugMode(boolean bOpen)
	{
		// Logger.setDebugMode is static, so the setting applies to the whole process.
		Logger.setDebugMode(bOpen);
	}

	@Override
	public final void uploadEvent(Context context, String eventId, HashMap params)
	{
		Analytics.getInstance().trackEvent(context, eventId, params);
	}
}
