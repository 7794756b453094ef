/*
 * Callbacks through which the channel adapter follows the game activity; SFOnlineHelper forwards
 * onCreate, onPause, onResume, onStop, onRestart and onDestroy to it.
 */
package com.belsanex.cn.ganga.base;

import android.app.Activity;
import android.content.Intent;

/**
 * The game activity's lifecycle, handed to the channel.
 */
public interface IActivityStub {
	void applicationInit(Activity activity);

	void applicationDestroy(Activity activity);

	void onCreate(Activity activity);

	void onRestart(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Intent intent);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

	void onStop(Activity activity);
}
