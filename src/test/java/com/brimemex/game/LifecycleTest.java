/*
 * Replays a sequence of lifecycle steps on the launched activity, then checks which of them reach
 * the channel core's event list and the analytics recorder.
 */
package com.brimemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.splus.sdk.api.ga.DCAgent;

import com.hjr.sdkkit.framework.mw.openapi.YLSDKKitPlateformCore;
import com.unity3d.player.UnityHost;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void lifecycleReachesTheChannelAndAnalytics() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		// The core instance sits in a private static field, so reflection reads it with a null
		// target.
		Field platform = Class.forName("com.belsanex.cn.ganga.youliang.stub.ActivityStubImpl").getDeclaredField("platform");
		platform.setAccessible(true);
		List<String> events = ((YLSDKKitPlateformCore) platform.get(null)).LifeCycle.events;
		// The launch's own events are cleared, so only the replayed steps are compared.
		events.clear();
		DCAgent.calls.clear();

		for (String step : new String[] { "pause", "stop", "restart", "resume", "pause", "stop", "destroy" }) {
			UnityHost.perform(controller, step);
		}

		// Seven steps give six events: restart does not reach the channel, and the other steps
		// arrive in order.
		assertEquals(Arrays.asList("pause", "stop", "resume", "pause", "stop", "destroy"), events);
		assertTrue(DCAgent.calls.containsAll(Arrays.asList("pause", "resume")));
	}
}
