package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash report server (an outside server): crash.example, which stubs/hosts
 * maps to 127.0.0.5, port 80. "POST /cpi/crash?type=..." keeps the report ("type body") and
 * answers {"en":0}; while refusing it keeps nothing and answers {"en":1}.
 */
public final class CrashServer {
	private static HttpServer server;
	private static volatile boolean refusing = false;
	private static final List<String> reports = new ArrayList<String>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.5", 80), 0);
		server.createContext("/cpi/crash", CrashServer::handle);
		server.start();
	}

	public static void refuse(boolean refuse) {
		refusing = refuse;
	}

	/**
	 * The reports taken so far, "type body" each, and forgets them.
	 */
	public static List<String> takeReports() {
		synchronized (reports) {
			List<String> taken = new ArrayList<String>(reports);
			reports.clear();
			return taken;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		if (!refusing) {
			String type = exchange.getRequestURI().getQuery().replace("type=", "");
			synchronized (reports) {
				reports.add(type + " " + body.toString("UTF-8"));
			}
			System.out.println("crash server: took a " + type + " report");
		}
		byte[] answer = (refusing ? "{\"en\":1}" : "{\"en\":0}").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
