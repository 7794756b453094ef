/*
 * Follows a crash log from saving through upload to removal. A crash command writes a file into
 * the log folder, and a pause and resume start the upload. The file must be gone once the log
 * server has received it.
 */
package com.brimemex.game;

import android.app.Activity;
import android.content.Context;

import com.belsanex.cn.ganga.log.PLogUpLoad;
import com.belsanex.cn.ganga.task.SaveLogTask;
import com.unity3d.player.UnityHost;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standins.LogServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

	@Test
	public void aCrashLogIsSavedThenUploadedAfterResumeAndRemoved() throws Exception {
		ActivityController<? extends Activity> controller = UnityHost.launch();
		LogServer.takeLogs();
		// PLogUpLoad keeps the first context it was given, in this process an earlier test's.
		Field first = PLogUpLoad.class.getDeclaredField("mContext");
		first.setAccessible(true);
		// The folder is derived from that kept context, so the test watches the same folder the
		// uploader reads.
		File dir = SaveLogTask.logDir((Context) first.get(PLogUpLoad.getInstance(controller.get())));

		UnityHost.perform(controller, "crash kaboom in the render thread");
		// Waits up to three seconds for the crash command to leave at least one file in the
		// folder.
		Await.until(() -> dir.list() != null && dir.list().length > 0, 3000);
		UnityHost.perform(controller, "pause");
		UnityHost.perform(controller, "resume");

		// Allows up to nine seconds for the server to receive a log with the crash text, then two
		// more for the file to be deleted.
		Await.until(() -> LogServer.takeLogs().stream().anyMatch(log -> log.contains("kaboom in the render thread")), 9000);
		Await.until(() -> dir.list().length == 0, 2000);
	}
}
