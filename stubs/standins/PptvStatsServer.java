package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PPTV stats server (an outside server): tj.g.pptv.com, which stubs/hosts maps
 * to 127.0.0.2, port 80. "GET /data/1.php?data" takes one event: it undoes the client's
 * encoding (Base64, then each byte less the key's byte), keeps the event's fields, prints its
 * id and answers "ok"; while refusing, it answers "no" and keeps nothing.
 */
public final class PptvStatsServer {
	private static final String KEY = "pplive_vas";
	private static HttpServer server;
	private static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private static volatile boolean refusing = false;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		server.createContext("/data/1.php", PptvStatsServer::handle);
		server.start();
	}

	public static void refuse(boolean refuse) {
		refusing = refuse;
	}

	/**
	 * The events taken so far, each as its fields, and forgets them.
	 */
	public static List<Map<String, String>> takeEvents() {
		synchronized (events) {
			List<Map<String, String>> taken = new ArrayList<Map<String, String>>(events);
			events.clear();
			return taken;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String answer = "no";
		if (!refusing) {
			Map<String, String> event = decode(exchange.getRequestURI().getRawQuery());
			synchronized (events) {
				events.add(event);
			}
			System.out.println("pptv stats: event " + event.get("evt") + " uid=" + event.get("uid"));
			answer = "ok";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> decode(String query) throws IOException {
		byte[] data = Base64.getMimeDecoder().decode(query);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] - KEY.charAt(i % KEY.length()));
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : new String(data, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
					URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}
}
