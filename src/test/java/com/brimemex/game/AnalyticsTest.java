package com.brimemex.game;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.belsanex.cn.ganga.statistics.DataStore;
import com.unity3d.player.UnityHost;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.PptvStatsServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void takeAgain() {
		PptvStatsServer.refuse(false);
	}

	@Test
	public void anEventTheServerRefusesIsKeptAndSentOnTheNextInit() throws Exception {
		PptvStatsServer.refuse(true);
		Activity activity = UnityHost.launch().get();
		DataStore store = new DataStore(activity);
		Await.until(() -> !store.queryData().isEmpty(), 5000);
		UnityHost.settle(1000);
		PptvStatsServer.refuse(false);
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
			return initTimes.size() >= 2 && store.queryData().isEmpty();
		}, 5000);
		assertFalse(initTimes.isEmpty());
	}
}
