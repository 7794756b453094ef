/*
 * Runs later against the call's encoder; if the session has no encoder when it runs, the switch is
 * ignored.
 */
package mobi.normerio.lib.session;

/**
 * Switches a call's audio between speaker and earpiece, off the caller's thread.
 */
final class SpeakerModeTask implements Runnable {
	private final CallSession session;
	private final boolean speakerMode;

	SpeakerModeTask(CallSession session, boolean speakerMode) {
		this.session = session;
		this.speakerMode = speakerMode;
	}

	@Override
	public void run() {
		if (session.encoder != null) {
			session.encoder.setSpeakerMode(speakerMode);
		}
	}
}
