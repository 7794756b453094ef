/*
 * Enum singleton owning a one-thread pool that runs ProxyWorker tasks bound to the shared
 * ProxyConnection. Creating INSTANCE starts the thread and submits the first worker. At most three
 * further workers can wait in the queue, and WorkerRejectionHandler receives any beyond that.
 */
package mobi.normerio.lib.serverproxy;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.net.ProxyConnection;
import mobi.normerio.lib.net.ProxyWorker;

/**
 * Runs the server proxy worker on a single-thread pool.
 *
 */
public enum ServerProxyManager {
	
	INSTANCE;
	
    private ThreadPoolExecutor executor;

    ServerProxyManager() {
      executor = new ThreadPoolExecutor(
          1,
          1,
          1L, // 1 secs
          TimeUnit.SECONDS, // as above
          new ArrayBlockingQueue<Runnable>(3),
          new WorkerRejectionHandler()
          );
      // Starts the single thread now rather than on the first execute.
      executor.prestartCoreThread();
      submitWorker();
    }

    /**
     * Each call adds a new worker, which waits in the queue while one is already running.
     */
    void submitWorker()
    {
      ProxyWorker proxy = new ProxyWorker(ProxyConnection.getInstance());
      executor.execute(proxy);
    }
    
    public void logState()
    {
      synchronized(this) {
        int activeCount = executor.getActiveCount();
        int queueSize = executor.getQueue().size();
        new StringBuilder().append("activeCount=").append(activeCount).
            append(" queueSize=").append(queueSize);
        ProxyConnection.getInstance().reportState();
      }
    }
}
