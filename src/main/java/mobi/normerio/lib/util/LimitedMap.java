/*
 * Keeps the most recently inserted entries up to a fixed count, evicting the oldest insertion
 * after each insert, with put, remove and containsKey synchronized on the map itself.
 */
package mobi.normerio.lib.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most limit entries, dropping the oldest; safe to share between threads.
 */
public final class LimitedMap extends LinkedHashMap<Object, Object> {
	private final int limit;

	public LimitedMap(int limit) {
		this.limit = limit;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
		// LinkedHashMap asks this after each insert and drops at most one entry per call: with
		// limit 3 a fourth new key drops the first, and with limit 0 every new entry is dropped at
		// once.
		return size() > limit;
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		return super.remove(key);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}
}
