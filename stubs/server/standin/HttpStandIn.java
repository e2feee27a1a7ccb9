/*
 * What the server stand-ins (test side) share: an HTTP server on daemon threads, the urlencoded form reader,
 * the reply writer, and holding the replies until release(). RouterStandIn and CloudStandin extend it (hold,
 * release); PublicIpStandIn uses only its static helpers. It answers nothing itself.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpStandIn {
	private boolean held;

	/**
	 * Holds the replies (for at most 30 s) until release(): the round trip a real network takes, e.g. while the
	 * phone is still starting the screen that sent the request.
	 */
	public synchronized void hold() {
		held = true;
	}

	public synchronized void release() {
		held = false;
		notifyAll();
	}

	/** Waits while the replies are held, at most 30 s. */
	protected synchronized void awaitRelease() {
		long until = System.currentTimeMillis() + 30000;
		// Held replies still go out after 30 s even if release() never comes, and an interrupt
		// ends the wait at once.
		while (held && System.currentTimeMillis() < until) {
			try {
				wait(100);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/** Starts a server on ip:port (0 = any free port) with these contexts, on daemon threads of a cached pool. */
	public static HttpServer start(String ip, int port, String threadName, Map<String, HttpHandler> contexts)
			throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(ip, port), 0);
		contexts.forEach(server::createContext);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, threadName);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** Stops a server from start() and its threads. */
	public static void stop(HttpServer server) {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** The name=value pairs of urlencoded text; the first value of a repeated name wins. */
	public static Map<String, String> form(String urlencoded) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String part : urlencoded.split("&")) {
			if (!part.isEmpty()) {
				int eq = part.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
				// A bare name with no '=' maps to the empty string.
				p.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	public static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
