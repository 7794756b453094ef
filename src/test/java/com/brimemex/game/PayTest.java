/*
 * Runs the pay command after entering a server, then checks what the charger received, what the
 * game logged under the PAY tag, and which pay record the channel core kept. The channel's paid
 * answer, the zone id and the last order id are static, so the hooks reset them around each test.
 * The datas helper is shared with RoleDataTest.
 */
package com.brimemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belsanex.cn.ganga.youliang.stub.ChargerImpl;
import com.belsanex.cn.ganga.youliang.stub.ExtendImpl;
import com.hjr.sdkkit.framework.mw.entity.DataTypes;
import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.YLSDKKitPlateformCore;
import com.unity3d.player.UnityHost;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private ActivityController<? extends Activity> controller;

	@Before
	public void start() throws Exception {
		ExtendImpl.zoneId = "";
		// Null here lets a test tell that no order was started.
		ChargerImpl.lastOrderId = null;
		controller = UnityHost.launch();
		// Cleared after launch, so logged sees only this test's PAY entries.
		ShadowLog.clear();
	}

	@After
	public void answerUnpaidAgain() {
		YLSDKKitPlateformCore.answerPaid(false);
	}

	private void enterServer() throws Exception {
		// A setData whose first value is 2 reports entering the game, here for role r1 in zone z1.
		UnityHost.perform(controller, "MainActivity.setData 2 r1 Hero 12 z1 Zone1 guild 100 1 0 0");
	}

	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PAY")) {
			// An exact match, so a message that merely contains the word does not count.
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What the game reported to the channel SDK, as [DataTypes, ParamsContainer] pairs.
	 */
	static List<Object[]> datas() throws Exception {
		Field platform = Class.forName("com.belsanex.cn.ganga.youliang.stub.ActivityStubImpl").getDeclaredField("platform");
		platform.setAccessible(true);
		return ((YLSDKKitPlateformCore) platform.get(null)).Collections.datas;
	}

	@Test
	public void theChannelAnswersUnpaidAndTheGameHearsFailed() throws Exception {
		enterServer();
		UnityHost.perform(controller, "MainActivity.pay 600 元宝 2 info ext");
		UnityHost.settle(200);

		// The command's 600 reaches the charger as 6, together with a 32-character order id.
		assertEquals(6, ChargerImpl.lastAmount);
		assertEquals(32, ChargerImpl.lastOrderId.length());
		assertTrue(logged("failed"));
		assertFalse(logged("Success"));
	}

	@Test
	public void aPaidAnswerReportsThePayAndTheGameHearsSuccess() throws Exception {
		YLSDKKitPlateformCore.answerPaid(true);
		enterServer();
		UnityHost.perform(controller, "MainActivity.pay 600 元宝 2 info ext");
		UnityHost.settle(200);

		assertTrue(logged("Success"));
		// The newest pair is the pay record: type DATA_PAY, amount 6, the charger's order id and
		// the product description info from the command.
		Object[] last = datas().get(datas().size() - 1);
		assertEquals(DataTypes.DATA_PAY, last[0]);
		ParamsContainer pay = (ParamsContainer) last[1];
		assertEquals(6, pay.get("amount"));
		assertEquals(ChargerImpl.lastOrderId, pay.get("ordernumber"));
		assertEquals("info", pay.get("productdesc"));
	}

	@Test
	public void payStopsBeforeEnterServerAndForAnItemWithoutPayPoint() throws Exception {
		UnityHost.perform(controller, "MainActivity.pay 600 元宝 1 info ext");
		UnityHost.settle(200);
		// There has been no enter-server yet, so no order is made.
		assertEquals(null, ChargerImpl.lastOrderId);

		enterServer();
		UnityHost.perform(controller, "MainActivity.pay 600 钻石 1 info ext");
		UnityHost.settle(200);
		assertEquals(null, ChargerImpl.lastOrderId);
		// Item 钻石 with 1 also makes no order, and it stops before logging a failure.
		assertFalse(logged("failed"));
	}
}
