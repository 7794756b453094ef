package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standins.LogServer;
import standins.OtherPlayer;
import standins.PptvStatsServer;
import standins.VoiceServer;

/**
 * The start: stands in for the Unity engine and the device. Robolectric hosts the app; this
 * launches MainActivity, grants the manifest's permissions as installing would, then reads the
 * game's calls from standard input, one a line, and makes each as Unity's scripts would, running
 * the main looper after each. UnitySendMessage prints what comes back.
 *
 * Lines: "MainActivity.method args", "DeviceInfoTool.method args", "ArcVoiceTool.method args"
 * (arguments split on spaces, "double quotes" keep spaces); and what the device does:
 * "wait ms", "battery level scale", "wifi rssi" (joins a Wi-Fi network), "back", "pause",
 * "resume", "stop", "restart", "destroy", "crash message" (an uncaught exception on a new
 * thread), and "peer user seconds" (another player sends everyone a voice message). A dialog the
 * app shows is printed, as the player would see it.
 */
public class UnityHost {
	private static final String[][] CLASSES = { { "MainActivity", "com.brimemex.game.MainActivity" },
			{ "DeviceInfoTool", "com.brimemex.game.DeviceInfoTool" },
			{ "ArcVoiceTool", "zenviro.com.arcvoice.tool.ArcVoiceTool" } };

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("host failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void play() throws Exception {
			ActivityController<? extends Activity> controller = launch();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			String line;
			AlertDialog shown = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					perform(controller, line);
				} catch (Exception e) {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					System.out.println("call failed: " + cause);
				}
				settle(300);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != shown && dialog != null) {
					shown = dialog;
					System.out.println("dialog: " + Shadows.shadowOf(dialog).getTitle() + ": "
							+ Shadows.shadowOf(dialog).getMessage());
				}
			}
			settle(1000);
		}
	}

	/**
	 * Starts the stand-in servers, grants what the manifest asks for, then creates, starts and
	 * resumes MainActivity.
	 */
	public static ActivityController<? extends Activity> launch() throws Exception {
		PptvStatsServer.start();
		LogServer.start();
		VoiceServer.start();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		ShadowAudioRecord.setSource(new Microphone());
		// The display settings a device holds: manual brightness at 102 of 255.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(CLASSES[0][1]);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main).setup();
		settle(300);
		return controller;
	}

	/**
	 * The device's microphone: it hears a steady 440 Hz tone, and gives samples no faster than
	 * they are heard.
	 */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private long sample;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, sample++) {
				data[offset + i] = (short) (3000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
			}
			try {
				Thread.sleep(size * 1000L / 8000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	/**
	 * Runs the main looper for about ms milliseconds, so that work other threads post runs too.
	 */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Makes one call or device action.
	 */
	public static void perform(ActivityController<? extends Activity> controller, String line) throws Exception {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String head = words.remove(0);
		if (head.equals("wait")) {
			settle(Long.parseLong(words.get(0)));
		} else if (head.equals("battery")) {
			Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
			battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(words.get(0)));
			battery.putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(words.get(1)));
			controller.get().sendStickyBroadcast(battery);
		} else if (head.equals("wifi")) {
			joinWifi(controller.get(), Integer.parseInt(words.get(0)));
		} else if (head.equals("back")) {
			controller.get().onBackPressed();
		} else if (head.equals("pause")) {
			controller.pause();
		} else if (head.equals("resume")) {
			controller.resume();
		} else if (head.equals("stop")) {
			controller.stop();
		} else if (head.equals("restart")) {
			controller.restart();
		} else if (head.equals("destroy")) {
			controller.destroy();
		} else if (head.equals("peer")) {
			new OtherPlayer(words.get(0)).sendVoice(1, Integer.parseInt(words.get(1)));
		} else if (head.equals("crash")) {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException(String.join(" ", words));
			});
			crashing.start();
			crashing.join();
		} else {
			call(head, words);
		}
	}

	/**
	 * Connects the device to a Wi-Fi network of the given signal strength (dBm).
	 */
	public static void joinWifi(Context context, int rssi) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setRssi(rssi);
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		Shadows.shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
	}

	private static void call(String target, List<String> args) throws Exception {
		int dot = target.indexOf('.');
		String className = null;
		for (String[] known : CLASSES) {
			if (known[0].equals(target.substring(0, dot))) {
				className = known[1];
			}
		}
		if (className == null) {
			throw new IllegalArgumentException("unknown class " + target);
		}
		Class<?> type = Class.forName(className);
		for (Method method : type.getMethods()) {
			if (method.getName().equals(target.substring(dot + 1)) && method.getParameterTypes().length == args.size()) {
				Object[] values = new Object[args.size()];
				Class<?>[] params = method.getParameterTypes();
				for (int i = 0; i < values.length; i++) {
					String arg = args.get(i);
					values[i] = params[i] == int.class ? Integer.valueOf(arg)
							: params[i] == boolean.class ? Boolean.valueOf(arg) : arg;
				}
				Object self = Modifier.isStatic(method.getModifiers()) ? null
						: type.getMethod("getActivity").invoke(null);
				Object answer = method.invoke(self, values);
				if (method.getReturnType() != void.class) {
					System.out.println("returned " + answer);
				}
				return;
			}
		}
		throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
	}
}
