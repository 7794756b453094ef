/*
 * Drives the game's login and logout through a launched activity, then checks what reaches the
 * Unity side, the analytics recorder and the stats server. Each test launches afresh and drains
 * queued Unity messages, so only the action under test is counted. It then performs a named call
 * and lets the main looper run before checking. The channel core's login answer is static state,
 * so the after-hook sets it back to success.
 */
package com.brimemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import cn.splus.sdk.api.ga.DCAgent;

import com.hjr.sdkkit.framework.mw.openapi.YLSDKKitPlateformCore;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standins.PptvStatsServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void answerLoginsAgain() {
		YLSDKKitPlateformCore.answerLogin(1);
	}

	private static String decoded(JSONObject json, String key) throws Exception {
		// Fields in the login result are Base64 without line breaks; this turns one back into its
		// UTF-8 text.
		return new String(Base64.decode(json.getString(key), Base64.NO_WRAP), "UTF-8");
	}

	@Test
	public void loginSendsTheUserAndAnalyticsRecordIt() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		UnityPlayer.takeMessages();

		UnityHost.perform(controller, "MainActivity.login");
		UnityHost.settle(200);

		List<String> messages = UnityPlayer.takeMessages();
		assertEquals(1, messages.size());
		String prefix = "PlatformListener GetLoginSuccessResult ";
		assertTrue(messages.get(0).startsWith(prefix));
		// The JSON object follows the fixed prefix, so cutting the prefix leaves parseable text.
		JSONObject json = new JSONObject(messages.get(0).substring(prefix.length()));
		String userId = decoded(json, "userId");
		assertEquals("{6D72C81B-72B599FF}", decoded(json, "YjChannelId"));
		assertEquals("local_" + userId, decoded(json, "channeluserid"));
		assertTrue(decoded(json, "tokenId").length() > 30);
		// The analytics login id joins the channel id and the channel user id with an underscore.
		assertTrue(DCAgent.calls.contains("login {6D72C81B-72B599FF}_local_" + userId));
	}

	@Test
	public void failedLoginAnswersResultZero() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		UnityPlayer.takeMessages();
		// Set before the login call, so the channel reports failure for this attempt only.
		YLSDKKitPlateformCore.answerLogin(0);

		UnityHost.perform(controller, "MainActivity.login");
		UnityHost.settle(200);

		assertEquals(Arrays.asList("PlatformListener PlatformCallback login_result:result=0"), UnityPlayer.takeMessages());
	}

	@Test
	public void logoutAnswersAndTheStatsServerHearsIt() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		UnityHost.perform(controller, "MainActivity.login");
		UnityHost.settle(200);
		UnityPlayer.takeMessages();
		PptvStatsServer.takeEvents();

		UnityHost.perform(controller, "MainActivity.logout");

		assertTrue(UnityPlayer.takeMessages().contains("PlatformListener PlatformCallback logout_result:result=1"));
		// The stats event is sent off the main thread, so the test polls the drained events for
		// evt 133 for up to five seconds.
		Await.until(() -> {
			for (Map<String, String> event : PptvStatsServer.takeEvents()) {
				if ("133".equals(event.get("evt"))) {
					return true;
				}
			}
			return false;
		}, 5000);
	}
}
