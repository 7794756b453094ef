/*
 * Builds a keep-alive or end-session control message carrying the session id and this user's id,
 * wraps it with PacketCipher.buildPacket for that session, and sends it on the shared
 * UdpTransport; any IOException goes to the caller.
 */
package mobi.normerio.lib.net;

import com.zenviro.arcvoice.client.AppContextHolder;

import java.io.IOException;

import mobi.normerio.lib.net.transport.PacketCipher;
import mobi.normerio.lib.session.UdpTransport;
import mobi.tikl.wire.control.ControlMessages.ControlMessage;
import mobi.tikl.wire.control.ControlMessages.EndSession;
import mobi.tikl.wire.control.ControlMessages.KeepAlive;

/**
 * Tells the voice service, over the call's UDP link, that this phone is still in a session, or
 * that it leaves it.
 */
public final class SessionControlClient {

    /**
     * The user id is read from AppContextHolder on each send, and isAlive is copied as given.
     */
    public void sendKeepAlive(int sessionId, boolean isAlive) throws IOException {
        send(sessionId, ControlMessage.newBuilder().setKeepAlive(KeepAlive.newBuilder().setSessionId(sessionId)
                .setAlive(isAlive).setUserId(AppContextHolder.INSTANCE.getUserId())).build());
    }

    public void sendEndSession(int sessionId) throws IOException {
        send(sessionId, ControlMessage.newBuilder().setEndSession(EndSession.newBuilder().setSessionId(sessionId)
                .setUserId(AppContextHolder.INSTANCE.getUserId())).build());
    }

    private static void send(int sessionId, ControlMessage message) throws IOException {
        UdpTransport.INSTANCE.send(PacketCipher.buildPacket(sessionId, message));
    }
}
