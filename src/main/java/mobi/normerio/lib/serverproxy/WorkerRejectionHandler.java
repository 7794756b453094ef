/*
 * Replaces the executor's default of throwing on rejection: a worker the pool turns away is only
 * logged, with the pool's active thread count, so the submitting code gets no exception.
 */
package mobi.normerio.lib.serverproxy;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import mobi.normerio.lib.log.Logger;

/**
 * A worker the pool cannot take is dropped: the running one keeps the link.
 */
final class WorkerRejectionHandler implements RejectedExecutionHandler {
    private final Logger log = new Logger("WorkerRejectionHandler");

    @Override
    public void rejectedExecution(Runnable worker, ThreadPoolExecutor executor) {
        log.warning("server proxy worker rejected: " + executor.getActiveCount() + " running");
    }
}
