package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the log collection server (an outside server): log.example, which stubs/hosts maps
 * to 127.0.0.4, port 80. "POST /plog/upload" takes one saved log, keeps it, prints its first line
 * and answers 200.
 */
public final class LogServer {
	private static HttpServer server;
	private static final List<String> logs = new ArrayList<String>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
		server.createContext("/plog/upload", LogServer::handle);
		server.start();
	}

	/**
	 * The logs taken so far, and forgets them.
	 */
	public static List<String> takeLogs() {
		synchronized (logs) {
			List<String> taken = new ArrayList<String>(logs);
			logs.clear();
			return taken;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String log = body.toString("UTF-8");
		synchronized (logs) {
			logs.add(log);
		}
		System.out.println("log server: took " + exchange.getRequestURI().getQuery() + ": " + log.split("\n")[0]);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}
}
