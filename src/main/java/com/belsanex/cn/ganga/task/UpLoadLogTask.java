/*
 * Runnable that drains the folder SaveLogTask fills, with one HTTP POST per file; a file is
 * deleted only after a 200 answer, so failed uploads stay on disk for the next run.
 */
package com.belsanex.cn.ganga.task;

import android.content.Context;

import com.belsanex.cn.ganga.log.PLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts each saved log to the log endpoint, the system property "plog.upload.url", and deletes
 * the logs that it took (HTTP 200).
 */
public class UpLoadLogTask implements Runnable {
	private final Context context;

	public UpLoadLogTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		File[] logs = SaveLogTask.logDir(context).listFiles();
		// listFiles gives null when the folder does not exist yet, which means nothing was saved.
		if (logs == null) {
			return;
		}
		String endpoint = System.getProperty("plog.upload.url", "http://log.example/plog/upload");
		for (File log : logs) {
			// The try sits inside the loop, so one failed upload does not stop the others.
			try {
				if (post(endpoint + "?name=" + log.getName(), log) == HttpURLConnection.HTTP_OK) {
					log.delete();
				}
			} catch (IOException e) {
				PLogger.e("log upload failed: " + e);
			}
		}
	}

	private static int post(String url, File log) throws IOException {
		// The body must be written and closed before getResponseCode, which completes the request
		// and waits for the status.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setConnectTimeout(10000);
		connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		InputStream in = new FileInputStream(log);
		OutputStream out = connection.getOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of file, which ends the loop; the file bytes are sent as they
			// were saved, as UTF-8 text.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		int code = connection.getResponseCode();
		connection.disconnect();
		return code;
	}
}
