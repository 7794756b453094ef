package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.EncodingOutputStream;
import mobi.normerio.lib.net.transport.SubstitutionCipher;
import mobi.tikl.wire.control.ReceiptMessages;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * Stand-in for the voice service (a game's service, not rebuilt): voice.example, which
 * stubs/hosts maps to 127.0.0.6. On TCP port 5100 it speaks the SDK's wire (length-delimited
 * WireMessages through the substitution cipher): it registers users, answers URL requests with
 * upload entries in its HTTP store (port 80, "/store/key": PUT keeps a body, GET gives it back),
 * confirms each outgoing message with a delivery receipt and hands it, as an incoming message,
 * to its connected recipients (everyone else connected when it names none), and passes an
 * acknowledgement on to the sender as a read receipt.
 */
public final class VoiceServer {
	public static final String HOST = "voice.example";
	private static final InetAddress ADDRESS = address("127.0.0.6");
	private static ServerSocket link;
	private static final Map<String, Peer> users = new ConcurrentHashMap<String, Peer>();
	private static final Map<String, byte[]> store = new ConcurrentHashMap<String, byte[]>();
	private static volatile boolean confirming = true;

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

	private static void handleStore(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getPath().substring("/store/".length());
		if (exchange.getRequestMethod().equals("PUT")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			store.put(key, body.toByteArray());
			System.out.println("voice server: stored " + body.size() + " bytes as " + key);
			exchange.sendResponseHeaders(200, -1);
		} else if (store.containsKey(key)) {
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
