/*
 * Gathers static helpers that the SDK calls from several places, plus one instance use: of wraps a
 * byte array and readVarint decodes the varint it starts with. The static side builds paths from
 * the app's audio folder, turns messages into their protobuf WireMessage form for the proxy link,
 * builds a call's link-check probe and socket, and picks the call's codec. wireMessage calls chat
 * for chat messages and throws MessageEncodingException for types with no wire form.
 */
package mobi.normerio.lib.system;

import android.content.Context;
import android.media.AudioManager;

import com.zenviro.arcvoice.client.AppContextHolder;
import com.zenviro.arcvoice.utils.SpeakerSettings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mobi.normerio.lib.audio.AudioCodec;
import mobi.normerio.lib.audio.IlbcAudioStream;
import mobi.normerio.lib.audio.StfdAudioCodec;

import mobi.normerio.lib.net.transport.MessageEncodingException;
import mobi.normerio.lib.phone.CountryPhone;
import mobi.normerio.lib.wire.control.AckMessage;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.IncomingMessage;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.UrlRequest;
import mobi.normerio.lib.wire.data.DataPacket;
import mobi.tikl.wire.control.ControlMessages;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * The SDK's own helpers: media paths, sender ids, waits, the wire form of the messages the SDK
 * sends, and a call's socket, probes, codec and audio settings. An instance reads the varint at
 * the start of some bytes.
 */
public final class SdkHelpers {
	private final byte[] data;

	private SdkHelpers(byte[] data) {
		this.data = data;
	}

	public static SdkHelpers of(byte[] data) {
		return new SdkHelpers(data);
	}

	/**
	 * The base-128 varint the bytes start with.
	 */
	public int readVarint() {
		// Each byte gives its low seven bits, least significant first, and a clear top bit ends
		// the number. For example, bytes 0xAC 0x02 give 0x2C plus 2 shifted left by 7, which is 44
		// + 256 = 300. At most five bytes are read, and empty data gives 0.
		int value = 0;
		for (int i = 0; i < data.length && i < 5; i++) {
			value |= (data[i] & 0x7f) << (7 * i);
			if ((data[i] & 0x80) == 0) {
				break;
			}
		}
		return value;
	}

	/**
	 * The folder voice messages are kept in.
	 */
	public static String audioDirectory() {
		return AppContextHolder.INSTANCE.getAudioDirectory();
	}

	/**
	 * Where the media of that name is kept: its last path segment, in the media folder.
	 */
	public static String mediaPath(String mediaName) {
		// Only the text after the last slash is kept, so "a/b/c.gsm" gives the folder plus
		// "/c.gsm". A name with no slash is kept whole, since lastIndexOf gives -1 and the
		// substring starts at 0.
		return audioDirectory() + "/" + mediaName.substring(mediaName.lastIndexOf('/') + 1);
	}

	/**
	 * A sender's id: "country#number", as CountryPhone prints it.
	 */
	public static String senderId(String countryCode, String number) {
		return new CountryPhone(countryCode, number).toString();
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of throwing, so a loop that checks the flag,
			// such as ProxyWorker's, still sees it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The socket of a call's UDP link: unbound to a peer, so that it can send both to the
	 * service at host:port and straight to a peer.
	 */
	public static DatagramSocket openCallSocket(String host, int port) throws SocketException {
		return new DatagramSocket();
	}

	/**
	 * A probe for the peer of a call: a link check saying whether this phone hears the peer.
	 */
	public static DatagramPacket linkCheckProbe(boolean peerReachable) {
		byte[] check = ControlMessages.LinkCheck.newBuilder().setType(1).setSendStatus(peerReachable ? 1 : 0).build()
				.toByteArray();
		// The packet has no address, and the socket from openCallSocket is not connected, so a
		// destination must be set on the packet before it is sent.
		DataPacket packet = new DataPacket(0, check);
		return new DatagramPacket(packet.getData(), packet.getTotalSize());
	}

	/**
	 * The codec for a call: the device's own audio engine where it is supported, else the one
	 * on Android's recorder and player.
	 */
	public static AudioCodec callCodec() {
		StfdAudioCodec engine = new StfdAudioCodec();
		// A fresh engine is made and asked isSupported on each call, so every call returns a new
		// codec.
		return engine.isSupported() ? engine : new IlbcAudioStream();
	}

	/**
	 * Whether calls keep the speaker on.
	 */
	public static boolean isSpeakerOn() {
		return SpeakerSettings.INSTANCE.isSpeakerOn();
	}

	/**
	 * The device's output sample rate, 44100 when it does not say.
	 */
	public static int outputSampleRate() {
		AudioManager audio = (AudioManager) AppContextHolder.INSTANCE.context.getSystemService(Context.AUDIO_SERVICE);
		String rate = audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		// The property comes as text; a value that is not a number makes parseInt throw.
		return rate == null ? 44100 : Integer.parseInt(rate);
	}

	/**
	 * A message's wire form.
	 */
	public static WireMessage wireMessage(ControlMessage msg) throws MessageEncodingException {
		WireMessage.Builder wire = WireMessage.newBuilder();
		if (msg instanceof UrlRequest) {
			UrlRequest request = (UrlRequest) msg;
			wire.setType(WireMessage.Type.URL_REQUEST)
					.setUrls(WireMessage.Urls.newBuilder().setRequestId(request.requestId).setCount(request.count));
		} else if (msg instanceof SessionRequest) {
			SessionRequest request = (SessionRequest) msg;
			wire.setType(WireMessage.Type.SESSION_REQUEST).setSession(WireMessage.Session.newBuilder()
					.setRequestId(request.requestId).setCaller(request.caller).setPeer(request.peer));
		} else if (msg instanceof AckMessage) {
			AckMessage ack = (AckMessage) msg;
			wire.setType(WireMessage.Type.ACK).setAck(WireMessage.Ack.newBuilder().setMsgId(ack.msgId)
					.setSender(ack.sender.toString()).setDestination(ack.destination.toString()));
		} else if (msg instanceof ChatMessage) {
			// IncomingMessage is tested here to pick the incoming type; any other chat message
			// goes out as outgoing.
			wire.setType(msg instanceof IncomingMessage ? WireMessage.Type.INCOMING : WireMessage.Type.OUTGOING)
					.setChat(chat((ChatMessage) msg));
		} else {
			throw new MessageEncodingException("no wire form for " + msg);
		}
		return wire.build();
	}

	private static WireMessage.Chat.Builder chat(ChatMessage m) {
		// The numeric fields are always set. Each optional string, the sender and the location are
		// set only when non-null, since protobuf setters reject null.
		WireMessage.Chat.Builder chat = WireMessage.Chat.newBuilder().setMsgId(m.msgId).setType(m.type)
				.setMediaType(m.mediaType).setSize(m.size).setPreviewSize(m.previewSize).setLength(m.length);
		if (m.message != null) {
			chat.setText(m.message);
		}
		if (m.mediaName != null) {
			chat.setMediaName(m.mediaName);
		}
		if (m.url != null) {
			chat.setUrl(m.url);
		}
		if (m.previewUrl != null) {
			chat.setPreviewUrl(m.previewUrl);
		}
		if (m.key != null) {
			chat.setKey(m.key);
		}
		if (m.previewKey != null) {
			chat.setPreviewKey(m.previewKey);
		}
		if (m.sender != null) {
			chat.setSenderCountry(m.sender.countryCode).setSenderNumber(m.sender.number);
		}
		if (m.senderName != null) {
			chat.setSenderName(m.senderName);
		}
		if (m.location != null) {
			chat.setLatitude(m.location.latitude).setLongitude(m.location.longitude);
		}
		// m.recipients must be non-null; an empty array adds no recipients.
		for (String recipient : m.recipients) {
			chat.addRecipient(recipient);
		}
		return chat;
	}
}
