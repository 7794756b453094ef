/*
 * Records from the microphone on its own thread into two files at once: each frame's encoded data
 * goes straight to the primary file, and the microphone data goes through an AudioWriter into the
 * secondary one. startRecording sets the flags and starts a thread that runs run. stopRecording
 * clears the instance flag, so the loop ends after its current frame. The static active flag and
 * latest are shared by all instances, so only the most recently started recorder clears active
 * when it exits. The callback hears of a start, a failure, or a second start.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcVoice;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

import mobi.normerio.lib.audio.AudioChunk;
import mobi.normerio.lib.audio.AudioWriter;
import mobi.normerio.lib.audio.GsmAudioCodec;

public final class AudioRecording implements Runnable {

    /**
     * This flag is separate from AudioPlayback's. The latest recorder's run clears it on exit; an
     * older recorder's does not, so it cannot end a newer recording.
     */
    private static volatile boolean active = false;
    /**
     * The recorder whose start ran last; run compares itself with it before clearing active.
     */
    private static volatile AudioRecording latest;

    /**
     * Volatile because startRecording and stopRecording write it on the caller's thread while run
     * reads it on the recording thread.
     */
    private volatile boolean recording = false;
    private int frameCount = 0;

    private ArcVoice.AudioRecorderHandler callback;
    private String primaryPath;
    private File primaryFile;
    private File secondaryFile;

    public AudioRecording(final String primaryPath,
                          final String secondaryPath,
                          final ArcVoice.AudioRecorderHandler callback) {
        this.primaryPath = primaryPath;
        primaryFile = new File(primaryPath);
        secondaryFile = new File(secondaryPath);
        this.callback = callback;
    }

    /**
     * Reads the level from GsmAudioCodec's static method, not from this recording's codec
     * instance.
     */
    public double getAudioLevel() {
        return GsmAudioCodec.getLevel();
    }

    @Override
    public void run() {
        frameCount = 0;
        final GsmAudioCodec codec = new GsmAudioCodec();
        final AudioWriter secondaryWriter = new AudioWriter();
        BufferedOutputStream primaryStream = null;
        BufferedOutputStream secondaryStream = null;
        try {
            primaryStream = new BufferedOutputStream(new FileOutputStream(primaryFile));
            secondaryStream = new BufferedOutputStream(new FileOutputStream(secondaryFile));

            // Started only after both files are open, and the success callback comes only once it
            // returns, so a failing file or recorder reports a failure and never a start.
            codec.initRecorder();
            if (callback != null) {
                callback.onAudioRecordingStartSuccess(primaryPath);
            }
            // Each frame writes raw data to the primary file and passes the secondary data through
            // AudioWriter. frameCount tracks how many frames were written.
            while (recording && active) {
                final AudioChunk chunk = codec.readFrame();
                primaryStream.write(chunk.encodedFrame);
                secondaryWriter.write(chunk.micFrame, secondaryStream);
                frameCount += 1;
            }
            primaryStream.flush();
            secondaryStream.flush();
            primaryStream.close();
            secondaryStream.close();

        } catch (Exception x) {
            // Any failure here, whether opening a file, starting the recorder or writing a frame,
            // is reported as INVALID_FILE.
            recording = false;
            if (callback != null) {
                callback.onAudioRecordingFailed(primaryPath, ArcError.INVALID_FILE);
            }
        } finally {
            // Runs on success and failure alike. On failure the streams are still open here and
            // closeQuietly closes them; on success, any error from the second close is swallowed.
            codec.stopRecorder();
            recording = false;
            closeQuietly(primaryStream);
            closeQuietly(secondaryStream);
        }
        // Cleared after the streams are closed, on both success and failure.
        if (latest == this) {
            active = false;
        }
    }

    public void startRecording() {
        // A second start while recording only reports AUDIO_MESSAGE_ALREADY_RECORDING and starts
        // no thread.
        if (recording) {
            if (callback != null) {
                callback.onAudioRecordingFailed(primaryPath, ArcError.AUDIO_MESSAGE_ALREADY_RECORDING);
            }
        } else {
            // Stops any playback first, since both share the audio device timing through the sleep
            // in resetAndWait.
            AudioPlayback.resetAndWait();

            // The flags and latest are set before the thread starts, so the loop sees recording
            // and active true on its first check and does not end at once.
            recording = true;
            active = true;
            latest = this;
            final Thread dispatcher = new Thread(this);
            dispatcher.start();
        }
    }

    /**
     * Blocks the caller for about 300 ms. Recording goes on for 200 ms after the call before the
     * flag is cleared.
     */
    public void stopRecording() {
        try {
            Thread.sleep(200);
            recording = false;

            /**
             * Rather than interrupting the recording thread, give it some time to
             * notice the flag and finish the current frame.
             */
            Thread.sleep(100);
        } catch (Exception x) {
        }
    }

    /**
     * Closes a stream that may be null or already closed, ignoring a failure; the player uses it
     * too.
     */
    static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception x) {
            }
        }
    }
}
