/*
 * Static front for one AudioRecording at a time. startRecording unmutes the microphone and asks
 * UrlPool for two URLs. It then checks that both the buffer and save paths can be opened for
 * writing, stops any running recording and starts a new one. Every failure path tells the stored
 * handler INVALID_FILE with the buffer path. stopRecording clears both the recording and the
 * handler, and durations are estimated from file size alone.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.media.AudioManager;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcVoice;
import com.zenviro.arcvoice.client.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;

public final class AudioRecorder {
    private static AudioRecording currentRecording = null;
    private static ArcVoice.AudioRecorderHandler recordingHandler = null;

    public static void startRecording(String bufferPath, String savePath, ArcVoice.AudioRecorderHandler handler) {
        // The handler is stored before validation so every failure branch below can report through
        // it.
        recordingHandler = handler;
        AudioManager audioManager = (AudioManager) AppContextHolder.INSTANCE.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        // URLs are requested before the paths are checked, so even a rejected call asks the pool
        // for two.
        UrlPool.INSTANCE.requestUrls(2);
        if (bufferPath == null || savePath == null) {
            try {
                if (recordingHandler != null) {
                	recordingHandler.onAudioRecordingFailed(bufferPath, ArcError.INVALID_FILE);
                }
                return;
            } catch (Exception e2) {
                new StringBuilder().append("Exception while recording.. ").append(e2);
                if (recordingHandler != null) {
                	recordingHandler.onAudioRecordingFailed(bufferPath, ArcError.INVALID_FILE);
                }
                return;
            }
        } else {
            try {
                // Opening each path with FileOutputStream creates the file or truncates it to zero
                // bytes. Any failure to open either file goes to the INVALID_FILE report.
                new FileOutputStream(new File(bufferPath)).close();
                new FileOutputStream(new File(savePath)).close();
            } catch (Exception e) {
                try {
                    if (recordingHandler != null) {
                    	recordingHandler.onAudioRecordingFailed(bufferPath, ArcError.INVALID_FILE);
                    }
                    return;
                } catch (Exception e2) {
                    new StringBuilder().append("Exception while recording.. ").append(e2);
                    if (recordingHandler != null) {
                    	recordingHandler.onAudioRecordingFailed(bufferPath, ArcError.INVALID_FILE);
                    }
                    return;
                }
            }
        }
        try {
            // A recording still running is stopped first, so only one records at a time.
            if (currentRecording != null) {
                currentRecording.stopRecording();
            }
            AudioRecording recording = new AudioRecording(bufferPath, savePath, recordingHandler);
            // The new recording becomes current before it starts, so a failing start still leaves
            // it as currentRecording.
            currentRecording = recording;
            recording.startRecording();
        } catch (Exception e3) {
            new StringBuilder().append("Exception while recording.. ").append(e3);
            if (recordingHandler != null) {
            	recordingHandler.onAudioRecordingFailed(bufferPath, ArcError.INVALID_FILE);
            }
        }
    }

    public static void stopRecording() {
        if (currentRecording != null) {
            currentRecording.stopRecording();
        }
        currentRecording = null;
        recordingHandler = null;
    }

    /**
     * Integer division drops partial seconds, e.g. 1999 ms gives 1.
     */
    public static int estimateDurationSeconds(File audioFile) {
        return estimateDurationMillis(audioFile) / 1000;
    }

    private static int estimateDurationMillis(File audioFile) {
        int estimatedMillis = 0;
        try {
            if(audioFile == null){
                // A null file gives -1 ms, which estimateDurationSeconds turns into 0 through
                // integer division.
                estimatedMillis = -1;
            } else {
                // Bytes are divided by 38 before multiplying by 20, e.g. 3800 bytes gives 100 and
                // then 2000 ms; anything under 38 bytes gives 0.
                estimatedMillis = (int) ((audioFile.length() / 38) * 20);
            }
        } catch (Exception e) {
        }
        return estimatedMillis;
    }
    
    public static double getCurrentRecordingVolume() {
    	// Reports 0 when nothing is recording.
    	return (currentRecording != null) ? currentRecording.getAudioLevel() : 0;
    }
}
