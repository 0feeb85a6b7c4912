// Stand-in for the game portal's data (part of the portal server stand-in, see PortalServer): a
// small data set of games, categories, users and a plugin version, and the JSON, pictures, swf
// and packages made from it.
package portal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class PortalData {
	/** Games per page of a game list. */
	static final int PAGE = 10;
	/** The newest plugin version the server offers to older clients. */
	static final String PLUGIN_VERSION = "v2.8";
	static final String PLUGIN_TYPE = "application/x-shockwave-flash";

	static final String[][] CATEGORIES = { { "1", "休闲" }, { "2", "益智" }, { "3", "动作" } };

	/** A known player: sid, qq, nickname. Any other sid is not signed in. */
	static final String[][] USERS = { { "sid-10001", "10001", "玩家10001" }, { "sid-10002", "10002", "玩家10002" } };

	static final class Game {
		final int id;
		final String name;
		final String category;
		final boolean netGame;
		final int hot;
		final boolean latest;
		/** The swf is on the server; without it the download fails with 404. */
		final boolean hasSwf;
		/** Played sideways (landscape). */
		final boolean sideways;

		Game(int id) {
			this.id = id;
			this.name = "游戏" + id;
			this.category = String.valueOf(1 + id % 3);
			this.netGame = id % 2 == 0;
			this.hot = 1000 - (id * 37) % 900;
			this.latest = id >= 888;
			this.hasSwf = id != 883;
			this.sideways = id == 880;
		}

		/** The flash url of the play parameters; 880's gives the app's bundled swf name. */
		String flashUrl() {
			return id == 880 ? "imtt://880/QPetFight/main.swf" : "imtt://" + id + "/game" + id + "/main.swf";
		}

		int swfVersion() {
			return 1 + id % 4;
		}
	}

	static final List<Game> GAMES = new ArrayList<Game>();
	static {
		for (int id = 880; id <= 891; id++) {
			GAMES.add(new Game(id));
		}
	}

	static Game game(String id) {
		for (Game g : GAMES) {
			if (String.valueOf(g.id).equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** The game whose flash url is given (imtt://ID/...), or null. */
	static Game gameOfFlashUrl(String url) {
		for (Game g : GAMES) {
			if (g.flashUrl().equals(url)) {
				return g;
			}
		}
		return null;
	}

	static String[] user(String sid) {
		for (String[] u : USERS) {
			if (u[0].equals(sid)) {
				return u;
			}
		}
		return null;
	}

	// ---- JSON ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(sb, v);
		return sb.toString();
	}

	private static void json(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				json(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object e : (Collection<?>) v) {
				sb.append(sep);
				json(sb, e);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	static Map<String, Object> gameJson(Game g, String base) {
		String page = base + "/g/s?gameId=" + g.id + "&aid=";
		return obj("gameId", g.id, "gameName", g.name, "type", g.category, "subject", "",
				"gameRate", 1 + g.hot % 5, "hot", String.valueOf(g.hot), "score", String.valueOf(5 + g.hot % 50 / 10.0),
				"totalComments", String.valueOf(g.hot / 10), "latest", g.latest,
				"sIconSrc", base + "/pic/icon/" + g.id + ".png", "picUrl1", base + "/pic/shot/" + g.id + "-1.png",
				"picUrl4", base + "/pic/shot/" + g.id + "-4.png", "picUrl5", base + "/pic/shot/" + g.id + "-5.png",
				"playUrl", base + "/play?iGameID=" + g.id, "singleUrl", page + "single", "starUrl", page + "star",
				"bbsUrl", base + "/forum?gameId=" + g.id, "commentUrl", page + "comment",
				"isNetGame", g.netGame ? "1" : "0", "detail", g.name + "，" + (g.netGame ? "网游" : "单机"),
				"size", (100 + g.hot % 400) + "K");
	}

	// ---- files ----

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, rgb);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A minimal uncompressed swf (FWS): stage size, one frame of the game's background colour. */
	static byte[] swf(Game g) {
		int w = g.sideways ? 800 : 480;
		int h = g.sideways ? 480 : 800;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write('F');
		b.write('W');
		b.write('S');
		b.write(10);
		for (int i = 0; i < 4; i++) {
			b.write(0); // length, set below
		}
		// RECT: 5 bits giving the field size (16), then xmin, xmax, ymin, ymax in twips, padded to bytes
		StringBuilder bits = new StringBuilder(bin(16, 5));
		for (int v : new int[] { 0, w * 20, 0, h * 20 }) {
			bits.append(bin(v, 16));
		}
		while (bits.length() % 8 != 0) {
			bits.append('0');
		}
		for (int i = 0; i < bits.length(); i += 8) {
			b.write(Integer.parseInt(bits.substring(i, i + 8), 2));
		}
		b.write(0); // frame rate 24.0 (8.8 fixed, little-endian)
		b.write(24);
		b.write(1); // one frame
		b.write(0);
		int rgb = color(g.id);
		b.write(0x43); // SetBackgroundColor (tag 9, 3 bytes)
		b.write(0x02);
		b.write(rgb >> 16);
		b.write(rgb >> 8);
		b.write(rgb);
		b.write(0x40); // ShowFrame
		b.write(0x00);
		b.write(0x00); // End
		b.write(0x00);
		byte[] s = b.toByteArray();
		for (int i = 0; i < 4; i++) {
			s[4 + i] = (byte) (s.length >>> (8 * i));
		}
		return s;
	}

	private static String bin(int v, int n) {
		String s = Integer.toBinaryString(v);
		while (s.length() < n) {
			s = "0" + s;
		}
		return s;
	}

	/** A colour of its own for each number. */
	static int color(int n) {
		int[] c = { 0xD84315, 0x2E7D32, 0x1565C0, 0x6A1B9A, 0xF9A825, 0x00838F };
		return c[Math.abs(n) % c.length];
	}

	/** A package (zip) holding one entry. */
	static byte[] zip(String entry, byte[] content) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(out);
			z.putNextEntry(new ZipEntry(entry));
			z.write(content);
			z.closeEntry();
			z.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private PortalData() {
	}
}
