/*
 * Names the two parties of a requested call session, both fixed at construction.
 */
package mobi.normerio.lib.wire.control;

import java.util.UUID;

/**
 * Asks the service for a call session between the caller and a peer; the response carries the
 * same request id.
 */
public class SessionRequest extends ControlMessage {
	/**
	 * Each instance draws a fresh random UUID when built, so every request carries its own id for
	 * matching.
	 */
	public final String requestId = UUID.randomUUID().toString();
	public final String caller;
	public final String peer;

	public SessionRequest(String caller, String peer) {
		this.caller = caller;
		this.peer = peer;
	}
}
