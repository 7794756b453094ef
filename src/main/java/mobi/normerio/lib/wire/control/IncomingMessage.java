/*
 * Marks a chat message as received and defines the immutable latitude and longitude pair used by
 * ChatMessage's location field.
 */
package mobi.normerio.lib.wire.control;

/**
 * A chat message the service hands to this phone.
 */
public class IncomingMessage extends ChatMessage {

	/**
	 * Where the sender was.
	 */
	public static final class Location {
		public final double latitude;
		public final double longitude;

		public Location(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
}
