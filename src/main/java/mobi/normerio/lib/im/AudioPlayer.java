/*
 * Keeps at most one AudioPlayback in static state: play stops whatever is playing before starting
 * the new path, and stop releases it. Volume is clamped into 0..1 and passed to GsmAudioCodec as
 * its gain.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcVoice;

import java.io.File;

import mobi.normerio.lib.audio.GsmAudioCodec;

public final class AudioPlayer {
    private static AudioPlayback currentPlayback = null;
    private static int playbackLength = 0;

    public static void play(String path, ArcVoice.AudioRecorderHandler handler) {
        // A null path is reported to the handler as INVALID_FILE and nothing already playing is
        // stopped.
        if (path == null) {
            if (handler != null) {
                handler.onAudioPlaybackFailed(path, ArcError.INVALID_FILE);
            }
            return;
        }
        try {
            new File(path);
        } catch (Exception e) {
            if (handler != null) {
                handler.onAudioPlaybackFailed(path, ArcError.INVALID_FILE);
            }
            return;
        }
        // Stopping first keeps two playbacks from running at once.
        stop();
        try {
            currentPlayback = new AudioPlayback(path);
            currentPlayback.start(handler);
            // Integer division truncates before doubling, e.g. a duration of 5500 gives 5 and then
            // 10. Exceptions from starting playback are caught here and not passed to the handler.
            playbackLength = (currentPlayback.getDuration() / 1000) * 2;
            new StringBuilder().append(playbackLength);
        } catch (IllegalArgumentException | IllegalStateException ex) {
        } catch (Exception e2) {
        }
    }

    public static void stop() {
        if (currentPlayback != null) {
            currentPlayback.stop();
        }
        currentPlayback = null;
    }

    public static void setVolume(double volume) {
        // Out-of-range values are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (volume < 0.0d) {
            GsmAudioCodec.setGain(0.0d);
        } else if (volume > 1.0d) {
            GsmAudioCodec.setGain(1.0d);
        } else {
            GsmAudioCodec.setGain(volume);
        }
    }
}
