/*
 * Carries one immutable answer built in a single constructor call; the getters only return what
 * was passed in.
 */
package mobi.tikl.wire.control.messages;

import java.util.List;

/**
 * The service's answer to a session request: whether a session was made, its id, the host and
 * UDP port to send to, and who takes part.
 */
public class SessionResponse {
	private final boolean success;
	private final int sessionId;
	private final String hostAddress;
	private final int destPort;
	/**
	 * Kept separately from success; nothing in this class links the two values.
	 */
	private final boolean proceed;
	private final List<String> participants;

	public SessionResponse(boolean success, int sessionId, String hostAddress, int destPort, boolean proceed,
			List<String> participants) {
		this.success = success;
		this.sessionId = sessionId;
		this.hostAddress = hostAddress;
		this.destPort = destPort;
		this.proceed = proceed;
		// The list is stored as passed, so later changes the caller makes to it show through
		// getParticipants.
		this.participants = participants;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public int getDestPort() {
		return destPort;
	}

	public boolean getProceed() {
		return proceed;
	}

	public List<String> getParticipants() {
		return participants;
	}
}
