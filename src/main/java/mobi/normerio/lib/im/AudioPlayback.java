/*
 * Plays a file of 38-byte frames on its own thread. start sets the shared callback, halts any
 * other player or recorder through resetAndWait, and launches run. run decodes frames through
 * GsmAudioCodec until the file ends, stop is called or the shared flag drops; it then waits
 * briefly and posts the outcome through CompletionNotifier. Two flags steer it: playing belongs to
 * each instance, and active is shared with AudioRecording.
 */
package mobi.normerio.lib.im;

import android.os.Handler;
import android.os.Looper;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcVoice;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

import mobi.normerio.lib.audio.GsmAudioCodec;

public final class AudioPlayback implements Runnable {

    /**
     * Shared by all players. AudioRecording also clears it through resetAndWait, so starting a
     * recording stops playback.
     */
    private static volatile boolean active = false;
    /**
     * Static, so the latest start call sets the callback for every player.
     */
    static ArcVoice.AudioRecorderHandler callback;

    /**
     * Per instance: stop clears it, and start launches no second thread while it is set.
     */
    private volatile boolean playing = false;
    String filePath;
    private File file;

    public AudioPlayback(String filePath) {
        this.filePath = filePath;
        this.file = new File(filePath);
    }

    /**
     * Clears the shared flag, then sleeps 100 ms so a running loop can see it and exit.
     */
    public static void resetAndWait() {
        active = false;
        // Give a running player or recorder thread time to notice the flag
        try {
            Thread.sleep(100);
        } catch (Exception x) {
        }
    }

    private void notifyCompletion(final boolean okay) {
        // The Handler binds to the main looper, so this can be called from the playback thread.
        new Handler(Looper.getMainLooper()).post(new CompletionNotifier(this, okay));
    }

    public void start(final ArcVoice.AudioRecorderHandler callback) {
        AudioPlayback.callback = callback;
        // If this player is already playing, only the callback is replaced.
        if (!playing) {
            resetAndWait();
            // Set after resetAndWait, so the 100 ms pause lets an older loop see false before the
            // flag is raised again.
            active = true;
            playing = true;
            // Each start creates a new thread that runs this object's run.
            Thread dispatcher = new Thread(this);
            dispatcher.start();
        }
    }

    public int getDuration() {
        int duration = 0;
        try {
            // Each 38-byte frame counts as 20. For example, 3800 bytes gives 100 frames and a
            // result of 2000. Any exception yields 0.
            duration = (int)(((file.length() / 38L)) * 20L);
        } catch (Exception x) {
        }
        return duration;
    }

    public void stop() {
        // Only clears the flag; the loop exits at its next check, and run still posts completion
        // with okay false unless the last frame was already done.
        playing = false;
    }

    @Override
    public void run() {

        // One buffer is reused for every frame read.
        final byte[] frame = new byte[38];
        final GsmAudioCodec codec = new GsmAudioCodec();

        BufferedInputStream buffer = null;
        try {
            buffer = new BufferedInputStream(new FileInputStream(file));

            // Whole frames only. A trailing partial frame of fewer than 38 bytes is never decoded,
            // and a file without a whole frame plays nothing and ends with okay false.
            int remainingFrames = (int) (file.length() / frame.length);
            boolean okay = false;

            // Paired with stopPlayer in finally, which runs on every path.
            codec.startPlayer();
            // The loop exits when stop is called, when another start or a recording clears active,
            // or when every frame is decoded.
            while (playing && active && remainingFrames > 0) {
                try {
                    buffer.read(frame);
                    codec.decodeFrame(frame);
                    // A 3800-byte file gives 100 frames; after the hundredth decode the count
                    // reaches 0 and playback ends with okay true.
                    remainingFrames -= 1;
                    if (remainingFrames <= 0) {
                        okay = true;
                        playing = false;
                    }
                } catch (EOFException e) {
                    // An early end of stream still counts as a successful finish.
                    playing = false;
                    okay = true;
                }
            }

            // Keep waiting up to 20 x 25 ms while the player is still active
            for (int i = 0; i < 20; ++i) {
                // At most 500 ms in total; once active is cleared, the remaining passes return at
                // once.
                if (active)
                    Thread.sleep(25);
            }

            // Completion is posted to the main looper, so the callback runs on the UI thread.
            notifyCompletion(okay);

        } catch (Exception e) {
            if (callback != null) {
                // Reported on the playback thread rather than the main looper, and no completion
                // is posted on this path.
                callback.onAudioPlaybackFailed(filePath, ArcError.RECORDING_PLAYBACK_FAILURE);
            }
        } finally {
            // The player is stopped and the file closed on every path, including failure.
            codec.stopPlayer();
            // Clearing playing here lets a later start of this same player launch a new thread.
            playing = false;
            AudioRecording.closeQuietly(buffer);
        }
    }
}
