/*
 * Stand-in for the public "what is my IP" page that InternetIpUtil asks (test side).
 * An HTTP server on 127.0.0.1 answering /ic.asp with the address the request came from and the place
 * known for it, in the page form InternetIpUtil parses, encoded in GB2312 as the real page is.
 * Places are state that tests set (an unknown address has none); it looks nothing up and keeps nothing on disk.
 */
package standin.ip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import standin.HttpStandIn;

public class PublicIpStandIn {
	private static final Charset GB2312 = Charset.forName("GB2312");
	private final HttpServer server;
	private final Map<String, String> places = new HashMap<String, String>();

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public PublicIpStandIn(int port) throws IOException {
		server = HttpStandIn.start("127.0.0.1", port, "ip-standin", Map.<String, HttpHandler>of("/ic.asp", this::page));
	}

	/** "127.0.0.1:port/ic.asp", the value for InternetIpUtil.QUERY_WEB2. */
	public String getUrl() {
		return "127.0.0.1:" + server.getAddress().getPort() + "/ic.asp";
	}

	/** The place shown for an address (one word: the page ends with it). */
	public synchronized void setPlace(String ip, String place) {
		places.put(ip, place);
	}

	public void stop() {
		HttpStandIn.stop(server);
	}

	private void page(HttpExchange ex) throws IOException {
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String place;
		synchronized (this) {
			place = places.containsKey(ip) ? places.get(ip) : "";
		}
		byte[] b = ("<html>\n<head><meta http-equiv=\"content-type\" content=\"text/html; charset=gb2312\">"
				+ "<title>您的IP地址</title></head>\n<body style=\"margin:0px\"><center>您的IP是：[" + ip + "] " + place
				+ "</center></body>\n</html>\n").getBytes(GB2312);
		HttpStandIn.send(ex, 200, "text/html; charset=gb2312", b);
	}
}
