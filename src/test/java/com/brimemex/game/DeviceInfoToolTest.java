/*
 * Calls the device-info tool through the launched activity and checks each answer, which comes
 * back as a single Unity message naming the value. Battery, network and Wi-Fi signal are set up
 * through performed commands or Robolectric shadows. The alert and brightness checks read the
 * shown dialog, the system settings and the window.
 */
package com.brimemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoToolTest {
	private ActivityController<? extends Activity> controller;

	@Before
	public void start() throws Exception {
		controller = UnityHost.launch();
		UnityPlayer.takeMessages();
	}

	/**
	 * Expects exactly one message after the call, so any stray message fails; the before-hook
	 * drained the launch's messages first.
	 */
	private void assertAnswers(String call, String answer) throws Exception {
		UnityHost.perform(controller, call);
		UnityHost.settle(50);
		assertEquals(Arrays.asList("PlatformListener PlatformCallback DeviceInfo:" + answer), UnityPlayer.takeMessages());
	}

	@Test
	public void batteryLevelIsInPercentOrMinusOneWithoutScale() throws Exception {
		UnityHost.perform(controller, "battery 45 50");
		// A level of 45 on a scale of 50 answers 90, that is 45 * 100 / 50, while a scale of 0
		// answers -1.
		assertAnswers("DeviceInfoTool.GetBatteryLevel", "BatteryLevel=90");
		UnityHost.perform(controller, "battery 45 0");
		assertAnswers("DeviceInfoTool.GetBatteryLevel", "BatteryLevel=-1");
	}

	@Test
	public void networkIsNoneMobileOrWifiWithItsLevel() throws Exception {
		Shadows.shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertAnswers("DeviceInfoTool.GetNetWorkInfo", "NetWorkInfo=0");
		UnityHost.perform(controller, "wifi -80");
		assertAnswers("DeviceInfoTool.GetNetWorkInfo", "NetWorkInfo=1");
		// The expected level is the platform's mapping of an RSSI of -80 onto 100 levels, so the
		// tool's value must match that mapping.
		assertAnswers("DeviceInfoTool.GetWifiLevel", "WifiLevel=" + WifiManager.calculateSignalLevel(-80, 100));
	}

	@Test
	public void alertShowsTheMessage() throws Exception {
		UnityHost.perform(controller, "DeviceInfoTool.ShowAndroidAlert \"update ready\"");
		UnityHost.settle(50);
		assertEquals("update ready", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void brightnessTurnsAutomaticOffAndSetsTheWindow() throws Exception {
		assertEquals(102, DeviceInfoTool.getBrightness());
		DeviceInfoTool.startAutoBrightness();
		assertTrue(DeviceInfoTool.isAutoBrightness());

		DeviceInfoTool.changeBrightness(255);
		// The looper runs before the checks, so posted work can apply the change.
		UnityHost.settle(50);

		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(controller.get().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		// 255 on the 0 to 255 settings scale becomes a window brightness of 1.0, that is 255 /
		// 255.
		assertEquals(1.0f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
