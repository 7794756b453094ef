/*
 * Reports silence only when a context is held and its audio manager says the microphone is muted;
 * with no context or no audio service it answers not silent.
 */
package mobi.normerio.lib.session;

import android.content.Context;
import android.media.AudioManager;

import com.zenviro.arcvoice.client.AppContextHolder;

/**
 * Tells a call whether this phone is silent: its microphone is muted.
 */
public final class VoiceDetector {

	public boolean isSilent() {
		Context context = AppContextHolder.INSTANCE.context;
		AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.isMicrophoneMute();
	}
}
