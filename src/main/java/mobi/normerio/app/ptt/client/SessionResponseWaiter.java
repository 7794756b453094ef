/*
 * Sends a session request and blocks the calling thread until a response arrives or about ten
 * seconds pass. NetworkManager hands the response back through onResponse on another thread. The
 * volatile field is how the two threads share it.
 */
package mobi.normerio.app.ptt.client;

import java.util.List;

import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.tikl.wire.control.messages.SessionResponse;

public class SessionResponseWaiter {
	
	private static String TAG = SessionResponseWaiter.class.getName();
	/**
	 * Volatile so the polling loop sees the value stored by onResponse on the network thread.
	 */
	private volatile SessionResponse response = null;
	
	public void onResponse(SessionResponse response) {
		new StringBuilder("got resp with session ID: ").append(response.getSessionId());
		new StringBuilder("got resp with session proceed: ").append(response.getProceed());
		List<String> phoneIds = response.getParticipants();
		for (String phoneId: phoneIds) {
			// participant IDs are not used further
		}
		this.response  = response; 
	}

	public SessionResponse requestSession(final SessionRequest req) {
		NetworkManager.getInstance().sendRequest(req,this);
		SessionResponse response = null;
		try {
			//Sleep for up to 10 seconds
			final int sleepTimes = 40; //40 * 250 = 10,000
			// Checks every 250 ms for up to 40 rounds, which is about 10 seconds, and returns as
			// soon as a response is present.
			for (int i = 0; i < sleepTimes; i++) {
				if(this.response != null) {
					return this.response;
				}
				if(i == 8 || i == 24) {
					//TODO: Notify to user?
				}
				Thread.sleep(250);
			}
			// A last look after the final sleep catches a response that arrived during that sleep;
			// otherwise this is null.
			response = this.response;
		} catch (InterruptedException e) {
			// interrupted while waiting: no response
		}
		// Null when the wait timed out or the thread was interrupted.
		return response;
		
	}
}
