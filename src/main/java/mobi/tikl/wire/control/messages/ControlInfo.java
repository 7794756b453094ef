/*
 * Copies the count and the listener list out of a ListenerList once, at construction, then returns
 * them unchanged.
 */
package mobi.tikl.wire.control.messages;

import java.util.List;

import mobi.tikl.wire.control.ControlMessages.ListenerList;

/**
 * Who listens in on a call without speaking, from the service's status.
 */
public class ControlInfo {
	private final int listenerCount;
	private final List<String> listeners;

	public ControlInfo(ListenerList list) {
		// The count is kept as reported rather than computed from the list's size, so the two are
		// independent.
		this.listenerCount = list.getCount();
		this.listeners = list.getListenerList();
	}

	public int getListenerCount() {
		return listenerCount;
	}

	public List<String> getListeners() {
		return listeners;
	}
}
