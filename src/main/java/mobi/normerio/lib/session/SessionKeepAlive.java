/*
 * Sends keep-alive status for one session through its own SessionControlClient. start arms the
 * instance and sends five reports. tick re-arms every tenth call, and the first tick on an unarmed
 * instance sends an alive report. sendIfFresh reports alive only within 2000 ms of the last
 * arming. I/O failures are dropped without retry.
 */
package mobi.normerio.lib.session;

import java.io.IOException;

import mobi.normerio.lib.net.SessionControlClient;

public final class SessionKeepAlive {
  final private int sessionId;
  private int remaining;
  private long lastTime;
  private boolean active = false;
  private SessionControlClient connection = new SessionControlClient();
  
  public SessionKeepAlive(int sessionId) {
    this.sessionId = sessionId;
  }
  
  private void activate() {
    active=true;
    remaining = 10;
    lastTime = System.currentTimeMillis();
  }
  
  public void sendIfFresh() {
    // Example: armed at t=0, a call at 1500 ms sends true and one at 2500 ms sends false.
    sendStatus (active && (lastTime + 2000) > System.currentTimeMillis());
  }
  
  /**
   * After arming, remaining is 10, and ten ticks bring it to 0 and re-arm it, refreshing lastTime
   * without sending anything.
   */
  void tick() {
    if (active) {
      remaining--;
      if (remaining <= 0) {
        activate();
      }
    } else {
      sendStatus(true);
      activate();
    }
  }
 
  void sendStatus(boolean isAlive) {
    try {
      connection.sendKeepAlive (sessionId, isAlive);
    } catch (IOException ex) {
      // The failure is dropped, so the caller never learns the report was lost.
      return;
    }
  }
  
  /** Send initial message, which reports the session alive. */
  void start() {
    activate();
    // Each send follows arming at once, so it reports alive unless 2000 ms pass inside the loop.
    for (int i=0; i < 5; i++) {
      sendIfFresh();
    }
  }
  
  /** Send ending message. */
  void stop() {
    // Sent three times, and if one throws, the rest are skipped.
    try {
      connection.sendEndSession (sessionId);
      connection.sendEndSession (sessionId);
      connection.sendEndSession (sessionId);
    } catch (IOException ex) {
      return;
    }
  }

}
