/*
 * Gives one view over a chat message that is either outgoing or incoming. Each constructor stores
 * the message in its own field and also in chat. Every shared getter and setter reads or writes
 * through chat, so a change lands on the wrapped message itself. isOutgoing and isIncoming tell
 * which constructor was used, since the other field is always null.
 */
package mobi.normerio.lib.net;

import mobi.normerio.lib.phone.CountryPhone;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.IncomingMessage;
import mobi.normerio.lib.wire.control.OutgoingMessage;

/**
 * A chat message on its way out or in: it wraps the outgoing or the incoming message, and reads
 * and writes the fields they share.
 */
public final class NetMessage {
	private final OutgoingMessage outgoing;
	private final IncomingMessage incoming;
	/**
	 * Aliases whichever of outgoing or incoming is set; all the shared accessors go through it.
	 */
	private final ChatMessage chat;
	/**
	 * Kept on the wrapper only and never written into chat, so the wire form built from the chat
	 * message does not carry it.
	 */
	private String senderId;

	public NetMessage(OutgoingMessage outgoing) {
		this.outgoing = outgoing;
		this.incoming = null;
		this.chat = outgoing;
	}

	public NetMessage(IncomingMessage incoming) {
		this.outgoing = null;
		this.incoming = incoming;
		this.chat = incoming;
	}

	public boolean isOutgoing() {
		return outgoing != null;
	}

	public boolean isIncoming() {
		return incoming != null;
	}

	public OutgoingMessage getOutgoingMessage() {
		return outgoing;
	}

	public IncomingMessage getIncomingMessage() {
		return incoming;
	}

	public int getMsgId() {
		return chat.msgId;
	}

	/**
	 * Writes the wrapped message itself, so an id set here is the one later sent or read from it.
	 */
	public void setMsgId(int msgId) {
		chat.msgId = msgId;
	}

	public int getType() {
		return chat.type;
	}

	public void setType(int type) {
		chat.type = type;
	}

	public int getMediaType() {
		return chat.mediaType;
	}

	public String getMessage() {
		return chat.message;
	}

	public String getMediaName() {
		return chat.mediaName;
	}

	public void setMediaName(String mediaName) {
		chat.mediaName = mediaName;
	}

	public String getUrl() {
		return chat.url;
	}

	public void setUrl(String url) {
		chat.url = url;
	}

	public String getPreviewUrl() {
		return chat.previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		chat.previewUrl = previewUrl;
	}

	public void setKey(String key) {
		chat.key = key;
	}

	public void setPreviewKey(String previewKey) {
		chat.previewKey = previewKey;
	}

	public void setSize(int size) {
		chat.size = size;
	}

	public void setPreviewSize(int previewSize) {
		chat.previewSize = previewSize;
	}

	/**
	 * The message's length in seconds.
	 */
	public int getLength() {
		return chat.length;
	}

	public void setLength(int length) {
		chat.length = length;
	}

	/**
	 * For incoming messages, NetworkManager builds this from the wire's sender country and number.
	 */
	public CountryPhone getSender() {
		return chat.sender;
	}

	public void setSender(CountryPhone sender) {
		chat.sender = sender;
	}

	public String getSenderName() {
		return chat.senderName;
	}

	public void setSenderName(String senderName) {
		chat.senderName = senderName;
	}

	/**
	 * The sender as one id, "country#number".
	 */
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public IncomingMessage.Location getLocation() {
		return chat.location;
	}

	public void setLocation(IncomingMessage.Location location) {
		chat.location = location;
	}
}
