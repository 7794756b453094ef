/*
 * Writes debug and error messages to android.util.Log under one shared tag, each gated by a static
 * flag.
 */
package com.belsanex.cn.ganga.log;

import android.util.Log;

/**
 * 利用Android提供的LOG类进行输出
 */
public class PLogger  {
		
	static private boolean logErrorEnabled  = true;
	/**
	 * No method reads the info or warn flags.
	 */
	static private boolean logInfoEnabled   = false;
	static private boolean logDebugEnabled  = true;
	static private boolean logWarnEnabled   = false;
	
	// 默认的输出tag名
	public static String TAG = "PJL_CN";
	
	public static void d(String msg)
	{
		if (logDebugEnabled)
			Log.d(TAG, msg);
	}
	public static void e(String msg)
	{
		if (logErrorEnabled)
			Log.e(TAG, msg);
	}
}
