/*
 * Tests the analytics SDK end to end against a local stats server. Init stores the app settings
 * and a device record, events go into a database, and an alarm uploads the stored rows and deletes
 * those it sent. The interval the server answers decides upload behaviour, including an unset
 * value that stops uploads. Databases, preferences and the alarm scheduler are shared by the whole
 * process, so the hooks clear stored rows and server records before each test and restore the
 * server's interval, availability and hold latch after it.
 */
package com.tortatix.dfga.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.brimemex.game.Await;
import com.tortatix.dfga.sdk.config.SdkConfig;
import com.tortatix.dfga.sdk.db.DeviceDBManager;
import com.tortatix.dfga.sdk.db.EventDBManager;
import com.tortatix.dfga.sdk.dfga.DfgaApi;
import com.tortatix.dfga.sdk.dfga.DfgaSdkWrapper;
import com.tortatix.dfga.sdk.prefs.AlarmScheduler;
import com.tortatix.dfga.sdk.prefs.AppPreferences;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import standins.DfgaStatsServer;

@RunWith(RobolectricTestRunner.class)
public class DfgaTest {
	private final DfgaApi dfga = new DfgaSdkWrapper();
	private Application app;

	@Before
	public void start() throws Exception {
		DfgaStatsServer.start();
		app = RuntimeEnvironment.getApplication();
		// Granted by default so init can read phone state; one test revokes it.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A start leaves what an earlier one stored in the process's databases.
		DeviceDBManager.getInstance(app).deleteUploadedDevices();
		EventDBManager.getInstance(app).deleteUploadedEvents();
		DfgaStatsServer.devices.clear();
		DfgaStatsServer.events.clear();
	}

	@After
	public void serverAsBefore() {
		DfgaStatsServer.answerInterval(60);
		DfgaStatsServer.down(false);
		DfgaStatsServer.holdEvents = null;
	}

	private int storedDevices() {
		// Counts device rows not yet uploaded; storedEvents does the same for event rows.
		return DeviceDBManager.getInstance(app).getUnUploadDevices().size();
	}

	private int storedEvents() {
		return EventDBManager.getInstance(app).getUnUploadEvents().size();
	}

	/**
	 * Fires the alarm AlarmScheduler set, through the AlarmManager it keeps from its first use.
	 */
	private void fireAlarm() throws Exception {
		// The field is private, so reflection reads it from the scheduler singleton.
		Field kept = AlarmScheduler.class.getDeclaredField("alarmManager");
		kept.setAccessible(true);
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) kept.get(AlarmScheduler.getInstance()));
		// Fires only the next scheduled alarm; nothing in the test runs it on a timer.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void initStoresSettingsReportsTheDeviceOnceAndKeepsTheServersInterval() {
		DfgaStatsServer.answerInterval(300);
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		// Init writes in the background, so the test waits until one device row, version 1.2.0 and
		// the server's 300 are all stored; the interval preference reads 0 while it is missing.
		Await.until(() -> storedDevices() == 1 && AppPreferences.getAppVersion(app).equals("1.2.0")
				&& app.getSharedPreferences("preference_app_info", 0).getInt("preference_interval_time", 0) == 300, 5000);
		assertEquals(1001, AppPreferences.getAppId(app));
		assertEquals(32, AppPreferences.getUniqueId(app).length());

		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		Await.until(() -> app.getSharedPreferences("preference_app_info", 0).getInt("preference_interval_time", 0) == 300, 5000);
		// Repeating init for an unchanged device adds no second device row.
		assertEquals(1, storedDevices());

		// A changed release makes the next init store a second device row.
		ShadowBuild.setVersionRelease("99");
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		Await.until(() -> storedDevices() == 2, 5000);
	}

	@Test
	public void withoutThePhoneStateGrantInitStillBuildsTheUniqueId() {
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		// It is read right after init with no wait, so init builds the unique id before returning,
		// even without phone state.
		assertEquals(32, AppPreferences.getUniqueId(app).length());
	}

	@Test
	public void theUnsetIntervalStopsUploadsAndClearsWhatWasStored() {
		// unsetCode as the interval answer stops uploads and empties the stored devices.
		DfgaStatsServer.answerInterval(SdkConfig.unsetCode);
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		Await.until(() -> AppPreferences.isUploadStopped(app), 5000);
		Await.until(() -> storedDevices() == 0, 5000);

		dfga.uploadEvent(app, "level_up", new HashMap<String, String>());
		// While uploads are stopped, a new event is not stored at all.
		assertEquals(0, storedEvents());
		DfgaStatsServer.answerInterval(60);
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		// A normal interval answer on the next init lifts the stop.
		Await.until(() -> !AppPreferences.isUploadStopped(app), 5000);
	}

	@Test
	public void theAlarmUploadsWhatIsStoredAndDeletesIt() throws Exception {
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "7");
		dfga.uploadEvent(app, "level_up", params);
		// One device row from init and one event row wait for the alarm.
		Await.until(() -> storedDevices() == 1 && storedEvents() == 1, 5000);

		fireAlarm();

		Await.until(() -> storedDevices() == 0 && storedEvents() == 0, 5000);
		assertEquals("level_up", DfgaStatsServer.events.get(0).get("k"));
		// The server receives the event key under k and its parameters as a JSON object under
		// hint.
		assertEquals("{\"level\":\"7\"}", DfgaStatsServer.events.get(0).get("hint"));
		assertEquals(1, DfgaStatsServer.devices.size());
	}

	@Test
	public void anEventSavedDuringTheUploadStaysForTheNext() throws Exception {
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		dfga.uploadEvent(app, "login", new HashMap<String, String>());
		Await.until(() -> storedEvents() == 1, 5000);
		CountDownLatch hold = new CountDownLatch(1);
		// With the latch set, the upload stays pending until countDown, which lets an event be
		// saved mid-upload.
		DfgaStatsServer.holdEvents = hold;

		fireAlarm();
		Await.until(() -> DfgaStatsServer.events.size() == 1, 5000);
		dfga.uploadEvent(app, "logout", new HashMap<String, String>());
		Await.until(() -> storedEvents() == 2, 5000);
		hold.countDown();
		// The alarm-started flag turning false marks the end of the run; the default of true keeps
		// a missing key from counting.
		Await.until(() -> !app.getSharedPreferences("preference_app_info", 0).getBoolean("preference_is_alarm_started", true), 5000);

		// Of the two stored rows only the login that was sent is deleted, leaving logout.
		assertEquals(1, storedEvents());
		assertEquals("logout", EventDBManager.getInstance(app).getUnUploadEvents().get(0).getEventKey());
	}

	@Test
	public void withTheServerDownTheAlarmKeepsThemForTheNext() throws Exception {
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		dfga.uploadEvent(app, "login", new HashMap<String, String>());
		Await.until(() -> storedEvents() == 1, 5000);
		// With the server down the upload fails, so the stored event stays.
		DfgaStatsServer.down(true);

		fireAlarm();
		Await.until(() -> !app.getSharedPreferences("preference_app_info", 0).getBoolean("preference_is_alarm_started", true), 5000);
		assertEquals(1, storedEvents());

		DfgaStatsServer.down(false);
		dfga.uploadEvent(app, "logout", new HashMap<String, String>());
		fireAlarm();
		Await.until(() -> storedEvents() == 0, 5000);
		// The next fire sends both the kept login and the new logout.
		assertEquals(2, DfgaStatsServer.events.size());
	}

	@Test
	public void debugModeShowsTheSdksInformation() {
		dfga.setDebugMode(true);
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		// With debug on, the HTTP layer logs under AndroidHttpConnection.
		Await.until(() -> !ShadowLog.getLogsForTag("AndroidHttpConnection").isEmpty(), 5000);
		dfga.setDebugMode(false);
		ShadowLog.clear();
		dfga.initAppInfo(app, 1001, 9, "1.2.0", 30);
		// Waiting for the default answer of 60 shows the init request finished before the check
		// that nothing was logged.
		Await.until(() -> app.getSharedPreferences("preference_app_info", 0).getInt("preference_interval_time", 0) == 60, 5000);
		assertTrue(ShadowLog.getLogsForTag("AndroidHttpConnection").isEmpty());
		assertFalse(AppPreferences.isUploadStopped(app));
	}
}
