/*
 * Singleton controlling the one call session. startSession saves the audio settings, sets mode and
 * routing, takes audio focus and runs a CallSession on a new single-thread executor. endSession
 * stops that worker, waits up to two seconds, and restores the saved speakerphone, mode and ringer
 * mode. setAudioManager must be called before startSession, which uses the manager without a null
 * check. A session counts as running only while its CallSession reports running.
 */
package mobi.normerio.lib.session;

import android.media.AudioManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.audio.AudioFocusManager;
import mobi.normerio.lib.audio.AudioSessionHelper;
import mobi.normerio.lib.audio.AudioVolumeManager;
import mobi.normerio.lib.audio.HeadsetControlReceiver;
import mobi.tikl.wire.control.messages.ControlInfo;
import com.zenviro.arcvoice.client.AppContextHolder;

public enum SessionManager {
  
  INSTANCE;
  
  private ExecutorService workerExecutor;
  private CallSession worker;
  /**
   * Starts at 0, and endSession sets it to -1, meaning no session.
   */
  private int currentSessionId;
  private volatile int savedVolume;

  private int savedRingerMode;
  private boolean savedSpeakerphone;
  private int savedMode; 

  volatile private AudioManager audioManager = null;

  private boolean ready = false;

  volatile private boolean useSpeaker = false;

  private SessionManager(){
    
  }
  
  /**
   * Music stream on API 11 and later, ring stream before that.
   */
  public static int getStreamType() {
    return (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) ?
        AudioManager.STREAM_MUSIC : //Multi media device
        AudioManager.STREAM_RING; 
  }
  
  /**
   * Must run before resetAudioMode and applyRouting change anything, so that the restored values
   * are the pre-session ones.
   */
  private void saveAudioState() {
    savedMode = audioManager.getMode();
    savedRingerMode = audioManager.getRingerMode();
    savedSpeakerphone = audioManager.isSpeakerphoneOn();
    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }
  
  private void restoreAudioState() {
    audioManager.setSpeakerphoneOn(savedSpeakerphone);
    audioManager.setMode(savedMode);
    audioManager.setRingerMode(savedRingerMode);
  }
  
  private void resetAudioMode() {
    if(audioManager != null) {
      audioManager.setMode(AudioManager.MODE_NORMAL);
      audioManager.setMode(getStreamType());
    }
  }
  
  /**
   * Forces speakerphone off, then reads the real state back, so the worker follows the device
   * rather than the caller's flag.
   */
  private void applyRouting() {
    if (audioManager != null) {
      audioManager.setSpeakerphoneOn(false);
      reapplyVolume();
      // Local variable shadowing the field, so the field keeps the caller's request.
      boolean useSpeaker = audioManager.isSpeakerphoneOn();
      if (worker != null) {
        worker.setSpeakerMode(useSpeaker);
      }
    }
  }
  
  public void startSession(int sessionId, String destinationHost, int destinationPort, boolean useSpeaker, boolean isIncoming) { 
    // A request made while a session runs is dropped, with nothing changed and nothing returned to
    // the caller.
    if (isSessionRunning()) {
      new StringBuilder().append("in session ").append(currentSessionId).
        append(", rejecting session ").append(sessionId);
    } else {
      // store current audio state, so we can revert to it afterwards.
      saveAudioState();
      this.useSpeaker = useSpeaker;
      // The current volume is read only when the speaker is not requested.
      if (!this.useSpeaker) {
        AudioVolumeManager.getInstance().readCurrentVolume();
      }
  
      currentSessionId = sessionId;

      resetAudioMode();
      applyRouting();  

      AudioFocusManager.requestFocus(audioManager, getStreamType());
      audioManager.setMicrophoneMute(false);

      worker = new CallSession(sessionId, destinationHost, destinationPort, this.useSpeaker, isIncoming);
      // A worker that ended on its own leaves its executor; its thread is let go here.
      if (workerExecutor != null) {
        workerExecutor.shutdown();
      }
      workerExecutor = Executors.newSingleThreadExecutor();
      workerExecutor.execute(worker);
      AppContextHolder.INSTANCE.onSessionStarted();
      new StringBuilder().append("started session ").append(currentSessionId).
          append(" at ").append(destinationHost).append(":").append(destinationPort);

      AudioSessionHelper.begin(audioManager);
    }
  }

  public void endSession(int sessionId) 
  {
    // Reached after an earlier end, and the listener is still told the session ended so both sides
    // agree.
    if (currentSessionId == -1) {
        //spuriously called - ignore.
        AppContextHolder.INSTANCE.onSessionEnded();
        return;
    }
    
    // An end for a different session is ignored, but the listener still gets onSessionEnded.
    if (currentSessionId != sessionId) {
      new StringBuilder().append("Ignored EndSession for sessionId ").append(sessionId).
          append(" while in session ").append(currentSessionId);
      AppContextHolder.INSTANCE.onSessionEnded();
      return;
    }

    AudioSessionHelper.end(this.audioManager);
    AudioFocusManager.abandonFocus();
    HeadsetControlReceiver.unregisterMediaButtons(audioManager);    
    // Cleared before stopping the worker, so endCurrentSession and isSessionRunning see no session
    // from here on.
    currentSessionId = -1;
    if (worker != null) {
      worker.stop();
      workerExecutor.shutdown();
      try {
        // Carries on after two seconds even if the worker has not finished.
        workerExecutor.awaitTermination (2, TimeUnit.SECONDS);
      } catch (InterruptedException ex) {
        // Ignore.
      }
    }
    worker = null;
    AppContextHolder.INSTANCE.onSessionEnded();
    // Runs after worker is null, so no speaker mode is pushed to a stopped worker.
    applyRouting();
    audioManager.setMode(AudioManager.MODE_NORMAL);
    audioManager.setMicrophoneMute(false);

    // Comes last so the saved settings override the MODE_NORMAL set just above.
    restoreAudioState();
  }
  
  public void dispatchSessionList(List sessions, ControlInfo controlInfo) {

    synchronized(this) {
      AppContextHolder.INSTANCE.updateSessions(sessions, controlInfo);
    }
  }

  public void setAudioManager(AudioManager audioManager) {
    this.audioManager = audioManager;
  }
  
  //ending current VoIP session.
  public void endCurrentSession() {
    // A session whose worker already stopped is not ended here, and currentSessionId keeps its
    // value.
    if (isSessionRunning()) {
      endSession(currentSessionId);
    } else {
      AppContextHolder.INSTANCE.onSessionEnded();
    }
  }
  
  public boolean isReady() {
    return ready;
  }

  public boolean isSessionRunning() {
    return (worker != null) && (worker.isRunning());
  }  
  
  public boolean isUseSpeaker() {
    return useSpeaker;
  }
  
  /**
   * The static flag changes only once an audio manager has been set, and the same holds for the
   * mute and speaker-flag methods below.
   */
  public void enableSpeakerFlag() {
    if (audioManager != null) {
      CallSession.ignoreIncoming = true;
    }
  }

  public void disableSpeakerFlag() {
    if (audioManager != null) {
      CallSession.ignoreIncoming = false;
    }
  }

  public void reapplyVolume() {
    if (audioManager != null) {
      int cv = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cv, 0);  
    }
  }
  
  public void muteMicrophone() {
    if (audioManager != null) {
      audioManager.setMicrophoneMute(true);
      CallSession.sendPaused=true;
    }    
  }
  
  public void unmuteMicrophone() {
    if (audioManager != null) {
      audioManager.setMicrophoneMute(false);
      CallSession.sendPaused = false;
    }
  }
  
  public void stopSessionSafely() {
    synchronized(this) {
      // The speaker choice is recorded before the session ends and the volume lock is released.
      com.zenviro.arcvoice.utils.SpeakerSettings.INSTANCE.setSpeakerOn(SessionManager.INSTANCE.isUseSpeaker());
      AudioVolumeManager.getInstance().releaseLock();
      SessionManager.INSTANCE.endCurrentSession();
    }    
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

}
