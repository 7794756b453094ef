/*
 * Holds a socket and the stream pair that subclasses read and write, using substitution-encoded
 * streams for TCP and raw streams otherwise. initStreams creates the pair, and configureSocket
 * turns on no-delay and applies the read timeout. shutDown closes the socket and then has the
 * subclass close the streams, all under the same monitor that subclasses hold while sending.
 */
package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.tikl.wire.control.protos.WireMessage;

public abstract class SocketTransport {
	protected Socket socket;
	/**
	 * Volatile so that the null written by closeStreamPair is seen by other threads that test
	 * these fields before using them.
	 */
	protected volatile InputStream in = null;
	protected volatile OutputStream out = null;
	protected Logger log;
	private final int timeoutMillis;

	public SocketTransport(Socket socket, Logger log, int timeoutMillis) {
		this.socket = socket;
		this.log = log;
		this.timeoutMillis = timeoutMillis;
	}

	public abstract void send(ControlMessage msg) throws IOException;

	public abstract void send(WireMessage bufMsg) throws IOException;

	protected abstract void closeStreams();

	public String getName() {
		return (socket == null) ? "NullSocket" : socket.getInetAddress()
				.getHostAddress()
				+ ":" + socket.getPort();
	}

	public Socket getSocket() {
		return socket;
	}

	public abstract WireMessage receive() throws IOException;

	protected void configureSocket() throws SocketException {
		socket.setTcpNoDelay(true);
		// Zero or a negative value leaves the socket's existing read timeout in place.
		if (timeoutMillis > 0) {
			socket.setSoTimeout(timeoutMillis);
		}
	}

	protected void closeStreamPair() {
		// Each stream is set to null in finally even if close fails, so later sends find null and
		// drop the message.
		if (in != null){
			try {
				in.close();
			} catch (IOException e) {
				log.error("error when closing is_:",e);
			}
			finally{
				in =null;
			}
		}
		if (out != null){
			try {
				out.close();
			} catch (IOException e) {
				log.error("error when closing os_:", e);
			}
			finally{
				out = null;
			}
		}
	}

	public boolean initStreams(boolean isTcp) throws IOException {
		if (isTcp) {
			this.in = new DecodingInputStream(SubstitutionCipher.INSTANCE,
					socket.getInputStream());
			this.out = new EncodingOutputStream(socket.getOutputStream());
		} else {
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
		}
		return true;
	}

	public void shutDown() {
		synchronized (this) {
			log.info("Shutting down UserLinkTransport " + getName());
			try {
				if (socket != null) {
					// Output shutdown, input shutdown and close each have their own try, so a
					// failure in one still lets the later steps run.
					try {
						socket.shutdownOutput();
						log.info("shut down output");
					} catch (Exception e) {
						log.infoWithError(
								"Exception while shutting down output ", e);
					}
					try {
						socket.shutdownInput();
						log.info("shut down input");
					} catch (Exception e) {
						log.infoWithError(
								"Exception while shutting down input ", e);
					}
					try {
						if (socket.isClosed()) {
							log.info("Socket already close!!");
						} else {
							socket.close();
							log.info("Closed Socket in shutdown");
						}
					} catch (Exception e) {
						log.infoWithError("Exception while closing socket ", e);
					}
				}
				log.info("Closed socket");
			} catch (Exception ex) {
				log.error("Exception while shutting down ControlRxTx ", ex);
			} finally {
				// Cleared even when a step throws, so getName reports NullSocket afterwards;
				// closeStreams runs last and still holds the lock.
				socket = null;
				closeStreams();
			}
		}
	}
}
