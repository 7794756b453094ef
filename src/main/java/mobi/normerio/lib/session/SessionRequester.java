/*
 * Asks for a call session with a peer through a blocking SessionResponseWaiter, sending the local
 * user id from AppContextHolder. A successful reply's session id, host and port are kept for the
 * getters. After a failure or no reply, the getters still return the last successful values, or 0
 * and null if none succeeded.
 */
package mobi.normerio.lib.session;

import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.app.ptt.client.SessionResponseWaiter;
import mobi.tikl.wire.control.messages.SessionResponse;
import com.zenviro.arcvoice.client.AppContextHolder;

public final class SessionRequester
{
    /** What requestSession answers. */
    public static final class ConnectCode
    {
        /**
         * requestSession returns these values as the literals 1, 2 and 3, so they must stay in
         * step.
         */
        public static final int SUCCESS = 1;
        public static final int FAILED = 2;
        public static final int RECONNECT = 3;
    }

    private int destPort;
    private int sessionId;
    private String hostAddress;

    /** Returns 1 on success, 2 on a failed response, 3 when no response arrived. */
    public int requestSession(String peerId)
    {
      int response;
      SessionResponseWaiter caller = new SessionResponseWaiter();
      new StringBuilder().append("constructed caller ").append(caller);

      final String ztpn = AppContextHolder.INSTANCE.getUserId();
      SessionResponse sr = caller.requestSession (new SessionRequest(ztpn, peerId));
      // No reply at all is answered with RECONNECT, telling it apart from a reply that reports
      // failure.
      if (sr == null) {
          response = 3;
      } else if (sr.isSuccess()) {
          this.sessionId = sr.getSessionId();
          this.hostAddress = sr.getHostAddress();
          this.destPort = sr.getDestPort();
          response = 1;
          new StringBuilder().append("Session ").append(sessionId).append(" at ").
              append(hostAddress).append(":").append(destPort);
      } else {
          response = 2;
      }
      return response;
  }

    /**
     * Valid only after requestSession has returned SUCCESS.
     */
    public int getSessionId()
    {
        return this.sessionId;
    }

    public String getHostAddress()
    {
        return this.hostAddress;
    }

    public int getDestPort()
    {
        return this.destPort;
    }
}
