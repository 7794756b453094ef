/*
 * Runnable that stops the session and then restarts the network link, holding the manager's lock
 * throughout.
 */
package mobi.normerio.app.ptt.client;

import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.session.SessionManager;

/**
 * Ends the current call safely and has the link to the voice service made anew.
 */
final class ReconnectTask implements Runnable {
	private final PttConnectionManager manager;

	ReconnectTask(PttConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The lock keeps other code synchronized on the manager from running between the stop and
		// the reconnect.
		synchronized (manager) {
			SessionManager.INSTANCE.stopSessionSafely();
			NetworkManager.getInstance().redoConnection();
		}
	}
}
