/*
 * Crash hook that chains with any earlier default handler. init must run before any crash is
 * captured, and each crash is written through PLogUpLoad before the earlier handler sees it.
 */
package com.belsanex.cn.ganga.log;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Collects crash logs: installed as the default uncaught-exception handler, it saves the device
 * details and the stack trace of each crash through PLogUpLoad, then hands the crash on to the
 * handler that was there before.
 */
public class PLogCollection implements Thread.UncaughtExceptionHandler {
	/**
	 * Eager singleton, so every init call reuses one handler and the previous handler it saved.
	 */
	private static final PLogCollection instance = new PLogCollection();
	private Context context;
	private Thread.UncaughtExceptionHandler previousHandler;

	public static PLogCollection getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this handler is already installed keeps previousHandler from pointing at
		// this object, which would make uncaughtException call itself without end.
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// The fields are joined with newlines as time=..., model=..., sdk=... and thread=..., and
		// this text becomes the device part of the saved log.
		String device = "time=" + System.currentTimeMillis() + "\nmodel=" + Build.MODEL + "\nsdk="
				+ Build.VERSION.SDK_INT + "\nthread=" + thread.getName();
		PLogUpLoad.getInstance(context).saveLog(device, trace.toString());
		// With no earlier handler, the crash stops here once it has been saved.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
