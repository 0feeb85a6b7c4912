// Stand-in for the game portal server that the app talks to (JSON over HTTP GET, WUP over HTTP
// POST, swf, picture and package downloads). A plain local HTTP server on a loopback port that
// answers each request from the request and a small data set of its own (PortalData); the app is
// pointed at it by HttpUtils' setting: System.setProperty(HttpUtils.PORTAL, server.getBaseUrl()).
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Requests, after HttpUtils has put this server's address in place of the code's fixed hosts:
 * <ul>
 * <li>GET /ajax?...&iAjaxType=39&iType=1&MD5=m: config (classify, splash); empty when m is the
 * current md5. With iGameID: that game's info.</li>
 * <li>GET /ajax?...&iAjaxType=33&iType=1001..1009[&iSubType=s]&iStart=n&sid=: a page of games.</li>
 * <li>GET /ajax?...&iAjaxType=39&iType=2&sid=&iGameID=id: the play parameters; {"succ":..} for an
 * unknown game.</li>
 * <li>GET /ajax?iAjaxType=39&iType=5&vkey=: the user of a sid (qq "0" when not signed in).</li>
 * <li>POST /ajax?...&iAjaxType=40&iType=1&sid=: feedback (text=...), answered in plain text.</li>
 * <li>GET /ajax?...&iAjaxType=39&iType=9: the browser package url.</li>
 * <li>POST to any other path: a WUP packet (see PortalWup).</li>
 * <li>GET /swf/ID.swf, /pic/..., /browser/browser.apk, /plugins/NAME: files, with Range.</li>
 * </ul>
 */
public class PortalServer {
	private HttpServer http;
	private ExecutorService pool;
	private String baseUrl;
	private final PortalWup wup = new PortalWup(this);
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** Games each sid asked to play, latest last (the "track" list). */
	private final Map<String, List<String>> played = new HashMap<String, List<String>>();
	/** Time of the last feedback per sid. */
	private final Map<String, Long> lastFeedback = new HashMap<String, Long>();
	private byte[] plugin;

	/** Starts on the loopback port given, or a free one for 0. */
	public synchronized void start(int port) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		baseUrl = "http://" + lo.getHostAddress() + ":" + http.getAddress().getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** http://127.0.0.1:PORT, the value for HttpUtils' setting. */
	public String getBaseUrl() {
		return baseUrl;
	}

	/** One line per request handled, in order (e.g. "GET /ajax?...", "WUP getFlashFile imtt://..."). */
	public List<String> requests() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	void log(String line) {
		log.add(line);
	}

	synchronized byte[] plugin() {
		if (plugin == null) {
			// 8 KB of fixed pseudo-random bytes, which the zip cannot shrink
			byte[] filler = new byte[8192];
			new Random(28).nextBytes(filler);
			plugin = PortalData.zip("filler.bin", filler);
		}
		return plugin;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = body(ex);
			if ("/ajax".equals(path)) {
				log(ex.getRequestMethod() + " " + ex.getRequestURI());
				String text = ajax(q, body);
				if (text == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
				}
			} else if ("POST".equals(ex.getRequestMethod())) {
				byte[] rsp = null;
				try {
					rsp = wup.answer(body);
				} catch (Exception e) {
					log("WUP bad request: " + e);
				}
				if (rsp == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/multipart-formdata", rsp);
				}
			} else {
				log("GET " + ex.getRequestURI());
				file(ex, path);
			}
		} catch (RuntimeException e) {
			log("ERROR " + e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
		if (enc != null && enc.equalsIgnoreCase("gzip")) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	/** A file of the data set, or its rest from a "Range: bytes=N-" offset. */
	private void file(HttpExchange ex, String path) throws IOException {
		byte[] data = null;
		String type = "application/octet-stream";
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/swf/") && name.endsWith(".swf")) {
			PortalData.Game g = PortalData.game(name.substring(0, name.length() - 4));
			if (g != null && g.hasSwf) {
				data = PortalData.swf(g);
				type = "application/x-shockwave-flash";
			}
		} else if (path.startsWith("/pic/") && name.endsWith(".png")) {
			data = picture(path, name.substring(0, name.length() - 4));
			type = "image/png";
		} else if (path.equals("/browser/browser.apk")) {
			data = PortalData.zip("README.txt", "browser stand-in package\n".getBytes(StandardCharsets.UTF_8));
			type = "application/vnd.android.package-archive";
		} else if (path.equals("/plugins/plugin-" + PortalData.PLUGIN_VERSION + ".apk")) {
			data = plugin();
			type = "application/vnd.android.package-archive";
		}
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			byte[] rest = new byte[data.length - from];
			System.arraycopy(data, from, rest, 0, rest.length);
			send(ex, 206, type, rest);
			return;
		}
		send(ex, 200, type, data);
	}

	/** Icons and shots (/pic/icon/ID, /pic/shot/ID-N), classify pictures, splash and avatars. */
	private static byte[] picture(String path, String id) {
		String num = id.replaceAll("[^0-9]", "");
		int n = num.isEmpty() ? 0 : Integer.parseInt(num.substring(0, Math.min(num.length(), 8)));
		if (path.startsWith("/pic/icon/")) {
			return PortalData.png(72, 72, PortalData.color(n));
		} else if (path.startsWith("/pic/shot/")) {
			return PortalData.png(160, 240, PortalData.color(n + 1));
		} else if (path.startsWith("/pic/classify/")) {
			return PortalData.png(96, 96, PortalData.color(n + 2));
		} else if (path.startsWith("/pic/splash/")) {
			return PortalData.png(480, 800, PortalData.color(n + 3));
		} else if (path.startsWith("/pic/avatar/")) {
			return PortalData.png(64, 64, PortalData.color(n + 4));
		}
		return null;
	}

	// ---- JSON requests ----

	private String ajax(Map<String, String> q, byte[] body) {
		String ajax = q.get("iAjaxType");
		String type = q.get("iType");
		String base = baseUrl;
		if ("39".equals(ajax) && "1".equals(type)) {
			if (q.containsKey("iGameID")) {
				PortalData.Game g = PortalData.game(q.get("iGameID"));
				return g == null ? PortalData.json(PortalData.obj("succ", 0, "msg", "no such game")) : PortalData.json(PortalData.gameJson(g, base));
			}
			String config = config(base);
			String md5 = md5(config);
			if (md5.equals(q.get("MD5"))) {
				return "";
			}
			return "{\"md5\":\"" + md5 + "\"," + config.substring(1);
		} else if ("33".equals(ajax)) {
			return PortalData.json(gameList(type, q.get("iSubType"), q.get("iStart"), q.get("sid"), base));
		} else if ("39".equals(ajax) && "2".equals(type)) {
			return play(q.get("iGameID"), q.get("sid"), base);
		} else if ("39".equals(ajax) && "5".equals(type)) {
			String sid = q.containsKey("vkey") ? q.get("vkey").replace('.', '+').replace('!', '=') : "";
			String[] u = PortalData.user(sid);
			return PortalData.json(u == null ? PortalData.obj("qq", "0", "imgurl", "", "nickname", "", "sid", sid)
					: PortalData.obj("qq", u[1], "imgurl", base + "/pic/avatar/" + u[1] + ".png", "nickname", u[2], "sid", u[0]));
		} else if ("40".equals(ajax)) {
			return feedback(q.get("sid"), new String(body, StandardCharsets.UTF_8));
		} else if ("39".equals(ajax) && "9".equals(type)) {
			return PortalData.json(PortalData.obj("qbUrl", base + "/browser/browser.apk"));
		}
		return null;
	}

	/** The config without its md5: categories and today's splash picture, shown for a week. */
	private static String config(String base) {
		List<Object> classify = new ArrayList<Object>();
		for (String[] c : PortalData.CATEGORIES) {
			classify.add(PortalData.obj("title", c[1], "subId", c[0], "picUrl", base + "/pic/classify/" + c[0] + ".png"));
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long today;
		try {
			today = day.parse(day.format(new Date())).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Object> splash = new ArrayList<Object>();
		splash.add(PortalData.obj("picUrl", base + "/pic/splash/1.png", "width", 480, "height", 800,
				"downloadTime", f.format(new Date(today)), "startShowTime", f.format(new Date(today)),
				"endShowTime", f.format(new Date(today + 7 * 86400000L))));
		return PortalData.json(PortalData.obj("classify", classify, "splash", splash));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 1001 recommended (all), 1002 rank (by hot), 1003 a category, 1004 the sid's played games,
	 * 1005 new, 1006 subjects (none), 1007 single, 1008 net games, 1009 a category of single
	 * games; a page of PAGE from iStart.
	 */
	private List<Object> gameList(String type, String sub, String start, String sid, String base) {
		List<PortalData.Game> games = new ArrayList<PortalData.Game>();
		if ("1004".equals(type)) {
			synchronized (played) {
				List<String> ids = played.get(sid);
				for (int i = ids == null ? -1 : ids.size() - 1; i >= 0; i--) {
					games.add(PortalData.game(ids.get(i)));
				}
			}
		} else {
			for (PortalData.Game g : PortalData.GAMES) {
				boolean in = "1001".equals(type) || "1002".equals(type)
						|| ("1003".equals(type) && g.category.equals(sub))
						|| ("1005".equals(type) && g.latest)
						|| ("1007".equals(type) && !g.netGame)
						|| ("1008".equals(type) && g.netGame)
						|| ("1009".equals(type) && !g.netGame && g.category.equals(sub));
				if (in) {
					games.add(g);
				}
			}
			if ("1002".equals(type)) {
				games.sort((a, b) -> b.hot - a.hot);
			}
		}
		int from = 0;
		try {
			from = Math.max(0, Integer.parseInt(start));
		} catch (NumberFormatException e) {
			// no iStart: the first page
		}
		List<Object> page = new ArrayList<Object>();
		for (int i = from; i < games.size() && i < from + PortalData.PAGE; i++) {
			page.add(PortalData.gameJson(games.get(i), base));
		}
		return page;
	}

	private String play(String id, String sid, String base) {
		PortalData.Game g = PortalData.game(id);
		if (g == null) {
			return PortalData.json(PortalData.obj("succ", 0, "msg", "no such game"));
		}
		if (sid != null) {
			synchronized (played) {
				List<String> ids = played.get(sid);
				if (ids == null) {
					played.put(sid, ids = new ArrayList<String>());
				}
				ids.remove(id);
				ids.add(id);
			}
		}
		String vars = "gameid=" + g.id + (sid == null ? "" : "&sid=" + sid) + (g.sideways ? "&sidewardsdsp=1" : "")
				+ "&desktopicon=2&gamename=" + g.name;
		return PortalData.json(PortalData.obj("playURL", base + "/play?iGameID=" + g.id, "data", g.flashUrl(),
				"imtt", base + "/imtt", "imtts", base + "/imtt", "flashvars", vars, "minver", "1.0",
				"mainver", String.valueOf(g.swfVersion()), "newlist", "", "cookie", sid == null ? "" : "sid=" + sid,
				"displayMod", "0", "zoom", "1", "gameName", g.name));
	}

	/** Signed-in players only, one feedback per minute each. */
	private String feedback(String sid, String body) {
		if (PortalData.user(sid) == null) {
			return "没有登录";
		}
		long now = System.currentTimeMillis();
		synchronized (lastFeedback) {
			Long last = lastFeedback.get(sid);
			if (last != null && now - last < 60000) {
				return "超过频率限制";
			}
			lastFeedback.put(sid, now);
		}
		log("FEEDBACK " + sid + " " + (body.startsWith("text=") ? body.substring(5) : body));
		return "发表评论成功";
	}
}
