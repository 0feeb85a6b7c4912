// Stand-ins for the servers of the social SDK (com.welvaRen), on this machine at the loopback
// ports that res/raw/aj_config.xml and aj_dynamic_config.xml name: the config server (cfgHost),
// the log server (logHost), the login/tconnd server (loginHost, AJTconndStandIn), the more-apps,
// activity and ad servers (moreAppHost, csgHost, adHost), sign-in (authHost, AJSignInStandIn)
// and HTTP for pictures, the honour file and the activity page.
package applejuice.server;

import applejuice.stub.AuthStub;
import applejuice.stub.ProtocolCodec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvaRen.network.protocol.TCSADOrderInfo;
import com.welvaRen.network.protocol.TCSADPkg;
import com.welvaRen.network.protocol.TCSADReq;
import com.welvaRen.network.protocol.TCSADRes;
import com.welvaRen.network.protocol.TCSADResourceInfo;
import com.welvaRen.network.protocol.TCSAppInfo;
import com.welvaRen.network.protocol.TCSGetActivityReq;
import com.welvaRen.network.protocol.TCSGetActivityRes;
import com.welvaRen.network.protocol.TCSMoreAppGetVerRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppReq;
import com.welvaRen.network.protocol.TCSMoreAppRes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Starts and stops all stand-in servers of the SDK. {@link #start()} is idempotent and waits for
 * ports that another run of the stand-ins still holds; {@link #stop()} frees them.
 */
public class AJStandInServers {
	public static final String HOST = "127.0.0.1";
	public static final int CONFIG_PORT = 28401;
	public static final int LOG_PORT = 28402;
	public static final int LOGIN_PORT = 28403;
	public static final int MORE_APP_PORT = 28404;
	public static final int ACTIVITY_PORT = 28405;
	public static final int AD_PORT = 28406;
	public static final int AUTH_PORT = 28407;
	public static final int HTTP_PORT = 28408;
	public static final String HTTP_BASE = "http://" + HOST + ":" + HTTP_PORT;

	private static AJStandInServers s_instance;

	public final AJStandInData data = new AJStandInData();
	public final AJSignInStandIn signIn = new AJSignInStandIn(this);
	public final AJTconndStandIn tconnd = new AJTconndStandIn(this);
	/** The log frames the log server received. */
	public final List<byte[]> logs = new Vector<byte[]>();
	/** The queries of the config server's HTTP address that were asked. */
	public final List<String> configUrlQueries = new Vector<String>();
	private final List<ServerSocket> m_sockets = new ArrayList<ServerSocket>();
	private HttpServer m_http;

	/** Reads one message from the stream; null at its end. */
	interface Reader {
		byte[] read(DataInputStream in) throws IOException;
	}

	/** Answers one message; null for no answer. */
	interface Handler {
		byte[] answer(byte[] message, Object[] connection) throws Exception;
	}

	public static synchronized AJStandInServers start() {
		if (s_instance == null) {
			s_instance = new AJStandInServers();
			s_instance.open();
		}
		return s_instance;
	}

	public static synchronized void stop() {
		if (s_instance != null) {
			s_instance.close();
			s_instance = null;
		}
	}

	private void open() {
		System.setProperty("java.awt.headless", "true");
		listen(CONFIG_PORT, in -> withLength(in, 2, 0), this::config);
		listen(LOG_PORT, in -> {
			byte[] head = new byte[3];
			in.readFully(head);
			return rest(in, head, ((head[1] & 0xff) << 8) | (head[2] & 0xff));
		}, this::log);
		listen(LOGIN_PORT, in -> withLength(in, 6, 2), tconnd::answer);
		listen(MORE_APP_PORT, this::envelope, this::moreApp);
		listen(ACTIVITY_PORT, this::envelope, this::activity);
		listen(AD_PORT, this::envelope, this::ad);
		listen(AUTH_PORT, in -> withLength(in, 4, 0), signIn::answer);
		try {
			m_http = bind(() -> HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTP_PORT), 0));
			m_http.createContext("/", this::http);
			m_http.start();
		} catch (Exception e) {
			System.err.println("stand-in HTTP server not started on " + HTTP_PORT + ": " + e);
		}
	}

	private void close() {
		for (ServerSocket s : m_sockets) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		if (m_http != null) {
			m_http.stop(0);
		}
	}

	private void listen(int port, Reader reader, Handler handler) {
		final ServerSocket server;
		try {
			server = bind(() -> new ServerSocket(port, 50, InetAddress.getByName(HOST)));
		} catch (Exception e) {
			System.err.println("stand-in server not started on " + port + ": " + e);
			return;
		}
		m_sockets.add(server);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					Thread c = new Thread(() -> serve(socket, reader, handler), "stand-in " + port);
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stand-in " + port);
		t.setDaemon(true);
		t.start();
	}

	interface Binder<T> {
		T bind() throws IOException;
	}

	/** Binds, waiting up to two minutes for a port that another run of the stand-ins holds. */
	private static <T> T bind(Binder<T> binder) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return binder.bind();
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(250);
			}
		}
	}

	private void serve(Socket socket, Reader reader, Handler handler) {
		Object[] connection = new Object[1];
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] message;
			while ((message = reader.read(in)) != null) {
				byte[] answer = handler.answer(message, connection);
				if (answer != null) {
					out.write(answer);
					out.flush();
				}
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	/** A message whose length (u16 or u32 by size) stands at offset. */
	private static byte[] withLength(DataInputStream in, int headSize, int offset) throws IOException {
		byte[] head = new byte[headSize];
		try {
			in.readFully(head);
		} catch (IOException e) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(head, offset, headSize - offset);
		int length = headSize - offset == 2 ? b.getShort() & 0xffff : b.getInt();
		return rest(in, head, length);
	}

	private static byte[] rest(DataInputStream in, byte[] head, int length) throws IOException {
		byte[] message = new byte[length];
		System.arraycopy(head, 0, message, 0, head.length);
		in.readFully(message, head.length, length - head.length);
		return message;
	}

	/** A more-app / activity / ad package: 14-byte head, lengths at offset 10 and 12. */
	private byte[] envelope(DataInputStream in) throws IOException {
		byte[] head = new byte[14];
		try {
			in.readFully(head);
		} catch (IOException e) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(head);
		return rest(in, head, (b.getShort(10) & 0xffff) + (b.getShort(12) & 0xffff));
	}

	// config server: 0x2003 -> 0x2004 with the servers of this machine
	private byte[] config(byte[] message, Object[] connection) {
		ByteBuffer req = ByteBuffer.wrap(message);
		req.getShort();
		int cmd = req.getShort();
		int appId = req.getInt();
		int seq = req.getInt();
		String[] names = {"loginHost", "logHost", "moreAppHost", "csgHost", "adHost"};
		int[] ports = {LOGIN_PORT, LOG_PORT, MORE_APP_PORT, ACTIVITY_PORT, AD_PORT};
		boolean known = data.games.containsKey((long) appId);
		// an unknown game gets the header only
		ByteBuffer res = ByteBuffer.allocate(known ? 16 + 2 + names.length * 60 + 6 : 16);
		res.putShort((short) res.capacity()).putShort((short) (cmd + 1)).putInt(appId);
		res.putInt(known ? 0 : 1).putInt(seq);
		if (!known) {
			return res.array();
		}
		res.putShort((short) names.length);
		for (int i = 0; i < names.length; i++) {
			res.put(padded(names[i], 16)).putInt(1).put(padded(HOST, 32)).putInt(ports[i]).putInt(10);
		}
		res.putShort((short) 1).putShort((short) 60).putShort((short) 300);
		return res.array();
	}

	private static byte[] padded(String s, int size) {
		byte[] b = new byte[size];
		byte[] v = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(v, 0, b, 0, Math.min(v.length, size - 1));
		return b;
	}

	// log server: each TLogInfo frame is kept and acknowledged with 03 000C logId ret FF
	private byte[] log(byte[] message, Object[] connection) {
		int ret = message.length >= 16 && message[message.length - 1] == (byte) 0xff ? 0 : 1;
		if (ret == 0) {
			logs.add(message);
		}
		return ByteBuffer.allocate(12).put((byte) 3).putShort((short) 12).put(message, 3, 4).putInt(ret)
				.put((byte) 0xff).array();
	}

	// more-apps: 20001 list of the other games, 20003 list version
	private byte[] moreApp(byte[] message, Object[] connection) throws Exception {
		TCSMoreAppPkg pkg = new TCSMoreAppPkg();
		ProtocolCodec.unpack(pkg, message);
		Object res;
		if (pkg.stHeader.iCmdID == 20001) {
			TCSMoreAppReq req = new TCSMoreAppReq();
			ProtocolCodec.unpack(req, pkg.stBody.szData);
			List<TCSAppInfo> apps = new ArrayList<TCSAppInfo>();
			for (AJStandInData.Game g : data.games.values()) {
				if (g.id == req.dwGameID) {
					continue;
				}
				TCSAppInfo app = new TCSAppInfo();
				app.dwAppID = g.id;
				app.szAppName = g.name;
				app.szIcon = HTTP_BASE + "/icon/" + g.id + ".png";
				app.szBigPicUrl = HTTP_BASE + "/pic/" + g.id + ".png";
				app.szDesc = g.company;
				app.szSchema = "game" + g.id;
				// the download page, opened in the SDK's web screen
				app.szUrl = HTTP_BASE + "/download/" + g.id + ".html?pull_browser=1";
				app.dwIndex = apps.size() + 1;
				apps.add(app);
			}
			int start = (int) Math.max(req.dwStartIndex - 1, 0);
			int end = (int) Math.min(apps.size(), start + Math.max(req.dwCount, 0));
			TCSMoreAppRes r = new TCSMoreAppRes();
			r.dwServerVer = data.games.size();
			r.dwStartIndex = req.dwStartIndex;
			r.dwTotalCount = apps.size();
			r.astAppLists = apps.subList(Math.min(start, end), end).toArray(new TCSAppInfo[0]);
			r.dwRetCount = r.astAppLists.length;
			res = r;
		} else {
			TCSMoreAppGetVerRes r = new TCSMoreAppGetVerRes();
			r.dwServerVer = data.games.size();
			res = r;
		}
		return reply(pkg, res);
	}

	// activity: 50001 says whether an activity newer than the client's is on
	private byte[] activity(byte[] message, Object[] connection) throws Exception {
		TCSMoreAppPkg pkg = new TCSMoreAppPkg();
		ProtocolCodec.unpack(pkg, message);
		TCSGetActivityReq req = new TCSGetActivityReq();
		ProtocolCodec.unpack(req, pkg.stBody.szData);
		TCSGetActivityRes res = new TCSGetActivityRes();
		res.dwServerActID = req.dwGameID * 100 + 1;
		res.dwNewActivity = req.dwClientActID < res.dwServerActID ? 1 : 0;
		return reply(pkg, res);
	}

	private static byte[] reply(TCSMoreAppPkg pkg, Object res) {
		pkg.stHeader.iCmdID += 1;
		pkg.stBody.szData = ProtocolCodec.pack(res);
		pkg.stBody.dwCurSize = pkg.stBody.szData.length;
		return ProtocolCodec.pack(pkg);
	}

	// ad: 30001 one order per game for the location, with the game's picture
	private byte[] ad(byte[] message, Object[] connection) throws Exception {
		TCSADPkg pkg = new TCSADPkg();
		ProtocolCodec.unpack(pkg, message);
		TCSADReq req = new TCSADReq();
		ProtocolCodec.unpack(req, pkg.stBody.szData);
		List<TCSADOrderInfo> orders = new ArrayList<TCSADOrderInfo>();
		for (AJStandInData.Game g : data.games.values()) {
			if (g.id == req.dwGameID) {
				continue;
			}
			TCSADOrderInfo order = new TCSADOrderInfo();
			order.dwOrderID = req.dwLoc * 1000 + g.id;
			order.szLoc = String.valueOf(req.dwLoc);
			order.szLinkto = HTTP_BASE + "/game/" + g.id + ".html";
			TCSADResourceInfo pic = new TCSADResourceInfo();
			pic.dwWidth = 480;
			pic.dwHeight = 80;
			pic.szResourceURL = HTTP_BASE + "/banner/" + g.id + ".png";
			order.astADResourceList = new TCSADResourceInfo[] {pic};
			order.dwResCount = 1;
			orders.add(order);
		}
		TCSADRes res = new TCSADRes();
		res.astOrderInfo = orders.toArray(new TCSADOrderInfo[0]);
		res.dwOrderCount = res.astOrderInfo.length;
		pkg.stHeader.iCmdID += 1;
		pkg.stBody.szData = ProtocolCodec.pack(res);
		pkg.stBody.dwCurSize = pkg.stBody.szData.length;
		return ProtocolCodec.pack(pkg);
	}

	// HTTP: /config/url?env=, /honor/<game>.xml, /verify/<token>.png, other *.png pictures, pages
	private void http(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "image/png";
		int status = 200;
		if (path.equals("/config/url")) {
			// the config server of the environment asked for: this machine's for "release"
			String query = exchange.getRequestURI().getQuery();
			configUrlQueries.add(query);
			body = query == null || !query.contains("env=release") ? null
					: ("<xml><info><item><url>" + HOST + "</url><port>" + CONFIG_PORT
							+ "</port><timeout>10</timeout></item></info></xml>").getBytes(StandardCharsets.UTF_8);
			type = "text/xml";
		} else if (path.startsWith("/honor/") && path.endsWith(".xml")) {
			body = data.honourXml(Long.parseLong(path.substring(7, path.length() - 4)), HTTP_BASE)
					.getBytes(StandardCharsets.UTF_8);
			type = "text/xml";
		} else if (path.startsWith("/verify/") && path.endsWith(".png")) {
			String code = signIn.verifyCodeOfToken(path.substring(8, path.length() - 4));
			body = code == null ? null : picture(code, 0xf0f0f0);
		} else if (path.endsWith(".png")) {
			body = picture(path.substring(path.lastIndexOf('/') + 1, path.length() - 4), path.hashCode() & 0xffffff);
		} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
			// a game's package: 256 KB of bytes that follow from its name
			body = new byte[256 * 1024];
			new java.util.Random(path.hashCode()).nextBytes(body);
			type = "application/vnd.android.package-archive";
		} else if (path.endsWith(".html")) {
			body = ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html";
		} else {
			body = null;
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain picture of the colour with the text written on it. */
	static byte[] picture(String text, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 120, 48);
		g.setColor((rgb & 0xff) + ((rgb >> 8) & 0xff) + ((rgb >> 16) & 0xff) > 384 ? Color.BLACK : Color.WHITE);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(text, 8, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String md5Hex(byte[] data) {
		return AJSignInStandIn.hex(AuthStub.md5(data));
	}
}
