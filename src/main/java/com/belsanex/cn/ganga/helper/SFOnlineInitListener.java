/*
 * Callback for SFOnlineHelper.onCreate; params holds the exception message on failure and is empty
 * on success.
 */
package com.belsanex.cn.ganga.helper;

/**
 * Hears the framework's init result: responseStatus is "success" or "fail".
 */
public interface SFOnlineInitListener {
	void onResponse(String responseStatus, String params);
}
