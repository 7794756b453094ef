package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.EncodingOutputStream;
import mobi.normerio.lib.net.transport.PacketCipher;
import mobi.normerio.lib.net.transport.SubstitutionCipher;
import mobi.tikl.wire.control.ControlMessages;
import mobi.tikl.wire.control.ReceiptMessages;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * Stand-in for the voice service (a game's service, not rebuilt): voice.example, which
 * stubs/hosts maps to 127.0.0.6. On TCP port 5100 it speaks the SDK's wire (length-delimited
 * WireMessages through the substitution cipher): it registers users, answers URL requests with
 * upload entries in its HTTP store (port 80, "/store/key": PUT keeps a body, GET gives it back),
 * confirms each outgoing message with a delivery receipt and hands it, as an incoming message,
 * to its connected recipients (everyone else connected when it names none), and passes an
 * acknowledgement on to the sender as a read receipt. It answers a session request with the
 * session's id (one per name asked for) and its UDP port 5101, where it takes each participant's
 * keep-alives and end, sends each participant the session's status (and, to two, each other's
 * address), and relays each participant's audio packets to the others in the session. While
 * holdDownloads is set, a GET waits for it before it answers.
 */
public final class VoiceServer {
	public static final String HOST = "voice.example";
	private static final InetAddress ADDRESS = address("127.0.0.6");
	private static ServerSocket link;
	private static final Map<String, Peer> users = new ConcurrentHashMap<String, Peer>();
	private static final Map<String, byte[]> store = new ConcurrentHashMap<String, byte[]>();
	private static volatile boolean confirming = true;
	private static volatile boolean answeringSessions = true;
	public static volatile CountDownLatch holdDownloads;
	private static final Map<String, Integer> sessionIds = new ConcurrentHashMap<String, Integer>();
	private static final Map<Integer, Map<String, InetSocketAddress>> calls = new ConcurrentHashMap<Integer, Map<String, InetSocketAddress>>();
	private static DatagramSocket udp;

	private static InetAddress address(String ip) {
		try {
			return InetAddress.getByName(ip);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void start() throws IOException {
		if (link != null) {
			return;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
		http.createContext("/store/", VoiceServer::handleStore);
		http.start();
		udp = new DatagramSocket(5101, ADDRESS);
		daemon(VoiceServer::relay);
		link = new ServerSocket(5100, 50, ADDRESS);
		daemon(() -> {
			while (true) {
				try {
					Socket socket = link.accept();
					daemon(() -> new Peer(socket).serve());
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/**
	 * Puts a body in the store, as another user's upload would, and gives its URL.
	 */
	public static String store(byte[] body) {
		String key = UUID.randomUUID().toString();
		store.put(key, body);
		return "http://" + HOST + "/store/" + key;
	}

	/**
	 * Whether outgoing messages are confirmed; while not, their uploads stay unfinished.
	 */
	public static void confirm(boolean confirm) {
		confirming = confirm;
	}

	/**
	 * Whether session requests are answered.
	 */
	public static void answerSessions(boolean answer) {
		answeringSessions = answer;
	}

	/**
	 * What the store holds at url, or null.
	 */
	public static byte[] stored(String url) {
		return store.get(url.substring(url.lastIndexOf('/') + 1));
	}

	static void daemon(Runnable task) {
		Thread thread = new Thread(task, "voice-server");
		thread.setDaemon(true);
		thread.start();
	}

	private static void relay() {
		byte[] buffer = new byte[65000];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				udp.receive(packet);
				int sessionId = ByteBuffer.wrap(buffer, 0, 4).getInt();
				Map<String, InetSocketAddress> call = calls.computeIfAbsent(sessionId, id -> new ConcurrentHashMap<String, InetSocketAddress>());
				InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
				if (buffer[5] == 0x41 || buffer[5] == 0x42) {
					for (InetSocketAddress to : call.values()) {
						if (!to.equals(from)) {
							udp.send(new DatagramPacket(buffer, packet.getLength(), to));
						}
					}
				} else if (buffer[5] == 0) {
					ControlMessages.ControlMessage control = ControlMessages.ControlMessage.parseFrom(new DecodingInputStream(
							PacketCipher.INSTANCE, new ByteArrayInputStream(buffer, 10, packet.getLength() - 10)));
					if (control.hasKeepAlive()) {
						boolean joined = call.put(control.getKeepAlive().getUserId(), from) == null;
						if (joined) {
							System.out.println("voice server: " + control.getKeepAlive().getUserId() + " joined call " + sessionId);
						}
						if (joined && call.size() == 2) {
							introduce(sessionId, call);
						}
					} else if (control.hasEndSession() && call.remove(control.getEndSession().getUserId()) != null) {
						System.out.println("voice server: " + control.getEndSession().getUserId() + " left call " + sessionId);
					}
					sendStatus(sessionId, call);
				}
			} catch (IOException | RuntimeException e) {
				if (udp.isClosed()) {
					return;
				}
			}
		}
	}

	private static void sendStatus(int sessionId, Map<String, InetSocketAddress> call) throws IOException {
		ControlMessages.ControlMessage status = ControlMessages.ControlMessage.newBuilder()
				.setStatus(ControlMessages.Status.newBuilder().setActiveCount(call.size()).addAllSession(call.keySet())
						.setListeners(ControlMessages.ListenerList.newBuilder().setCount(0)))
				.build();
		for (InetSocketAddress to : call.values()) {
			send(sessionId, status, to);
		}
	}

	/**
	 * Tells each of two participants where the other is, so that they can try to reach each other.
	 */
	private static void introduce(int sessionId, Map<String, InetSocketAddress> call) throws IOException {
		List<InetSocketAddress> two = new ArrayList<InetSocketAddress>(call.values());
		for (int i = 0; i < 2; i++) {
			InetSocketAddress other = two.get(1 - i);
			send(sessionId, ControlMessages.ControlMessage.newBuilder().setPeerAddress(ControlMessages.PeerAddress
					.newBuilder().setHost(other.getAddress().getHostAddress()).setPort(other.getPort())).build(), two.get(i));
		}
	}

	private static void send(int sessionId, ControlMessages.ControlMessage message, InetSocketAddress to) throws IOException {
		DatagramPacket packet = PacketCipher.buildPacket(sessionId, message);
		packet.setSocketAddress(to);
		udp.send(packet);
	}

	private static void handleStore(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getPath().substring("/store/".length());
		if (exchange.getRequestMethod().equals("PUT")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			store.put(key, body.toByteArray());
			System.out.println("voice server: stored " + body.size() + " bytes as " + key);
			exchange.sendResponseHeaders(200, -1);
		} else if (store.containsKey(key)) {
			CountDownLatch hold = holdDownloads;
			if (hold != null) {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			byte[] body = store.get(key);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	/**
	 * One connected SDK.
	 */
	static final class Peer {
		private final Socket socket;
		private OutputStream out;
		String userId;

		Peer(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(WireMessage message) throws IOException {
			message.writeDelimitedTo(out);
			out.flush();
		}

		void serve() {
			try {
				InputStream in = new DecodingInputStream(SubstitutionCipher.INSTANCE, socket.getInputStream());
				out = new EncodingOutputStream(socket.getOutputStream());
				WireMessage message;
				while ((message = WireMessage.parseDelimitedFrom(in)) != null) {
					handle(message);
				}
			} catch (IOException e) {
				// the SDK went away
			} finally {
				if (userId != null) {
					users.remove(userId, this);
				}
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		private void handle(WireMessage message) throws IOException {
			switch (message.getType()) {
			case REGISTER:
				userId = message.getRegister().getUserId();
				users.put(userId, this);
				System.out.println("voice server: " + userId + " registered");
				send(WireMessage.newBuilder().setType(WireMessage.Type.REGISTERED).build());
				break;
			case URL_REQUEST:
				WireMessage.Urls.Builder urls = WireMessage.Urls.newBuilder()
						.setRequestId(message.getUrls().getRequestId());
				for (int i = 0; i < message.getUrls().getCount(); i++) {
					String key = UUID.randomUUID().toString();
					String url = "http://" + HOST + "/store/" + key;
					urls.addEntry(WireMessage.UrlEntry.newBuilder().setUrl(url).setUploadKey(url).setKey(key));
				}
				send(WireMessage.newBuilder().setType(WireMessage.Type.URL_RESPONSE).setUrls(urls).build());
				break;
			case OUTGOING:
				WireMessage.Chat chat = message.getChat();
				if (!confirming) {
					break;
				}
				send(WireMessage.newBuilder().setType(WireMessage.Type.DELIVERY_RECEIPT)
						.setDeliveryReceipt(ReceiptMessages.DeliveryReceipt.newBuilder().setMsgId(chat.getMsgId())).build());
				List<String> to = new ArrayList<String>(chat.getRecipientList());
				if (to.isEmpty()) {
					to.addAll(users.keySet());
					to.remove(userId);
				}
				for (String recipient : to) {
					Peer peer = users.get(recipient);
					if (peer != null) {
						peer.send(WireMessage.newBuilder().setType(WireMessage.Type.INCOMING).setChat(chat).build());
					}
				}
				System.out.println("voice server: message " + chat.getMsgId() + " from " + userId + " to " + to);
				break;
			case SESSION_REQUEST:
				if (!answeringSessions) {
					break;
				}
				WireMessage.Session request = message.getSession();
				int sessionId = sessionIds.computeIfAbsent(request.getPeer(), name -> sessionIds.size() + 1);
				Map<String, InetSocketAddress> call = calls.computeIfAbsent(sessionId, id -> new ConcurrentHashMap<String, InetSocketAddress>());
				send(WireMessage.newBuilder().setType(WireMessage.Type.SESSION_RESPONSE).setSession(WireMessage.Session
						.newBuilder().setRequestId(request.getRequestId()).setSuccess(true).setSessionId(sessionId)
						.setHost(HOST).setPort(5101).setProceed(true).addAllParticipant(call.keySet())).build());
				System.out.println("voice server: " + userId + " asked for call " + sessionId + " (" + request.getPeer() + ")");
				break;
			case ACK:
				Peer sender = users.get(message.getAck().getDestination().replaceFirst("^..#", ""));
				if (sender != null) {
					sender.send(WireMessage.newBuilder().setType(WireMessage.Type.READ_RECEIPT)
							.setReadReceipt(ReceiptMessages.ReadReceipt.newBuilder().setMsgId(message.getAck().getMsgId()))
							.build());
				}
				break;
			default:
				System.out.println("voice server: ignored " + message.getType() + " from " + userId);
			}
		}
	}
}
