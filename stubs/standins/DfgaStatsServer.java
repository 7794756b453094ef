package standins;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.dfga.sdk.config.SdkConfig;
import com.tortatix.dfga.sdk.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the dfga event analytics server (an outside server): stats.example, which
 * stubs/hosts maps to 127.0.0.3, port 80. "POST /tg?id=app" answers the upload interval;
 * "POST /dr" and "POST /cr" take a JSON array of devices or events, check each token against the
 * shared app key, keep them and answer code 200 (401 when a token is wrong). While down it
 * answers 503 to everything. While holdEvents is set, "/cr" keeps the events and waits for it
 * before it answers.
 */
public final class DfgaStatsServer {
	private static HttpServer server;
	private static volatile int interval = 60;
	private static volatile boolean down = false;
	public static volatile CountDownLatch holdEvents;
	public static final List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
	public static final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
		server.createContext("/", DfgaStatsServer::handle);
		server.start();
	}

	/**
	 * The interval later requests are answered with.
	 */
	public static void answerInterval(int seconds) {
		interval = seconds;
	}

	public static void down(boolean isDown) {
		down = isDown;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		String path = exchange.getRequestURI().getPath();
		String answer;
		if (down) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		} else if (path.equals("/tg")) {
			answer = "{\"code\":200,\"interval\":" + interval + "}";
		} else {
			boolean isEvents = path.equals("/cr");
			List<Map<String, Object>> items = new Gson().fromJson(body.toString("UTF-8"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			boolean valid = true;
			for (Map<String, Object> item : items) {
				String signed = isEvents
						? "" + item.get("k") + item.get("ts") + item.get("id") + item.get("vn") + "2" + item.get("cl")
								+ item.get("did")
						: "devicereport" + item.get("ts") + item.get("id") + item.get("did");
				valid &= HashUtil.hash(signed + SdkConfig.appKey).equals(item.get("to"));
			}
			if (valid) {
				List<Map<String, Object>> kept = isEvents ? events : devices;
				synchronized (kept) {
					kept.addAll(items);
				}
				System.out.println("dfga stats: took " + items.size() + (isEvents ? " events" : " devices"));
			}
			CountDownLatch hold = holdEvents;
			if (isEvents && hold != null) {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			answer = "{\"code\":" + (valid ? 200 : 401) + "}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
