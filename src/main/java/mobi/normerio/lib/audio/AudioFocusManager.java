/*
 * Holds audio focus for the app as a singleton listener. requestFocus saves its arguments so that
 * a later focus loss during an active session, or while the speaker is in use, can request focus
 * again with the same values. Media buttons are registered only when focus is granted, and are
 * removed when focus is abandoned.
 */
package mobi.normerio.lib.audio;

import android.media.AudioManager;

import mobi.normerio.lib.session.SessionManager;

public enum AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

	INSTANCE;

	private AudioManager audioManager = null;
	private int focusDuration = 0;

	/**
	 * The saved values are what onAudioFocusChange re-requests with and what abandonFocus
	 * releases.
	 */
	private static void storeFocusParams(AudioManager audioManager, int focusDuration) {
		INSTANCE.audioManager = audioManager;
		INSTANCE.focusDuration = focusDuration;
	}

	public static void requestFocus(AudioManager audioManager, int focusDuration) {
		if(audioManager == null) return;
		storeFocusParams(audioManager,focusDuration);
		// The saved value goes in as the stream-type argument, with AUDIOFOCUS_GAIN as the
		// duration hint.
		int rc = audioManager.requestAudioFocus(INSTANCE, focusDuration,
				AudioManager.AUDIOFOCUS_GAIN);

		if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == rc) {
			HeadsetControlReceiver.registerMediaButtons(audioManager);
		}
	}

	public static void abandonFocus() {
		if(INSTANCE.audioManager != null) {
			INSTANCE.audioManager.abandonAudioFocus(INSTANCE);
			HeadsetControlReceiver.unregisterMediaButtons(INSTANCE.audioManager);
			// Clearing the manager turns later focus callbacks and repeat abandon calls into
			// no-ops.
			INSTANCE.audioManager = null;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if(audioManager == null) return;
		// regain focus when it is lost while a session is active
		if(SessionManager.INSTANCE.isSessionRunning() || SessionManager.INSTANCE.isUseSpeaker()) {
			// Any kind of loss, transient or permanent, triggers an immediate re-request with the
			// saved values.
			if (AudioManager.AUDIOFOCUS_LOSS == focusChange ||
					AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange ||
					AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange) {
				requestFocus(audioManager,focusDuration);
			}
		}
	}
}
