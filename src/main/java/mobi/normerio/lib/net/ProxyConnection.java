/*
 * Holds what the proxy worker needs to connect: the host, the port and a prebuilt registration
 * message, plus the transport while the link is up. configure sets these under the object's lock
 * and wakes a worker waiting in awaitConfigured. The worker calls connected and failed as the link
 * comes up or goes down, and failed reports only the first failure in a row to the app. Sends go
 * straight to the current transport or are dropped.
 */
package mobi.normerio.lib.net;

import com.zenviro.arcvoice.client.AppContextHolder;

import java.io.IOException;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.net.transport.ProtoBufTransport;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * The TCP link to the voice service that the proxy worker keeps: where it goes, who registers on
 * it, and its transport while it is up.
 */
public final class ProxyConnection {
    private static final ProxyConnection instance = new ProxyConnection();
    private final Logger log = new Logger("ProxyConnection");
    private String host;
    private int port;
    private WireMessage registration;
    /**
     * Volatile and read once into a local by each user, so a failure that sets it to null from the
     * worker thread cannot strike between the null check and the call.
     */
    private volatile ProtoBufTransport transport;
    /**
     * True from a failure until the next connection or configure, so repeated retries report only
     * once.
     */
    private boolean failing = false;

    public static ProxyConnection getInstance() {
        return instance;
    }

    /**
     * Points the link at the service and the user who registers, then has the worker connect
     * anew.
     */
    public void configure(String host, int port, String appId, String credentials, String userId) {
        synchronized (this) {
            this.host = host;
            this.port = port;
            this.registration = WireMessage.newBuilder().setType(WireMessage.Type.REGISTER)
                    .setRegister(WireMessage.Register.newBuilder().setAppId(appId).setCredentials(credentials)
                            .setUserId(userId))
                    .build();
            failing = false;
            // Wakes a worker blocked in awaitConfigured. The reconnect after the lock closes any
            // current link so that the worker connects again with the new settings; it does
            // nothing if no link is up.
            notifyAll();
        }
        reconnect();
    }

    /**
     * Waits until configure has said where to connect.
     */
    synchronized void awaitConfigured() throws InterruptedException {
        while (host == null) {
            wait();
        }
    }

    synchronized String host() {
        return host;
    }

    synchronized int port() {
        return port;
    }

    synchronized WireMessage registration() {
        return registration;
    }

    void connected(ProtoBufTransport transport) {
        this.transport = transport;
        synchronized (this) {
            failing = false;
        }
    }

    /**
     * The link is down or could not be made: the first failure after it was up is reported.
     */
    void failed(Exception e) {
        transport = null;
        SessionManager.INSTANCE.setReady(false);
        boolean report;
        synchronized (this) {
            // Example: a drop followed by two failed retries finds failing false, true, true, so
            // only the drop is reported.
            report = !failing;
            failing = true;
        }
        log.infoWithError("link to " + host() + ":" + port() + " down", e);
        if (report) {
            AppContextHolder.INSTANCE.handleConnectionFailure();
        }
    }

    /**
     * Sends now if the link is up; otherwise the message is dropped.
     */
    public void send(ControlMessage msg) {
        ProtoBufTransport current = transport;
        if (current == null) {
            log.warning("link down, dropped " + msg);
            return;
        }
        try {
            current.send(msg);
        } catch (IOException e) {
            // A send that fails shuts the transport down rather than retrying, and the message is
            // lost.
            current.shutDown();
        }
    }

    /**
     * Closes the link; the worker makes a new one.
     */
    public void reconnect() {
        ProtoBufTransport current = transport;
        if (current != null) {
            current.shutDown();
        }
    }

    public void reportState() {
        ProtoBufTransport current = transport;
        log.info("link " + (current == null ? "down" : "up to " + current.getName()) + ", uploads "
                + NetworkManager.getInstance().uploads + ", transfers " + NetworkManager.getInstance().transfers);
    }
}
