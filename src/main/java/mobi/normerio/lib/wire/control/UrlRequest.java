/*
 * Pairs a caller-chosen request id with the number of URLs wanted, both fixed at construction.
 */
package mobi.normerio.lib.wire.control;

/**
 * Asks the service for count upload URLs.
 */
public class UrlRequest extends ControlMessage {
	public final String requestId;
	public final int count;

	public UrlRequest(String requestId, int count) {
		this.requestId = requestId;
		this.count = count;
	}
}
