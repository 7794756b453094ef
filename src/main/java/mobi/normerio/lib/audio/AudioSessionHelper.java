/*
 * begin and end must be paired around a call; end always sets normal mode, whatever mode was
 * active before begin. A null manager is ignored.
 */
package mobi.normerio.lib.audio;

import android.media.AudioManager;

/**
 * Puts the audio system into voice-call mode for the length of a call.
 */
public final class AudioSessionHelper {

	public static void begin(AudioManager audioManager) {
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	public static void end(AudioManager audioManager) {
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
}
