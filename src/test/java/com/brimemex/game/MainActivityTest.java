/*
 * Checks the launched activity's screen setup and the answer it gives to the init call.
 */
package com.brimemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFullscreenAndInitSdkAnswersWithTheManifestChannel() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		Activity activity = controller.get();
		// Launch alone must leave the activity in landscape with the fullscreen and keep-screen-on
		// flags set, each tested by masking the flags word.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The launch's messages are drained, so the init answer is the only message compared.
		UnityPlayer.takeMessages();

		UnityHost.perform(controller, "MainActivity.initSDK");

		// The answer is a single message carrying result 1, channel id 9 and the same YjChannelId
		// that the login test decodes.
		assertEquals(Arrays.asList("PlatformListener PlatformCallback init_result:result=1,channelId=9,"
				+ "YjChannelId={6D72C81B-72B599FF}"), UnityPlayer.takeMessages());
	}
}
