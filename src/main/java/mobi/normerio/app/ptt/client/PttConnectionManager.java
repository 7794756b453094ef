/*
 * Starts a session on a background thread. The static redoing flag allows one attempt at a time.
 * The result code of the session request decides what happens next: start audio and the session,
 * redo the network connection at most once per throttle window, or report failure to the app
 * holder.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.media.AudioManager;

import com.zenviro.arcvoice.client.AppContextHolder;
import mobi.normerio.lib.audio.AudioVolumeManager;
import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.session.SessionRequester;

public final class PttConnectionManager {

	/**
	 * Static, so every manager instance shares it. It is set before the task starts and cleared in
	 * the task's finally block.
	 */
	private static volatile boolean redoing = false;
	/**
	 * Time in milliseconds of the last redoConnection call, shared by all tasks to throttle
	 * repeated redos.
	 */
	private static long lastRedoTime = 0;

	public void connect(String sessionId) {
		// Nothing happens while the session layer is not ready, an attempt is in flight, or a
		// session is already running.
		if (!SessionManager.INSTANCE.isReady()) {
		
		} else if(redoing || SessionManager.INSTANCE.isSessionRunning()) {

		} else {
			// The flag is set before the thread starts, so a connect call arriving during startup
			// finds redoing already true.
			redoing = true;
			new ConnectionTask(sessionId).start();
		}
	}
	
	public void reconnect() {
	    // The reconnect work runs on its own thread, so the caller never waits for it.
	    Thread t = new Thread(new ReconnectTask(this));
	    t.start();    
	}


	final class ConnectionTask extends Thread {

		private String sessionId;

		public ConnectionTask(String sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		public void run() {
			try {
				long nowTime = NetworkManager.getInstance().connectTime;
				final SessionRequester req = new SessionRequester();
				// A null session ID ends the task early; the finally block still clears redoing.
				if(sessionId == null) {
					return;
				}
				int rc = req.requestSession(sessionId);
				if (rc == SessionRequester.ConnectCode.SUCCESS) {
					final AudioManager audioManager = (AudioManager) AppContextHolder.INSTANCE.context.getSystemService(
							Context.AUDIO_SERVICE);
					SessionManager.INSTANCE.setAudioManager(audioManager);
					SessionManager.INSTANCE.startSession(req.getSessionId(), req.getHostAddress(), req.getDestPort(), false,
							false);
				}else if (rc == SessionRequester.ConnectCode.RECONNECT) {
					AudioVolumeManager.getInstance().readMusicVolume();

					long currentTime = System.currentTimeMillis();
					// Whole seconds, by integer division. For example, 2900 ms gives 2, which is
					// not above 2, so the redo is skipped. A redo needs at least 3000 ms since the
					// last one.
					long diff = (currentTime-lastRedoTime)/1000;
					if (diff > 2) {
						lastRedoTime = currentTime;
						NetworkManager.getInstance().redoConnection();
					} else {
						new StringBuilder("Skipped redoing connection. Last redo was only ").append(diff)
								.append(" seconds ago.");
					}


				} else if (rc == SessionRequester.ConnectCode.FAILED) {
					AppContextHolder.INSTANCE.handleConnectionFailure();
				}
			} finally {
				// Cleared in finally, so an early return or an exception never leaves later
				// connect calls blocked.
				redoing = false;
			}
		}
	}
}
