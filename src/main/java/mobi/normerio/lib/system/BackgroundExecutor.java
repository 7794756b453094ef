/*
 * Shares one cached thread pool across the SDK. It makes a thread when none is idle and reuses
 * idle ones; all are named arc-background and are daemons, so they do not keep the process alive.
 */
package mobi.normerio.lib.system;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's transfers off the caller's thread, on daemon threads.
 */
public final class BackgroundExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "arc-background");
		thread.setDaemon(true);
		return thread;
	});

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
