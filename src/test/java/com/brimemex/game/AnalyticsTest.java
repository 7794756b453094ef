/*
 * Checks the analytics path to the stats server in three cases. Events the server refuses are kept
 * and resent on a later launch. Leave and return events are sent around a long pause. Events still
 * go out without the phone-state permission. Events are read by draining the server's queue, and
 * asynchronous sends are awaited by polling with Await.
 */
package com.brimemex.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belsanex.cn.ganga.statistics.DataStore;
import com.unity3d.player.UnityHost;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standins.PptvStatsServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void takeAgain() {
		// Refusal is static server state, so it is switched back off for later tests.
		PptvStatsServer.refuse(false);
	}

	@Test
	public void anEventTheServerRefusesIsKeptAndSentOnTheNextInit() throws Exception {
		PptvStatsServer.refuse(true);
		Activity activity = UnityHost.launch().get();
		DataStore store = new DataStore(activity);
		// Waits until the refused event has been kept in the store, then settles so that pending
		// sends finish before refusal is lifted.
		Await.until(() -> !store.queryData().isEmpty(), 5000);
		UnityHost.settle(1000);
		PptvStatsServer.refuse(false);
		// Drops what has arrived so far, so only the second launch's events are counted.
		PptvStatsServer.takeEvents();

		UnityHost.launch();

		// The kept init event arrives with its own time stamp, beside the new start's.
		Set<String> initTimes = new HashSet<String>();
		Await.until(() -> {
			for (Map<String, String> event : PptvStatsServer.takeEvents()) {
				if (event.get("evt").equals("115")) {
					initTimes.add(event.get("tm"));
				}
			}
			// Two distinct tm values mean both the kept init and the new one reached the server,
			// and an empty store means the kept one was removed once sent.
			return initTimes.size() >= 2 && store.queryData().isEmpty();
		}, 5000);
		assertFalse(initTimes.isEmpty());
	}

	@Test
	public void aLongPauseSendsTheLeaveWithItsTimeAndTheResumeSendsTheReturn() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		UnityHost.perform(controller, "MainActivity.login");
		UnityHost.settle(300);
		PptvStatsServer.takeEvents();
		// Wall-clock seconds, taken before the fake clock moves, to compare with the leave event's
		// tm.
		long pausedAt = System.currentTimeMillis() / 1000;

		// A device has been up for a while: the fake clock starts at 100 ms.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		UnityHost.perform(controller, "pause");
		// 31 looper seconds pass between pause and resume.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		UnityHost.perform(controller, "resume");

		Map<String, Map<String, String>> sent = new HashMap<String, Map<String, String>>();
		Await.until(() -> {
			for (Map<String, String> event : PptvStatsServer.takeEvents()) {
				// Keyed by evt, so a later event of the same kind replaces an earlier one.
				sent.put(event.get("evt"), event);
			}
			return sent.containsKey("188") && sent.containsKey("114");
		}, 5000);
		// The leave time must lie within two seconds of pausedAt: a pausedAt of 1000 accepts a tm
		// from 998 to 1002.
		assertTrue(Math.abs(Long.parseLong(sent.get("188").get("tm")) - pausedAt) <= 2);
	}

	@Test
	public void withoutThePhoneStateGrantEventsStillGoOut() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		Shadows.shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		PptvStatsServer.takeEvents();
		UnityHost.perform(controller, "MainActivity.login");
		Await.until(() -> PptvStatsServer.takeEvents().stream().anyMatch(event -> event.get("evt").equals("127")), 5000);
	}
}
