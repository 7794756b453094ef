/*
 * Holds the fields shared by chat messages in both directions, set directly by whoever builds or
 * reads a message.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.CountryPhone;

/**
 * What an outgoing and an incoming chat message both carry: its id and type, the media's name,
 * URLs and sizes, its length in seconds, the sender and the recipients' user ids.
 */
public abstract class ChatMessage extends ControlMessage {
	public int msgId;
	public int type;
	public int mediaType;
	public String message;
	public String mediaName;
	public String url;
	public String previewUrl;
	public String key;
	public String previewKey;
	public int size;
	public int previewSize;
	public int length;
	public CountryPhone sender;
	public String senderName;
	public IncomingMessage.Location location;
	/**
	 * Starts as an empty array, so readers see no recipients rather than null unless null is
	 * assigned.
	 */
	public String[] recipients = new String[0];
}
