/*
 * Checks the role reports the game makes through setData, the exit on the back key, setRoleData
 * and the persistent data path. The first value of setData picks the report: 1 creates the role, 2
 * enters the game and 3 levels up. Each report is read as the newest [type, params] pair kept by
 * the channel core.
 */
package com.brimemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.splus.sdk.api.ga.DCAgent;

import com.belsanex.cn.ganga.statistics.PAnalytics;
import com.hjr.sdkkit.framework.mw.entity.DataTypes;
import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

	private static ParamsContainer lastData(int type) throws Exception {
		List<Object[]> datas = PayTest.datas();
		// Only the newest pair is checked, after asserting its type, so a report of the wrong kind
		// fails here.
		Object[] last = datas.get(datas.size() - 1);
		assertEquals(type, last[0]);
		return (ParamsContainer) last[1];
	}

	@Test
	public void createEnterAndLevelUpReachTheChannelAndAnalytics() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();

		UnityHost.perform(controller, "MainActivity.setData 1 r7 Hero 1 z3 Zone3 guild 0 0 100 100");
		ParamsContainer created = lastData(DataTypes.DATA_CREATE_ROLE);
		assertEquals("r7", created.get("role_id"));
		assertEquals("Zone3", created.get("role_server_name"));

		UnityHost.perform(controller, "MainActivity.setData 2 r7 Hero 1 z3 Zone3 guild 0 0 100 100");
		ParamsContainer entered = lastData(DataTypes.DATA_ENTER_GAME);
		// Enter-game stores the level as a number, while level-up below stores it and the time as
		// text; assertEquals compares with equals, so the type must match as well.
		assertEquals(1, entered.get("role_level"));
		assertEquals("z3", entered.get("serverno"));

		UnityHost.perform(controller, "MainActivity.setData 3 r7 Hero 2 z3 Zone3 guild 0 0 100 200");
		ParamsContainer levelled = lastData(DataTypes.DATA_ROLE_UPGRADE);
		assertEquals("2", levelled.get("role_level"));
		assertEquals("200", levelled.get("role_upgradetime"));
		// The analytics level-up records role r7 at level 2, followed by -1 and 100.
		assertTrue(DCAgent.calls.contains("levelUp r7 2 -1 100"));

		// A direct call passes its values straight through to the recorder.
		PAnalytics.getInstance().levelUp("r7", 3, 0, 0);
		assertTrue(DCAgent.calls.contains("levelUp r7 3 0 0"));
	}

	@Test
	public void theBackKeyExitsThroughTheChannelAndFinishes() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		UnityHost.perform(controller, "MainActivity.setExitData r7 Hero 2 z3 Zone3 guild 0 0 100 200");

		UnityHost.perform(controller, "back");
		// The looper runs for 100 ms so the exit can complete before the checks.
		UnityHost.settle(100);

		assertTrue(controller.get().isFinishing());
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.class.getName())) {
			// Any one matching entry is enough: an exit JSON with roleId r7 that also mentions 元宝.
			sent |= item.msg.startsWith("exit{") && item.msg.contains("\"roleId\":\"r7\"") && item.msg.contains("元宝");
		}
		assertTrue(sent);
	}

	@Test
	public void roleDataIsHandedToTheChannelWhichKeepsNothing() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		int before = PayTest.datas().size();
		UnityPlayer.takeMessages();

		UnityHost.perform(controller, "MainActivity.setRoleData r7 2 Hero p1 guide");

		// setRoleData must add no new channel record and send no Unity message.
		assertEquals(before, PayTest.datas().size());
		assertTrue(UnityPlayer.takeMessages().isEmpty());
	}

	@Test
	public void persistentDataPathIsTheFilesFolder() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		MainActivity activity = (MainActivity) controller.get();
		assertEquals(activity.getFilesDir().toString(), activity.getPersistentDataPath());
	}
}
