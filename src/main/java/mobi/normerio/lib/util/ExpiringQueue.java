package mobi.normerio.lib.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bounded queue that stamps each element when offered and, on poll, drops elements older than a
 * caller-given age.
 */
public final class ExpiringQueue {
	private final LinkedBlockingQueue<TimedEntry> queue;
	// statistics
	private int timeoutCount;
	private int expiredCount;
	
	public ExpiringQueue(int pCapacity) {
		queue = new LinkedBlockingQueue<TimedEntry>(pCapacity);
	}
	
	/**
	 * Retrieves the next element in the queue. Blocks until the next non-expired element or 
	 * the specified poll timeout has been reached. 
	 * @param pDurationInMSecs maximum age in milliseconds. Elements older than this will be ignored
	 * @param pPollTimeout the maximum time to spend polling for the element
	 * @param pPollTimeUnit the time unit for pPollTimeout (eg MSEC)
	 * @return the Object that is the first non-expired element in the queue, or null if
	 *         timed out. 
	 */
	public Object poll(long pDurationInMSecs, long pPollTimeout, TimeUnit pPollTimeUnit) {
		while (true) {
			try {
				// Each pass waits the full timeout again, so the total wait can exceed
				// pPollTimeout while expired entries keep arriving.
				TimedEntry entry = queue.poll(pPollTimeout, pPollTimeUnit);
				if (entry == null) {
					timeoutCount++;
					return null;
				} else if (entry.isExpired(pDurationInMSecs)) {
					// Expired entries are thrown away and polling goes on.
					expiredCount++;
				} else {
					return entry.value;
				}
			} catch (InterruptedException e) {
				// Kept set, so the caller's loop can see that it was asked to stop.
				Thread.currentThread().interrupt();
				return null;
			}
		} 	
	}
	
	/**
	 * Returns false without blocking when full. The age is measured from this call.
	 */
	public boolean offer(Object pValue) {
		 return queue.offer(new TimedEntry(pValue));
	}
	
	public int size() {
		return queue.size();
	}
	
	final class TimedEntry {
		private final long timestamp;
		private final Object value;
		
		private TimedEntry(Object pValue) {
			value = pValue;
			timestamp = System.currentTimeMillis();
		}
		
		private boolean isExpired(long pDurationInMSecs) {
			// An entry exactly at the limit is still fresh. Only strictly older entries expire.
			return (System.currentTimeMillis() - timestamp) > pDurationInMSecs; 
		}
	}
	
	
	
}
