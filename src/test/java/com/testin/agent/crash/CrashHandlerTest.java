/*
 * Exercises the crash handler against the crash server in three cases. An uncaught crash is
 * reported and then passed on. Reports are saved when offline or refused and resent with the next
 * report. A caught exception is sent only once. The handler is a process-wide singleton, so each
 * test points it at the application and clears its reported flags, and saved reports are counted
 * as files in the crash storage folder.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brimemex.game.Await;
import com.testin.agent.util.CrashStorage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import standins.CrashServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private Application app;
	private CrashHandler handler;

	@Before
	public void start() throws Exception {
		CrashServer.start();
		// Drains reports, so earlier tests' reports are not counted.
		CrashServer.takeReports();
		app = RuntimeEnvironment.getApplication();
		handler = CrashHandler.getInstance(app);
		// The handler is one for the process: each test starts it afresh.
		handler.context = app;
		handler.crashReported = false;
		handler.exceptionReported = false;
	}

	@After
	public void takeAgain() {
		CrashServer.refuse(false);
	}

	private void network(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives a connected Wi-Fi network when asked, otherwise no active network at all.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private int saved() {
		String[] files = CrashStorage.dir(app).list();
		// The folder may not exist yet, and then list gives null, which counts as zero.
		return files == null ? 0 : files.length;
	}

	@Test
	public void anUncaughtCrashIsReportedThenHandedToThePreviousHandler() throws Exception {
		// A one-slot array lets the lambda record the exception it receives.
		Throwable[] handedOn = { null };
		// The runner's own default handler is restored in finally, whatever happens in the test.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			// Built afresh so that it keeps the handler set just above.
			java.lang.reflect.Field instance = CrashHandler.class.getDeclaredField("instance");
			instance.setAccessible(true);
			// Clearing the private static instance makes getInstance build a new handler.
			instance.set(null, null);
			Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(app));
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("engine stalled");
			});
			crashing.start();
			// Join returns only after the uncaught handler has run on the dying thread, and the
			// reports are read straight after it.
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}

		List<String> reports = CrashServer.takeReports();
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).startsWith("submore [{\"type\":\"submit\""));
		assertTrue(reports.get(0).contains("engine stalled"));
		// The recorder installed first received the same exception, so the crash was handed on.
		assertEquals("engine stalled", handedOn[0].getMessage());
	}

	@Test
	public void offlineOrRefusedReportsAreSavedAndGoWithTheNextReport() throws Exception {
		network(false);
		// Offline, the report is saved as one file and nothing is sent.
		handler.reportCrashAndWait(1, "first crash trace", "offline");
		assertEquals(1, saved());
		assertTrue(CrashServer.takeReports().isEmpty());

		network(true);
		CrashServer.refuse(true);
		// The flag is cleared again before each further report, as the before-hook does.
		handler.crashReported = false;
		handler.reportCrashAndWait(1, "second crash trace", "refused");
		assertEquals(2, saved());

		CrashServer.refuse(false);
		handler.crashReported = false;
		handler.reportCrashAndWait(1, "third crash trace", "sent");
		// Files go from 1 to 2 to 0: the sent report carries both saved traces as resubmit
		// entries, and the folder is emptied.
		assertEquals(0, saved());
		String report = CrashServer.takeReports().get(0);
		assertTrue(report.contains("third crash trace") && report.contains("\"type\":\"resubmit\"")
				&& report.contains("first crash trace") && report.contains("second crash trace"));
	}

	@Test
	public void anExceptionIsReportedOnce() throws Exception {
		handler.reportCrashAsync(1, "caught trace", "caught");
		// The asynchronous send is awaited through its flag before the second call.
		Await.until(() -> handler.exceptionReported, 5000);
		handler.reportCrashAsync(1, "caught again", "caught");
		// Gives a second send time to arrive, so its absence below shows it was not sent.
		Thread.sleep(300);

		List<String> reports = CrashServer.takeReports();
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("\"type\":\"exception\"") && reports.get(0).contains("caught trace"));
	}
}
