/*
 * Holds the call's single UDP socket together with the resolved server and peer addresses. Every
 * method locks the enum constant, so setting a packet's address and sending it never interleave
 * with reopening or closing the socket. Receiving happens outside the lock, on the socket returned
 * by getSocket. setServer must run before reopenSocket, which opens the socket from the server
 * host and port.
 */
package mobi.normerio.lib.session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import android.util.Log;

import mobi.normerio.lib.system.SdkHelpers;

/**
 * The UDP socket shared by the call session's sending and receiving threads.
 */
public enum UdpTransport {
	INSTANCE;
	private String serverHost, peerHost;
	private int serverPort, peerPort;
	private InetAddress serverAddress, peerAddress;

	private DatagramSocket socket;

	public void setServer(String host, int port) throws UnknownHostException {
		synchronized (this) {
			this.serverHost = host;
			this.serverPort = port;
			this.serverAddress = InetAddress.getByName(serverHost);
		}
	}

	/**
	 * The 100 ms receive timeout set here drives the timeout counting in CallSession.play.
	 */
	public void reopenSocket() throws SocketException {
		synchronized (this) {
			close();
			socket = SdkHelpers.openCallSocket(serverHost, serverPort);
			socket.setReceiveBufferSize(100000);
			socket.setSendBufferSize(100000);
			socket.setSoTimeout(100);
		}
	}

	/**
	 * Does nothing when the host is null or when both host and port are unchanged.
	 */
	public void setPeer(String peerHost, int peerPort)
			throws UnknownHostException {
		synchronized (this) {

			if (peerHost != null
					&& (!peerHost.equals(this.peerHost) || peerPort != this.peerPort)) {
				// Resolved first, so a failed lookup saves nothing and a retry resolves again.
				this.peerAddress = InetAddress.getByName(peerHost);
				this.peerHost = peerHost;
				this.peerPort = peerPort;
			}

		}
	}

	/**
	 * Overwrites the address and port of the caller's packet; does nothing while the socket is
	 * closed.
	 */
	public void send(DatagramPacket p) throws IOException {
		synchronized (this) {
			if (socket != null) {
				p.setAddress(serverAddress);
				p.setPort(serverPort);
				socket.send(p);
			}
		}
	}

	public void sendToPeer(DatagramPacket p) throws IOException {
		synchronized (this) {
			// Until setPeer has succeeded, direct sends are dropped without an error.
			if (socket != null && peerHost != null) {
				p.setAddress(peerAddress);
				p.setPort(peerPort);
				socket.send(p);
			}
		}
	}

	public DatagramSocket getSocket() {
		synchronized (this) {
			return socket;
		}
	}

	public void close() {
		synchronized (this) {
			if (socket != null) {
				try {
					socket.close();
					// Setting the socket to null makes later sends do nothing until reopenSocket
					// runs.
					socket = null;
				} catch (Exception e) {
					Log.d("Voxline",
							"Exception while closing udp socket "
									+ e.getMessage());
				}
			}
		}
	}
}
