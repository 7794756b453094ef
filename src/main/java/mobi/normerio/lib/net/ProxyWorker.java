/*
 * Loops for the life of its thread. It waits until the connection is configured, then connects,
 * registers and reads messages into NetworkManager.dispatch until the link breaks. It then reports
 * the failure and waits three seconds before trying again. An interrupt while waiting for
 * configuration ends it; an interrupt during the retry sleep leaves the flag set, so the loop
 * condition ends it.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.net.transport.ProtoBufTransport;
import mobi.normerio.lib.system.SdkHelpers;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * Keeps the link to the voice service: connects, registers, reads and hands on each message,
 * and connects again three seconds after the link fails.
 */
public final class ProxyWorker implements Runnable {
    private static final int RETRY_MILLIS = 3000;
    private final ProxyConnection connection;
    private final Logger log = new Logger("ProxyWorker");

    public ProxyWorker(ProxyConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                connection.awaitConfigured();
                serve();
            } catch (IOException | RuntimeException e) {
                // A link shut down from another thread can also fail as a missing stream.
                connection.failed(e);
                SdkHelpers.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(connection.host(), connection.port()), 5000);
        ProtoBufTransport transport = new ProtoBufTransport(socket, log, 0);
        try {
            transport.initStreams(true);
            // The registration goes out before connected publishes the transport, so
            // ProxyConnection.send cannot put another message ahead of it on this link.
            transport.send(connection.registration());
            connection.connected(transport);
            while (true) {
                WireMessage message = transport.receive();
                if (message != null) {
                    NetworkManager.getInstance().dispatch(message);
                }
            }
        } finally {
            transport.shutDown();
        }
    }
}
