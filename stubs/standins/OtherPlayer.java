package standins;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.EncodingOutputStream;
import mobi.normerio.lib.net.transport.SubstitutionCipher;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * Stands in for another player's phone on the voice service: it registers on the wire, puts a
 * voice message of silent frames in the service's store and sends it to the given user ids
 * (everyone connected, for none). It stays connected, and keeps what it is sent.
 */
public final class OtherPlayer {
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final String userId;

	public OtherPlayer(String userId) throws IOException {
		this.userId = userId;
		socket = new Socket(VoiceServer.HOST, 5100);
		in = new DecodingInputStream(SubstitutionCipher.INSTANCE, socket.getInputStream());
		out = new EncodingOutputStream(socket.getOutputStream());
		send(WireMessage.newBuilder().setType(WireMessage.Type.REGISTER)
				.setRegister(WireMessage.Register.newBuilder().setAppId("other").setUserId(userId)).build());
		receive();
	}

	private synchronized void send(WireMessage message) throws IOException {
		message.writeDelimitedTo(out);
		out.flush();
	}

	/**
	 * The next message the service sends this player.
	 */
	public WireMessage receive() throws IOException {
		return WireMessage.parseDelimitedFrom(in);
	}

	/**
	 * Sends a voice message of that many seconds (50 frames of 38 bytes each) and gives its URL.
	 */
	public String sendVoice(int msgId, int seconds, String... recipients) throws IOException {
		String url = VoiceServer.store(new byte[seconds * 50 * 38]);
		WireMessage.Chat.Builder chat = WireMessage.Chat.newBuilder().setMsgId(msgId).setType(10)
				.setMediaName(url.substring(url.lastIndexOf('/') + 1) + ".tmf").setUrl(url).setLength(seconds)
				.setSenderCountry("CN").setSenderNumber(userId).setSenderName(userId);
		for (String recipient : recipients) {
			chat.addRecipient(recipient);
		}
		send(WireMessage.newBuilder().setType(WireMessage.Type.OUTGOING).setChat(chat).build());
		System.out.println("other player " + userId + " sent " + url);
		return url;
	}
}
