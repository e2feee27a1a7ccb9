/*
 * Stand-in for the home router (a device), for the start and the tests. It is not the firmware: it
 * holds one router in memory and answers, on HTTP at 127.0.0.1 (port 80 unless told otherwise), the
 * LAN protocol the app speaks (DeviceNetworkHelper, MessageLocal and the tasks):
 *   /cgi-bin/login.cgi   GET: the router names itself (sys_model, mac); POST username/password: a
 *                        session cookie "sid" and result="ok" mac="..", or result="fail" reason="..".
 *   /cgi-bin/config.cgi  (session needed, else result="need_login") GET ?xml=[dev.a.b]: that part of
 *                        the config; POST <cmd><ITEM cmd=".."/></cmd>: ifrate, sysinfo, wlanstatus,
 *                        dhcplease, dhcpcstatus, linkstatus, wandetect; POST <report>: the wandetect
 *                        poll; POST form op=reboot: "success" and a reboot.
 *   /cgi-bin/submit.cgi  (session needed) POST <dev>...</dev>: applied to the state; result="ok" status="done".
 * *_rsa values are decrypted with RsaKeys on the way in and encrypted on the way out. It does not
 * route, run radios or DHCP: stations, their rates and leases, the WAN cable and what the ISP side
 * offers are state that tests set.
 */
package standin.router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.HttpStandIn;

public class RouterStandIn extends HttpStandIn {
	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z_][\\w.]*)((?:\\s+[\\w:]+\\s*=\\s*\"[^\"]*\")*)\\s*(/?)>");
	private static final Pattern ATTR = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");
	private static final long DETECT_MS = 2000;

	private final String mac;
	private final String model = "WR-N300";
	private final String firmware = "V1.2.8 Build 1444";
	private final String hardware = "V1.0";
	private final String sn = "SN1404015A0001";
	private String adminPassword = "admin";
	private long bootTime = System.currentTimeMillis();
	// config sections by path under <dev>, each a list of ITEMs; *_rsa values are kept as plain text
	private final Map<String, List<Map<String, String>>> sections = new LinkedHashMap<String, List<Map<String, String>>>();
	private final List<Station> stations = new ArrayList<Station>();
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, Long> detects = new HashMap<String, Long>();
	// the ISP side of the WAN port
	private boolean wanLink = true;
	private String ispType = "DHCP";
	private final String[] ispLease = { "10.20.30.41", "255.255.255.0", "10.20.30.1", "10.20.30.1" };
	private HttpServer server;

	static class Station {
		String mac, ip, hostname, rssi;
		long rxRate, txRate, since = System.currentTimeMillis();
	}

	public RouterStandIn() {
		this("84:82:F4:5A:00:01");
	}

	/** A router with another MAC (a second router of the same maker). */
	public RouterStandIn(String mac) {
		this.mac = mac;
		section("sys.config", "config_check", "1", "autosave", "disable");
		section("wifi.radio", "name", "wifi0", "country", "CN", "mode", "bgn", "channel", "6", "power", "20", "max_power", "27");
		section("wifi.vap", "name", "wlan0", "radio", "wifi0", "mode", "ap", "ssid", "Home-5A01", "auth", "WPA/WPA2-PSK",
				"auth_key_rsa", "12345678");
		section("mod.basic.wan", "mode", "dhcpc", "interface", "eth1");
		addStation("8C:BE:BE:11:22:01", "192.168.62.101", "android-phone", 204800, 819200);
		addStation("3C:07:54:11:22:02", "192.168.62.102", "MacBook-Air", 81920, 409600);
		addStation("00:E0:4C:11:22:03", "192.168.62.103", "desktop-pc", 40960, 163840);
	}

	private void section(String path, String... kv) {
		sections.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>()).add(attrs(kv));
	}

	/** Listens on a loopback address of this machine (127.x.x.x) and port. */
	public synchronized void start(String ip, int port) throws IOException {
		server = HttpStandIn.start(ip, port, "router-standin", Map.<String, HttpHandler>of("/", this::handle));
	}

	public synchronized void stop() {
		if (server != null) {
			HttpStandIn.stop(server);
			server = null;
		}
	}

	// ---- accessors for the tests ----

	public String getMac() { return mac; }
	public synchronized String getAdminPassword() { return adminPassword; }
	public synchronized String getSsid() { return item("wifi.vap", "wlan0").get("ssid"); }
	/** The Wi-Fi key in plain text, "" when open. */
	public synchronized String getWifiKey() { return item("wifi.vap", "wlan0").getOrDefault("auth_key_rsa", ""); }
	public synchronized int getWifiPower() { return Integer.parseInt(item("wifi.radio", "wifi0").get("power")); }
	/** dhcpc, pppoe or static. */
	public synchronized String getWanMode() { return item("mod.basic.wan", null).get("mode"); }
	/** A field of the WAN config (username, password_rsa as plain text, ip, netmask, gateway, dns), or null. */
	public synchronized String getWanField(String name) { return item("mod.basic.wan", null).get(name); }
	public synchronized boolean isConfigChecked() { return "1".equals(item("sys.config", null).get("config_check")); }
	public synchronized void setConfigCheck(boolean checked) { item("sys.config", null).put("config_check", checked ? "1" : "0"); }
	/** Uptime as hh:mm:ss, as sysinfo reports it. */
	public synchronized String getUptime() {
		long s = (System.currentTimeMillis() - bootTime) / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
	/** Is the cable plugged in on the WAN port. */
	public synchronized void setWanLink(boolean link) { wanLink = link; }
	/** What the ISP side offers, as WAN detection finds it: DHCP, PPPOE or STATIC. */
	public synchronized void setIspType(String type) { ispType = type; }
	/** Rates in bits/s; the station associates now on wlan0 and holds a DHCP lease. */
	public synchronized void addStation(String mac, String ip, String hostname, long rxRate, long txRate) {
		removeStation(mac);
		Station st = new Station();
		st.mac = mac;
		st.ip = ip;
		st.hostname = hostname;
		st.rxRate = rxRate;
		st.txRate = txRate;
		st.rssi = (-40 - 7 * stations.size()) + "dBm";
		stations.add(st);
	}
	public synchronized void removeStation(String mac) { stations.removeIf(st -> st.mac.equalsIgnoreCase(mac)); }
	public synchronized List<String> getStationMacs() {
		List<String> macs = new ArrayList<String>();
		for (Station st : stations) {
			macs.add(st.mac);
		}
		return macs;
	}
	/** Forgets every login session: the next request gets the need-login reply. */
	public synchronized void expireSessions() { sessions.clear(); }

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		synchronized (this) {
			awaitRelease();
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			if (path.equals("/cgi-bin/login.cgi")) {
				reply = post ? login(ex, form(body)) : "<login><ITEM sys_model=\"" + model + "\" mac=\"" + mac + "\" /></login>";
			} else if (!path.equals("/cgi-bin/config.cgi") && !path.equals("/cgi-bin/submit.cgi")) {
				reply = null;
			} else if (!hasSession(ex)) {
				reply = "<return><ITEM result=\"need_login\" /></return>";
			} else if (path.equals("/cgi-bin/submit.cgi")) {
				reply = post ? submit(body) : null;
			} else if (!post) {
				String q = ex.getRequestURI().getQuery();
				reply = q != null && q.startsWith("xml=[") && q.endsWith("]") ? config(q.substring(5, q.length() - 1)) : null;
			} else if (body.trim().startsWith("<")) {
				reply = command(body);
			} else if ("reboot".equals(form(body).get("op"))) {
				bootTime = System.currentTimeMillis();
				sessions.clear();
				reply = "success";
			} else {
				reply = null;
			}
		}
		send(ex, reply == null ? 404 : 200, reply != null && reply.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8",
				reply == null ? "not found" : reply);
	}

	private String login(HttpExchange ex, Map<String, String> form) {
		if (!"admin".equals(form.get("username")) || !adminPassword.equals(form.get("password"))) {
			return "<return><ITEM result=\"fail\" reason=\"wrong user name or password\" /></return>";
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.add(sid);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; path=/");
		return "<return><ITEM result=\"ok\" mac=\"" + mac + "\" /></return>";
	}

	private boolean hasSession(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith("sid=") && sessions.contains(c.trim().substring(4))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The sections under "dev.a.b" nested as in the router's XML ("dev" alone = everything). */
	private String config(String query) {
		String prefix = query.equals("dev") ? "" : query.startsWith("dev.") ? query.substring(4) : null;
		StringBuilder sb = new StringBuilder("<dev>");
		List<String> open = new ArrayList<String>();
		for (Map.Entry<String, List<Map<String, String>>> e : sections.entrySet()) {
			if (prefix == null || !(prefix.isEmpty() || e.getKey().equals(prefix) || e.getKey().startsWith(prefix + "."))) {
				continue;
			}
			String[] parts = e.getKey().split("\\.");
			int common = 0;
			while (common < open.size() && common < parts.length && open.get(common).equals(parts[common])) {
				common++;
			}
			while (open.size() > common) {
				sb.append("</").append(open.remove(open.size() - 1)).append('>');
			}
			for (int i = common; i < parts.length; i++) {
				open.add(parts[i]);
				sb.append('<').append(parts[i]).append('>');
			}
			for (Map<String, String> item : e.getValue()) {
				sb.append(xmlItem(item, ""));
			}
		}
		while (!open.isEmpty()) {
			sb.append("</").append(open.remove(open.size() - 1)).append('>');
		}
		return sb.append("</dev>").toString();
	}

	/** An ITEM element; *_rsa values go out encrypted. */
	private static String xmlItem(Map<String, String> attrs, String children) {
		StringBuilder sb = new StringBuilder("<ITEM");
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			String v = a.getKey().endsWith("_rsa") ? RsaKeys.encryptHex(a.getValue()) : a.getValue();
			sb.append(' ').append(a.getKey()).append("=\"").append(v.replace("&", "&amp;").replace("\"", "&quot;")
					.replace("<", "&lt;").replace(">", "&gt;")).append('"');
		}
		return children.isEmpty() ? sb.append(" />").toString() : sb.append('>').append(children).append("</ITEM>").toString();
	}

	private static Map<String, String> attrs(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private Map<String, String> item(String path, String name) {
		for (Map<String, String> it : sections.getOrDefault(path, new ArrayList<Map<String, String>>())) {
			if (name == null || name.equals(it.get("name"))) {
				return it;
			}
		}
		return null;
	}

	/** The ITEMs of an XML document, each with the path of its parent elements below the root. */
	private static List<Map.Entry<String, Map<String, String>>> parse(String xml) {
		List<Map.Entry<String, Map<String, String>>> items = new ArrayList<Map.Entry<String, Map<String, String>>>();
		List<String> stack = new ArrayList<String>();
		Matcher m = TAG.matcher(xml);
		while (m.find()) {
			if (!m.group(1).isEmpty()) {
				stack.remove(stack.size() - 1);
				continue;
			}
			if (m.group(2).equals("ITEM")) {
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				Matcher a = ATTR.matcher(m.group(3));
				while (a.find()) {
					attrs.put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<")
							.replace("&gt;", ">").replace("&amp;", "&"));
				}
				items.add(Map.entry(String.join(".", stack.subList(Math.min(1, stack.size()), stack.size())), attrs));
			}
			if (m.group(4).isEmpty()) {
				stack.add(m.group(2));
			}
		}
		return items;
	}

	private String submit(String body) {
		for (Map.Entry<String, Map<String, String>> e : parse(body)) {
			String error = apply(e.getKey(), e.getValue());
			if (error != null) {
				return "<return><ITEM result=\"fail\" reason=\"" + error + "\" /></return>";
			}
		}
		return "<return><ITEM result=\"ok\" status=\"done\" /></return>";
	}

	private String apply(String path, Map<String, String> attrs) {
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			String plain = a.getKey().endsWith("_rsa") ? RsaKeys.decryptHex(a.getValue()) : a.getValue();
			if (plain == null) {
				return "cannot decrypt " + a.getKey();
			}
			a.setValue(plain);
		}
		if (path.equals("sys.users")) {
			if (!"admin".equals(attrs.get("name")) || !adminPassword.equals(attrs.get("oldpassword_rsa"))) {
				return "old password error";
			}
			if (attrs.getOrDefault("password_rsa", "").isEmpty()) {
				return "empty password";
			}
			adminPassword = attrs.get("password_rsa");
			return null;
		}
		Map<String, String> target = item(path, attrs.get("name"));
		if (target == null) {
			return "unknown " + path;
		}
		if (path.equals("mod.basic.wan")) {
			// a new WAN mode replaces the fields of the old one
			String eth = target.get("interface");
			target.clear();
			target.put("mode", attrs.get("mode"));
			target.put("interface", eth);
		}
		if ("open".equals(attrs.get("auth"))) {
			target.remove("auth_key_rsa");
		}
		target.putAll(attrs);
		if (path.equals("sys.config") && "enable".equals(attrs.get("autosave"))) {
			target.put("config_check", "1");
		}
		return null;
	}

	private String command(String body) {
		StringBuilder sb = new StringBuilder("<return>");
		boolean report = body.trim().startsWith("<report");
		for (Map.Entry<String, Map<String, String>> e : parse(body)) {
			Map<String, String> in = e.getValue();
			String cmd = in.getOrDefault("cmd", "");
			String eth = in.getOrDefault("interface", "");
			if (report && cmd.equals("wandetect")) {
				Long started = detects.get(in.get("serial"));
				if (started == null) {
					sb.append(xmlItem(attrs("cmd", cmd, "status", "none", "type", "none"), ""));
				} else if (System.currentTimeMillis() - started < DETECT_MS) {
					sb.append(xmlItem(attrs("cmd", cmd, "serial", in.get("serial"), "status", "doing"), ""));
				} else {
					sb.append(xmlItem(attrs("cmd", cmd, "serial", in.get("serial"), "status", "done", "type", wanLink ? ispType : "none"), ""));
				}
			} else if (cmd.equals("wandetect")) {
				String serial = Long.toHexString(System.nanoTime()) + "-" + detects.size();
				detects.put(serial, System.currentTimeMillis());
				sb.append(xmlItem(attrs("cmd", cmd, "serial", serial, "status", "doing"), ""));
			} else if (cmd.equals("sysinfo")) {
				sb.append(xmlItem(attrs("sys_model", model, "firmware_version", firmware, "hardware_version", hardware, "sn", sn,
						"uplink_interface_mac", mac, "location", "", "work_mode", "router", "uptime", getUptime()), ""));
			} else if (cmd.equals("ifrate")) {
				// what the WAN port receives is what the stations download, and the other way round
				long rx = 0, tx = 0;
				for (Station st : stations) {
					rx += wanLink ? st.txRate : 0;
					tx += wanLink ? st.rxRate : 0;
				}
				sb.append(xmlItem(attrs("cmd", cmd, "interface", eth, "rx_rate", "" + rx, "tx_rate", "" + tx), ""));
			} else if (cmd.equals("wlanstatus")) {
				StringBuilder subs = new StringBuilder();
				for (Station st : item("wifi.vap", eth) == null ? new ArrayList<Station>() : stations) {
					long secs = (System.currentTimeMillis() - st.since) / 1000;
					subs.append("<SUB mac=\"" + st.mac + "\" data_rx_rate=\"" + st.rxRate + "\" data_tx_rate=\"" + st.txRate
							+ "\" current_phy_tx_rate=\"150\" current_phy_rx_rate=\"130\" rssi=\"" + st.rssi + "\" rx_bytes=\""
							+ st.rxRate / 8 * secs + "\" tx_bytes=\"" + st.txRate / 8 * secs + "\" uptime=\"" + secs + "\" />");
				}
				sb.append(xmlItem(attrs("cmd", cmd, "interface", eth), subs.length() == 0 ? " " : subs.toString()));
			} else if (cmd.equals("dhcplease")) {
				StringBuilder subs = new StringBuilder();
				for (Station st : stations) {
					subs.append("<SUB lease=\"" + (st.since / 1000 + 86400) + " " + st.mac.toLowerCase() + " " + st.ip + " "
							+ st.hostname.replace(' ', '-') + " *\" />");
				}
				sb.append(xmlItem(attrs("cmd", cmd), subs.length() == 0 ? " " : subs.toString()));
			} else if (cmd.equals("dhcpcstatus")) {
				boolean got = wanLink && ispType.equals("DHCP") && "dhcpc".equals(getWanMode()) && eth.equals(getWanField("interface"));
				sb.append(xmlItem(attrs("cmd", cmd, "interface", eth, "status", got ? "got" : "none", "ip", got ? ispLease[0] : "0.0.0.0",
						"netmask", got ? ispLease[1] : "", "gateway", got ? ispLease[2] : "", "dns", got ? ispLease[3] : ""), ""));
			} else if (cmd.equals("linkstatus")) {
				boolean up = wanLink && eth.equals(getWanField("interface"));
				sb.append(xmlItem(attrs("cmd", cmd, "interface", eth, "link", up ? "connect" : "unconnect"), ""));
			} else {
				sb.append(xmlItem(attrs("cmd", cmd, "result", "fail", "reason", "unknown command"), ""));
			}
		}
		return sb.append("</return>").toString();
	}
}
