package standins;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.EncodingOutputStream;
import mobi.normerio.lib.net.transport.PacketCipher;
import mobi.normerio.lib.net.transport.SubstitutionCipher;
import mobi.normerio.lib.wire.data.DataPacket;
import mobi.normerio.lib.wire.data.WirePacket;
import mobi.tikl.wire.control.ControlMessages;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * Stands in for another player's phone on the voice service: it registers on the wire, puts a
 * voice message of silent frames in the service's store and sends it to the given user ids
 * (everyone connected, for none). It can join a call: it asks for the session, keeps it alive on
 * the call's UDP link, sends audio packets and hears what the service relays.
 */
public final class OtherPlayer {
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final String userId;
	private DatagramSocket call;
	private InetSocketAddress callServer;
	private int sessionId;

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
	 * Asks for the named session and joins its call; gives the session's id.
	 */
	public int joinCall(String name) throws IOException {
		send(WireMessage.newBuilder().setType(WireMessage.Type.SESSION_REQUEST).setSession(WireMessage.Session
				.newBuilder().setRequestId(userId + name).setCaller(userId).setPeer(name)).build());
		WireMessage answer;
		do {
			answer = receive();
		} while (answer.getType() != WireMessage.Type.SESSION_RESPONSE);
		sessionId = answer.getSession().getSessionId();
		call = new DatagramSocket();
		call.setSoTimeout(5000);
		callServer = new InetSocketAddress(answer.getSession().getHost(), answer.getSession().getPort());
		sendControl(ControlMessages.ControlMessage.newBuilder().setKeepAlive(
				ControlMessages.KeepAlive.newBuilder().setSessionId(sessionId).setAlive(true).setUserId(userId)).build());
		return sessionId;
	}

	private void sendControl(ControlMessages.ControlMessage message) throws IOException {
		DatagramPacket packet = PacketCipher.buildPacket(sessionId, message);
		packet.setSocketAddress(callServer);
		call.send(packet);
	}

	public void sendAudio(short sequence, byte[] opus) throws IOException {
		WirePacket packet = new DataPacket(sessionId, WirePacket.PacketType.DATA_AUDIO_OPUS, sequence, opus, 0,
				(short) opus.length);
		call.send(new DatagramPacket(packet.getData(), packet.getTotalSize(), callServer));
	}

	/**
	 * The next packet that reaches this phone in the call; its data starts with the packet
	 * header.
	 */
	public DatagramPacket receivePacket() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[65000], 65000);
		call.receive(packet);
		return packet;
	}

	public void leaveCall() throws IOException {
		sendControl(ControlMessages.ControlMessage.newBuilder()
				.setEndSession(ControlMessages.EndSession.newBuilder().setSessionId(sessionId).setUserId(userId)).build());
		call.close();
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
