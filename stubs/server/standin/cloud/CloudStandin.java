/*
 * Stand-in for the cloud service that commands routers (test side, used by the start and the tests).
 * An HTTP server on 127.0.0.1 serving the app's JSON API under /bhu_api/v1/ from state in memory:
 * accounts by phone number (the SMS code it would send is printed on System.out and readable through
 * lastCode), tokens, bound routers with their names and online flags, per-router settings,
 * stations, statistics, speed test, plugins and explore data. cmd/generate applies the command to that
 * state, cmd/status answers done; what a call changes, later calls show. It also answers the forum login
 * (/api/mobile/index.php, with a Set-Cookie) and serves a small forum page at /.
 * It sends no SMS, talks to no router (the seed methods below play the routers' part) and keeps nothing on disk.
 */
package standin.cloud;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.HttpStandIn;

public class CloudStandin extends HttpStandIn {
	private static final String API = "/bhu_api/v1/";
	/** Samples of one speed test; the app gets one more per poll, the last one has last:true. */
	private static final int SPEED_SAMPLES = 5;

	/** A user: phone number, uid, session tokens, forum password (utb) and what the user keeps. */
	public static class Account {
		public final String phone;
		public final String uid;
		public String aToken;
		public String rToken;
		public final String utb;
		/** Bound router MAC to the name the user gave it. */
		public final Map<String, String> bound = new LinkedHashMap<String, String>();
		/** Explore nicks and focus marks, by terminal MAC (ws/nick, ws/focus carry no router MAC). */
		public final Map<String, String> nicks = new HashMap<String, String>();
		public final Set<String> focus = new HashSet<String>();
		/** Push registrations by push client id (dt), with the form the app sent. */
		public final Map<String, Map<String, String>> push = new LinkedHashMap<String, Map<String, String>>();

		Account(String phone, String uid, String utb) {
			this.phone = phone;
			this.uid = uid;
			this.utb = utb;
		}
	}

	/** A terminal on a router. Rates in bits/s; sessions are {login_at, logout_at} in ms, logout 0 = still on. */
	public static class Station {
		public final String mac;
		public String hostname;
		public boolean online;
		public long rxRate;
		public long txRate;
		public final List<long[]> sessions = new ArrayList<long[]>();

		Station(String mac) {
			this.mac = mac;
		}
	}

	/** A phone seen by the Wi-Fi sniffer: type name and sightings {snifftime ms, duration s, still here 0/1}. */
	public static class Neighbour {
		public final String mac;
		public String type;
		public final List<long[]> sniffs = new ArrayList<long[]>();

		Neighbour(String mac) {
			this.mac = mac;
		}

		long last() {
			long t = 0;
			for (long[] s : sniffs) {
				t = Math.max(t, s[0]);
			}
			return t;
		}
	}

	/** A router known to the cloud, with its settings and what it reports. */
	public static class Router {
		public final String mac;
		public boolean online = true;
		public String swver = "V1.2.8 Build 1444";
		public String hdver = "H1.0";
		/** Firmware the cloud wants the router on; null = no forced upgrade. */
		public String upgradeTo;
		public long bootTime = System.currentTimeMillis();
		public String ssid;
		public String auth = "WPA/WPA2-PSK";
		public String vapPwd = "12345678";
		public String adminPwd = "admin";
		public int power = 27;
		public String wanMode = "DHCP";
		public String pppoeUser = "";
		public String pppoePwd = "";
		public String wanIp = "198.51.100.23";
		public String netmask = "255.255.255.0";
		public String gateway = "198.51.100.1";
		public String dns = "198.51.100.1";
		public String address = "Local test";
		public String carrier = "Loopback ISP";
		/** WAN rates in bits/s and the highest rx rate reported. */
		public long wanRx;
		public long wanTx;
		public long ratePeak;
		public final Map<String, Station> stations = new LinkedHashMap<String, Station>();
		/** Black list by station MAC. */
		public final Set<String> blocked = new LinkedHashSet<String>();
		/** Rate limits by station MAC: {rx_limit, tx_limit} as the configs reply carries them. */
		public final Map<String, long[]> limits = new LinkedHashMap<String, long[]>();
		/** Device names given by the user, by station MAC. */
		public final Map<String, String> names = new LinkedHashMap<String, String>();
		/** Traffic records {days ago (0 today, 1 yesterday), hour, rx bytes, tx bytes, stations}. */
		public final List<long[]> traffic = new ArrayList<long[]>();
		public final Map<String, Neighbour> neighbours = new LinkedHashMap<String, Neighbour>();
		public boolean utoOn;
		public boolean utoStrangerOn;
		public String utoTimeslot = "";
		public int utoTimeslotMode = 1;
		public boolean uwtOn;
		public String uwtTimeslot = "";
		public boolean uwsOn = true;
		/** Download speed the speed test measures, KB/s. */
		public long speedKBps = 2048;
		long speedStart;
		int speedPolls;

		Router(String mac, String ssid) {
			this.mac = mac;
			this.ssid = ssid;
		}
	}

	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Router> routers = new LinkedHashMap<String, Router>();
	private final Map<String, String> sentCodes = new HashMap<String, String>();
	private final Map<String, String> validCodes = new HashMap<String, String>();
	private final Map<String, String> tasks = new HashMap<String, String>();
	private int nextTask = 1;

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public CloudStandin(int port) throws IOException {
		server = HttpStandIn.start("127.0.0.1", port, "cloud-standin",
				Map.<String, HttpHandler>of(API, this::api, "/", this::forum));
	}

	/** "127.0.0.1:port", the value for RemoteMsgHelper.mIP. */
	public String getHost() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		HttpStandIn.stop(server);
	}

	// ---- seed data and state for tests ----

	/** The last SMS code sent to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return sentCodes.get(phone);
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	/** Adds (or returns) a router that reports to the cloud, online, with default settings. */
	public synchronized Router addRouter(String mac, String ssid) {
		Router r = routers.get(up(mac));
		if (r == null) {
			r = new Router(up(mac), ssid);
			routers.put(r.mac, r);
		}
		return r;
	}

	public synchronized Router router(String mac) {
		return routers.get(up(mac));
	}

	/** Creates the account if needed and binds the router to it under its SSID. */
	public synchronized Account bind(String phone, String mac) {
		Account a = accounts.get(phone);
		if (a == null) {
			a = newAccount(phone);
		}
		Router r = routers.get(up(mac));
		a.bound.put(r.mac, r.ssid);
		return a;
	}

	public synchronized void setOnline(String mac, boolean online) {
		routers.get(up(mac)).online = online;
	}

	/** Makes the cloud force the router onto this firmware (null clears the flag). */
	public synchronized void setUpgrade(String mac, String version) {
		routers.get(up(mac)).upgradeTo = version;
	}

	public synchronized void setWanRate(String mac, long rx, long tx) {
		Router r = routers.get(up(mac));
		r.wanRx = rx;
		r.wanTx = tx;
		r.ratePeak = Math.max(r.ratePeak, rx);
	}

	/** Adds a station (rates in bits/s); an online one starts a session now. */
	public synchronized Station addStation(String routerMac, String mac, String hostname, boolean online, long rxRate,
			long txRate) {
		Station s = new Station(up(mac));
		s.hostname = hostname;
		s.rxRate = rxRate;
		s.txRate = txRate;
		routers.get(up(routerMac)).stations.put(s.mac, s);
		setStationOnline(routerMac, mac, online);
		return s;
	}

	/** Brings a station on or off line, opening or closing its current session. */
	public synchronized void setStationOnline(String routerMac, String mac, boolean online) {
		Station s = routers.get(up(routerMac)).stations.get(up(mac));
		if (online && !s.online) {
			s.sessions.add(new long[] { System.currentTimeMillis(), 0 });
		} else if (!online && s.online && !s.sessions.isEmpty()) {
			s.sessions.get(s.sessions.size() - 1)[1] = System.currentTimeMillis();
		}
		s.online = online;
	}

	/** Adds a past session of a station (ms since the epoch). */
	public synchronized void addSession(String routerMac, String mac, long loginAt, long logoutAt) {
		routers.get(up(routerMac)).stations.get(up(mac)).sessions.add(0, new long[] { loginAt, logoutAt });
	}

	/** Adds an hour of traffic: daysAgo 0 = today, 1 = yesterday. */
	public synchronized void addTraffic(String routerMac, int daysAgo, int hour, long rxBytes, long txBytes, int sta) {
		routers.get(up(routerMac)).traffic.add(new long[] { daysAgo, hour, rxBytes, txBytes, sta });
	}

	/** Records a sighting of a phone by the router's sniffer; present = it is still around. */
	public synchronized Neighbour addSniff(String routerMac, String mac, String type, long snifftime, int durationSec,
			boolean present) {
		Router r = routers.get(up(routerMac));
		Neighbour n = r.neighbours.get(up(mac));
		if (n == null) {
			n = new Neighbour(up(mac));
			r.neighbours.put(n.mac, n);
		}
		n.type = type;
		n.sniffs.add(new long[] { snifftime, durationSec, present ? 1 : 0 });
		return n;
	}

	// ---- HTTP ----

	private void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(API.length());
		Map<String, String> p = form(ex);
		Map<String, Object> reply;
		String bad = null;
		synchronized (this) {
			// This wait runs under the lock, but wait() inside awaitRelease gives the lock up, so
			// release() and the seed methods still get through while replies are held.
			awaitRelease();
			try {
				reply = call(path, p, ex.getRequestHeaders(), ex.getResponseHeaders());
			} catch (Fail f) {
				reply = obj("success", false, "code", f.code, "codemsg", f.getMessage());
			} catch (RuntimeException | JSONException e) {
				// missing or malformed parameters
				reply = null;
				bad = e.toString();
			}
		}
		if (bad != null) {
			send(ex, 400, "text/plain", "bad request: " + bad);
		} else if (reply == null) {
			send(ex, 404, "text/plain", "no such endpoint: " + path);
		} else {
			send(ex, 200, "application/json;charset=utf-8", new JSONObject(reply).toString());
		}
	}

	private static Map<String, Object> ok(Object result) {
		return obj("success", true, "code", 200, "codemsg", "ok", "result", result);
	}

	private Map<String, Object> call(String path, Map<String, String> p, Headers h, Headers out) throws JSONException {
		long now = System.currentTimeMillis();
		if (path.equals("user/captcha/fetch_captcha")) {
			String acc = p.get("acc");
			if (acc == null || !acc.matches("\\d{11}")) {
				throw new Fail(271);
			}
			// The code is padded to six digits, so 4217 becomes 004217. A new fetch replaces the
			// old code. Codes never expire here: sessions/create uses a code once and removes it,
			// while lastCode still returns it afterwards.
			String code = String.format("%06d", rnd.nextInt(1000000));
			sentCodes.put(acc, code);
			validCodes.put(acc, code);
			System.out.println("[cloud stand-in] SMS code for " + acc + ": " + code);
			return ok(obj());
		}
		if (path.equals("sessions/create")) {
			String acc = p.get("acc"), captcha = p.get("captcha");
			if (empty(captcha)) {
				throw new Fail(275);
			}
			if (acc == null || !captcha.equals(validCodes.get(acc))) {
				throw new Fail(276);
			}
			validCodes.remove(acc);
			Account a = accounts.get(acc);
			if (a == null) {
				a = newAccount(acc);
			}
			// Each login replaces both tokens, so the tokens of an earlier session stop matching
			// in auth.
			a.aToken = token(16);
			a.rToken = token(16);
			out.add("A-Token-Header", a.aToken);
			out.add("R-Token-Header", a.rToken);
			out.add("S-Time-Header", String.valueOf(now));
			return ok(session(a));
		}
		Account a = auth(h, p);
		if (path.equals("sessions/validates")) {
			out.add("S-Time-Header", String.valueOf(now));
			return ok(session(a));
		}
		if (path.equals("user/device/fetchbinded")) {
			return ok(bindList(a));
		}
		if (path.equals("urouter/mobile/device/register")) {
			a.push.put(p.get("dt"), p);
			return ok(obj());
		}
		if (path.equals("urouter/mobile/device/destory")) {
			a.push.remove(p.get("dt"));
			return ok(obj());
		}
		if (path.equals("urouter/device/ws/nick")) {
			a.nicks.put(up(p.get("hd_mac")), p.get("nick"));
			return ok(obj());
		}
		if (path.equals("urouter/device/ws/focus")) {
			if ("true".equals(p.get("focus"))) {
				a.focus.add(up(p.get("hd_mac")));
			} else {
				a.focus.remove(up(p.get("hd_mac")));
			}
			return ok(obj());
		}
		if (path.equals("user/device/bind")) {
			Router r = routers.get(up(p.get("mac")));
			if (r == null) {
				throw new Fail(340);
			}
			// Only one account may own a router: a router already bound to this account gives 342,
			// and one bound to another account gives 344.
			for (Account other : accounts.values()) {
				if (other.bound.containsKey(r.mac)) {
					throw new Fail(other == a ? 342 : 344);
				}
			}
			a.bound.put(r.mac, r.ssid);
			return ok(obj());
		}
		// Every call after this point names its router by mac, in any letter case, and the router
		// must be bound to this account.
		Router r = routers.get(up(p.get("mac")));
		if (r == null) {
			throw new Fail(702);
		}
		if (!a.bound.containsKey(r.mac)) {
			throw new Fail(345);
		}
		switch (path) {
		case "user/device/unbind":
			a.bound.remove(r.mac);
			return ok(obj());
		case "user/device/modify/device_name":
			a.bound.put(r.mac, p.get("device_name"));
			return ok(obj());
		case "user/device/check_upgrade":
			return ok(obj("online", r.online, "forceDeviceUpdate", r.upgradeTo != null, "forceAppUpdate", false,
					"currentDVB", r.swver, "currentAVB", p.get("appver")));
		case "urouter/device/configs":
			return ok(configs(r));
		case "urouter/device/plugins":
			return ok(obj("uto", obj("on", r.utoOn, "stranger_on", r.utoStrangerOn, "timeslot", r.utoTimeslot,
					"timeslot_mode", r.utoTimeslotMode),
					"uwt", obj("on", r.uwtOn, "timeslot", r.uwtTimeslot, "enable", wifiEnabled(r)),
					"uws", obj("on", r.uwsOn, "recent_c", recent(r, now).size())));
		case "urouter/device/upd_plugin_terminal_online":
			r.utoOn = "true".equals(p.get("on"));
			r.utoStrangerOn = "true".equals(p.get("stranger_on"));
			r.utoTimeslot = p.containsKey("timeslot") ? p.get("timeslot") : "";
			r.utoTimeslotMode = Integer.parseInt(p.containsKey("timeslot_mode") ? p.get("timeslot_mode") : "1");
			return ok(obj());
		case "urouter/device/upd_plugin_wifisniffer":
			r.uwsOn = "true".equals(p.get("on"));
			return ok(obj());
		case "urouter/device/mode":
			return ok(obj("mode", r.wanMode, "p_un", r.pppoeUser, "p_pwd", r.pppoePwd, "ip", r.wanIp, "netmask",
					r.netmask, "gateway", r.gateway, "dns", r.dns));
		case "urouter/device/fetch/vap_password":
			return ok(obj("ssid", r.ssid, "password", r.vapPwd));
		case "urouter/device/fetch/admin_password":
			return ok(obj("password", r.adminPwd));
		case "urouter/device/device_query_used_status":
			return ok(statistic(r));
		case "urouter/device/hd_detail":
			return ok(detail(r, up(p.get("hd_mac")), now));
		case "urouter/device/ws/neighbour": {
			List<Object> items = new ArrayList<Object>();
			for (Neighbour n : byLast(r.neighbours.values())) {
				items.add(obj("hd_mac", n.mac, "tt", n.type, "last_snifftime", n.last(), "ws_count", n.sniffs.size(),
						"nick", a.nicks.get(n.mac), "focus", a.focus.contains(n.mac)));
			}
			return ok(obj("total", items.size(), "items", page(items, p)));
		}
		case "urouter/device/ws/details": {
			List<Object> items = new ArrayList<Object>();
			Neighbour n = r.neighbours.get(up(p.get("hd_mac")));
			List<long[]> sniffs = new ArrayList<long[]>(n == null ? new ArrayList<long[]>() : n.sniffs);
			sniffs.sort((x, y) -> Long.compare(y[0], x[0]));
			for (long[] s : sniffs) {
				items.add(obj("duration", s[2] == 1 ? (now - s[0]) / 1000 : s[1], "state", s[2] == 1 ? 0 : 1,
						"snifftime", s[0]));
			}
			return ok(obj("total", items.size(), "items", page(items, p)));
		}
		case "urouter/device/ws/recent": {
			List<Object> items = new ArrayList<Object>();
			for (Neighbour n : recent(r, now)) {
				items.add(obj("hd_mac", n.mac, "tt", n.type, "last_snifftime", n.last()));
			}
			return ok(obj("total", items.size(), "items", page(items, p)));
		}
		case "urouter/device/ws/community":
			return ok(community(r));
		default:
			break;
		}
		// everything below needs the router on line
		if (!r.online) {
			throw new Fail(341);
		}
		switch (path) {
		case "user/device/force_upgrade":
			if (r.upgradeTo != null) {
				r.swver = r.upgradeTo;
				r.upgradeTo = null;
				r.bootTime = now;
			}
			return ok(obj());
		case "urouter/device/enter":
			return ok(obj("rate_peak", r.ratePeak, "tx_rate", r.wanTx, "rx_rate", r.wanRx, "power", r.power,
					"ohd_count", onlineCount(r)));
		case "urouter/device/setting":
			return ok(obj("mac", r.mac, "oem_swver", r.swver, "oem_hdver", r.hdver, "uptime",
					Math.min(Integer.MAX_VALUE, now - r.bootTime), "vap_auth", r.auth, "mode", r.wanMode, "wan_ip",
					r.wanIp));
		case "urouter/device/device_rx_rate":
			return ok(obj("rx_rate", r.wanRx));
		case "urouter/device/hd_list": {
			List<Object> items = new ArrayList<Object>();
			// blocked stations are on the black list instead
			for (Station s : r.stations.values()) {
				if (!r.blocked.contains(s.mac)) {
					items.add(obj("hd_mac", s.mac, "rx_rate", s.online ? s.rxRate : 0, "tx_rate", s.online ? s.txRate : 0,
							"n", name(r, s.mac), "online", s.online));
				}
			}
			return ok(obj("total", items.size(), "items", page(items, p)));
		}
		case "urouter/device/device_peak_section":
			r.speedStart = now;
			r.speedPolls = 0;
			return ok(obj());
		case "urouter/device/device_peak_section_fetch": {
			List<Object> rxs = new ArrayList<Object>();
			if (r.speedStart != 0) {
				r.speedPolls = Math.min(SPEED_SAMPLES, r.speedPolls + 1);
				long kb = 0;
				for (int k = 1; k <= r.speedPolls; k++) {
					kb += r.speedKBps * (90 + (k * 7) % 21) / 100;
					rxs.add(obj("time_cost", k * 1000L, "rx_bytes", kb * 1024, "last", k == SPEED_SAMPLES));
				}
			}
			return ok(obj("rxs", rxs));
		}
		case "cmd/generate": {
			// The command changes the state at once, and its task is stored as done even though
			// this reply says pending. The next cmd/status therefore says done, and an unknown
			// taskid gives fail.
			command(r, p.get("opt"), p.get("subopt"), p.get("extparams"), now);
			String id = String.valueOf(nextTask++);
			tasks.put(id, "done");
			return ok(obj("taskid", id, "state", "pending"));
		}
		case "cmd/status": {
			String state = tasks.get(p.get("taskid"));
			return ok(obj("taskid", p.get("taskid"), "state", state == null ? "fail" : state));
		}
		default:
			return null;
		}
	}

	/** Applies a remote config command (RemoteConfigHelper) to the router's state. */
	private void command(Router r, String opt, String subopt, String extparams, long now) throws JSONException {
		JSONObject ext;
		try {
			ext = empty(extparams) ? new JSONObject() : new JSONObject(extparams);
		} catch (JSONException e) {
			throw new Fail(701);
		}
		// Only opt 151 uses subopt. For example, 152 with any subopt is a reboot, and a reboot
		// here only resets bootTime.
		String cmd = opt + "/" + (opt.equals("151") ? subopt : "");
		switch (cmd) {
		case "152/":
			r.bootTime = now;
			return;
		case "125/":
			r.uwtOn = true;
			r.uwtTimeslot = ext.getString("timeslot");
			return;
		case "126/":
			r.uwtOn = false;
			return;
		case "151/02":
			r.power = ext.getInt("power");
			return;
		case "151/03":
			r.ssid = ext.getString("ssid");
			r.auth = ext.getString("auth");
			// For an open network the password becomes empty, and auth_key is not read.
			r.vapPwd = "open".equals(r.auth) ? "" : ext.getString("auth_key");
			return;
		case "151/04": {
			boolean add = ext.has("incr");
			JSONArray macs = ext.getJSONObject(add ? "incr" : "del").getJSONArray("macs");
			for (int k = 0; k < macs.length(); k++) {
				if (add) {
					r.blocked.add(up(macs.getString(k)));
				} else {
					r.blocked.remove(up(macs.getString(k)));
				}
			}
			return;
		}
		case "151/05": {
			boolean add = ext.has("incr");
			JSONArray items = ext.getJSONArray(add ? "incr" : "del");
			for (int k = 0; k < items.length(); k++) {
				JSONObject m = items.getJSONObject(k);
				String mac = up(m.getString("mac"));
				if (add) {
					// the app sends its own units; the configs reply carries them times 1024
					r.limits.put(mac, new long[] { (long) (m.getDouble("tm_rx") * 1024),
							(long) (m.getDouble("tm_tx") * 1024) });
				} else {
					r.limits.remove(mac);
				}
			}
			return;
		}
		case "151/06":
			r.adminPwd = ext.getString("password");
			return;
		case "151/07": {
			JSONArray items = ext.getJSONArray("incr");
			for (int k = 0; k < items.length(); k++) {
				JSONObject m = items.getJSONObject(k);
				r.names.put(up(m.getString("mac")), m.getString("name"));
			}
			return;
		}
		default:
			throw new Fail(701);
		}
	}

	private Map<String, Object> configs(Router r) {
		List<Object> rcs = new ArrayList<Object>(), mms = new ArrayList<Object>(), block = new ArrayList<Object>();
		for (Map.Entry<String, long[]> e : r.limits.entrySet()) {
			rcs.add(obj("mac", e.getKey(), "rx_limit", e.getValue()[0], "tx_limit", e.getValue()[1]));
		}
		for (Map.Entry<String, String> e : r.names.entrySet()) {
			mms.add(obj("mac", e.getKey(), "n", e.getValue()));
		}
		for (String m : r.blocked) {
			block.add(obj("mac", m, "n", name(r, m)));
		}
		return obj("vap_ssid", r.ssid, "vap_pwd", r.vapPwd, "admin_pwd", r.adminPwd, "power", r.power, "rcs", rcs,
				"mms", mms, "info", obj("wan_ip", r.wanIp, "adr", r.address, "carrier", r.carrier),
				"block_with_names", block);
	}

	/** Today's and yesterday's traffic; ko = share of the cloud's routers this one beat in traffic. */
	private Map<String, Object> statistic(Router r) {
		Map<String, Object> res = obj();
		for (int d = 0; d < 2; d++) {
			String key = d == 0 ? "today" : "yesterday";
			List<Object> detail = new ArrayList<Object>();
			long rx = 0, tx = 0, best = -1;
			int sta = 0, peakHour = 0, peakSta = 0;
			for (long[] t : r.traffic) {
				if (t[0] == d) {
					detail.add(obj("time", (int) t[1], "rx_bytes", t[2], "tx_bytes", t[3], "sta", (int) t[4]));
					rx += t[2];
					tx += t[3];
					sta = Math.max(sta, (int) t[4]);
					if (t[2] + t[3] > best) {
						best = t[2] + t[3];
						peakHour = (int) t[1];
						peakSta = (int) t[4];
					}
				}
			}
			res.put(key + "_detail", detail);
			if (!detail.isEmpty()) {
				int beaten = 0;
				for (Router o : routers.values()) {
					if (o != r && total(o, d) < rx + tx) {
						beaten++;
					}
				}
				// Example with three routers: beating one of the other two gives ko 50 and score
				// 60 + 50 × 40 / 100 = 80. A router alone in the cloud gets ko 100 and score 100.
				int ko = routers.size() > 1 ? beaten * 100 / (routers.size() - 1) : 100;
				res.put(key, obj("rx_bytes", rx, "tx_bytes", tx, "sta", sta, "flow_max_time", peakHour * 3600,
						"sta_max_time_num", peakSta, "score", 60 + ko * 40 / 100, "ko", ko + "%"));
			}
		}
		return res;
	}

	private static long total(Router r, int day) {
		long sum = 0;
		for (long[] t : r.traffic) {
			if (t[0] == day) {
				sum += t[2] + t[3];
			}
		}
		return sum;
	}

	/**
	 * A station's sessions grouped by day, newest day and session first; an open session has logout_at 0. The total
	 * download is what its rx rate brings in over its sessions.
	 */
	private static Map<String, Object> detail(Router r, String mac, long now) {
		Station s = r.stations.get(mac);
		TreeMap<String, List<Object>> days = new TreeMap<String, List<Object>>(Collections.reverseOrder());
		long rxBytes = 0;
		if (s != null) {
			List<long[]> sessions = new ArrayList<long[]>(s.sessions);
			sessions.sort((x, y) -> Long.compare(y[0], x[0]));
			for (long[] se : sessions) {
				// Bytes are estimated as seconds online × rxRate / 8. For example, 60 s at 8000
				// bit/s gives 60000 bytes, and an open session counts up to now.
				rxBytes += ((se[1] == 0 ? now : se[1]) - se[0]) / 1000 * s.rxRate / 8;
				String date = LocalDate.ofInstant(Instant.ofEpochMilli(se[0]), ZoneId.systemDefault()).toString();
				days.computeIfAbsent(date, k -> new ArrayList<Object>()).add(obj("login_at", se[0], "logout_at", se[1]));
			}
		}
		List<Object> timeline = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : days.entrySet()) {
			timeline.add(obj("date", e.getKey(), "detail", e.getValue()));
		}
		return obj("hd_mac", mac, "total_rx_bytes", rxBytes, "timeline", timeline);
	}

	/** Phone types among the sniffed neighbours, most common first, with their share. */
	private static Map<String, Object> community(Router r) {
		Map<String, Long> count = new LinkedHashMap<String, Long>();
		for (Neighbour n : r.neighbours.values()) {
			count.merge(n.type, 1L, Long::sum);
		}
		List<Map.Entry<String, Long>> sorted = new ArrayList<Map.Entry<String, Long>>(count.entrySet());
		sorted.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
		List<Object> hdts = new ArrayList<Object>();
		for (Map.Entry<String, Long> e : sorted) {
			hdts.add(obj("hd_tn", e.getKey(), "hd_tc", e.getValue(), "hd_tr",
					Math.round(e.getValue() * 100.0 / r.neighbours.size()) + "%"));
		}
		String top = sorted.isEmpty() ? null : sorted.get(0).getKey();
		String ct = top == null ? "" : "unknow".equalsIgnoreCase(top) ? "混合社区" : top + "社区";
		return obj("ct", ct, "hdts", hdts);
	}

	private static List<Neighbour> byLast(Collection<Neighbour> ns) {
		List<Neighbour> l = new ArrayList<Neighbour>(ns);
		l.sort((x, y) -> Long.compare(y.last(), x.last()));
		return l;
	}

	/** Neighbours seen within the last 24 hours, newest first. */
	private static List<Neighbour> recent(Router r, long now) {
		List<Neighbour> l = new ArrayList<Neighbour>();
		for (Neighbour n : byLast(r.neighbours.values())) {
			if (n.last() >= now - 24 * 3600 * 1000L) {
				l.add(n);
			}
		}
		return l;
	}

	/** Wi-Fi is up unless the timer is on and now is outside its slot (which may wrap past midnight). */
	private static boolean wifiEnabled(Router r) {
		String[] slot = r.uwtTimeslot == null ? new String[0] : r.uwtTimeslot.split("-");
		if (!r.uwtOn || slot.length != 2) {
			return true;
		}
		String t = DateTimeFormatter.ofPattern("HH:mm:ss").format(LocalTime.now());
		// Times are compared as HH:mm:ss text. A slot such as 22:00:00-06:00:00 wraps past
		// midnight, so both 23:30:00 and 05:00:00 fall inside it.
		return slot[0].compareTo(slot[1]) < 0 ? t.compareTo(slot[0]) >= 0 && t.compareTo(slot[1]) < 0
				: t.compareTo(slot[0]) >= 0 || t.compareTo(slot[1]) < 0;
	}

	private static int onlineCount(Router r) {
		int n = 0;
		for (Station s : r.stations.values()) {
			if (s.online && !r.blocked.contains(s.mac)) {
				n++;
			}
		}
		return n;
	}

	/** A station's shown name: the user's name for it, else its host name, else null. */
	private static String name(Router r, String mac) {
		Station s = r.stations.get(mac);
		return r.names.containsKey(mac) ? r.names.get(mac) : s != null ? s.hostname : null;
	}

	private static List<Object> page(List<Object> items, Map<String, String> p) {
		int st = p.containsKey("st") ? Integer.parseInt(p.get("st")) : 0;
		int ps = p.containsKey("ps") ? Integer.parseInt(p.get("ps")) : items.size();
		// If st is past the end, the page is empty. With no ps, the page holds everything from st
		// on.
		return items.subList(Math.min(st, items.size()), Math.min(st + ps, items.size()));
	}

	private Account auth(Headers h, Map<String, String> p) {
		String at = h.getFirst("A-Token-Header"), rt = h.getFirst("R-Token-Header");
		if (empty(at) || empty(rt)) {
			throw new Fail(253);
		}
		for (Account a : accounts.values()) {
			if (at.equals(a.aToken) && rt.equals(a.rToken)) {
				// When a uid parameter is sent, it must be this account's uid, or the call fails
				// with 403.
				if (!empty(p.get("uid")) && !p.get("uid").equals(a.uid)) {
					throw new Fail(403);
				}
				return a;
			}
		}
		throw new Fail(250);
	}

	private Account newAccount(String phone) {
		// Uids count up from 10001 in creation order. The utb is 16 hex characters.
		Account a = new Account(phone, String.valueOf(10001 + accounts.size()), token(8));
		accounts.put(phone, a);
		return a;
	}

	private Map<String, Object> session(Account a) {
		return obj("usr", obj("id", a.uid, "mobileno", a.phone), "utb", a.utb, "devices", bindList(a));
	}

	private List<Object> bindList(Account a) {
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, String> e : a.bound.entrySet()) {
			l.add(obj("device_name", e.getValue(), "mac", e.getKey(), "online", routers.get(e.getKey()).online));
		}
		return l;
	}

	// ---- forum ----

	/**
	 * Forum login (form username = phone, password = utb: a valid one gets a Set-Cookie, which is all the app keeps of
	 * the reply) and the forum's page at /, signed in when the request carries a valid login (ForumAct posts it).
	 */
	private void forum(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		String user = null;
		synchronized (this) {
			Account a = accounts.get(p.get("username"));
			if (a != null && a.utb.equals(p.get("password"))) {
				// A matching username and password gets a fresh cookie on any path, and no later
				// request has its cookie checked.
				ex.getResponseHeaders().add("Set-Cookie", "forum_auth=" + token(16) + "; path=/");
				user = a.phone;
			}
		}
		if (ex.getRequestURI().getPath().startsWith("/api/mobile/")) {
			send(ex, 200, "text/plain", "");
		} else if (!ex.getRequestURI().getPath().equals("/")) {
			send(ex, 404, "text/plain", "not found");
		} else {
			send(ex, 200, "text/html;charset=utf-8", "<html><head><title>Forum</title></head><body><h1>Forum</h1><p>"
					+ (user != null ? "Signed in as " + user : "Not signed in") + "</p></body></html>");
		}
	}

	// ---- helpers ----

	/** The query string and the urlencoded body; the first value of a repeated name wins. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// The query comes first, so when a name repeats, the query value wins over the body value.
		return form((query == null ? "" : query) + "&" + body);
	}

	/** An ordered object from key, value pairs; the reply turns it into JSON (nested maps and lists too). */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String up(String mac) {
		return mac == null ? null : mac.toUpperCase();
	}
}
