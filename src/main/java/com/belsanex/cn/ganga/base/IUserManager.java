/*
 * Channel login adapter; SFOnlineHelper passes login, logout and listener calls through with the
 * payload it was given.
 */
package com.belsanex.cn.ganga.base;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;

public interface IUserManager {
	void login(Activity activity, Object payload);

	void logout(Activity activity, Object payload);

	void setUserListener(Activity activity, SFOnlineLoginListener listener);
}
