// Stand-in data of the SDK's servers (stubs/server): the users with their passwords and friends,
// the games, honours and ranks that the stand-in servers answer from.
package applejuice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A small data set; the servers change ranks, honours and balances as requests arrive. */
public class AJStandInData {

	public static class User {
		public final long uin;
		public final String account;
		public final String password;
		public final String name;
		public final boolean askVerifyCode;
		public final long[] friends;
		public final Map<Long, Long> lastPlayed = new LinkedHashMap<Long, Long>();
		public final List<String> identities = new ArrayList<String>();
		public long balance;

		User(long uin, String account, String password, String name, boolean askVerifyCode, long... friends) {
			this.uin = uin;
			this.account = account;
			this.password = password;
			this.name = name;
			this.askVerifyCode = askVerifyCode;
			this.friends = friends;
		}
	}

	public static class Game {
		public final long id;
		public final String name;
		public final String company;
		/** honour id -> points */
		public final Map<Long, Integer> honours = new LinkedHashMap<Long, Integer>();
		/** uin -> (honour id -> time got, seconds) */
		public final Map<Long, Map<Long, Long>> honoursGot = new LinkedHashMap<Long, Map<Long, Long>>();
		/** uin -> score of rank 1 */
		public final Map<Long, Integer> scores = new LinkedHashMap<Long, Integer>();

		Game(long id, String name, String company) {
			this.id = id;
			this.name = name;
			this.company = company;
		}
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<Long, Game> games = new LinkedHashMap<Long, Game>();

	public AJStandInData() {
		long now = System.currentTimeMillis() / 1000;
		add(new User(10001, "alice@example.com", "alice-pass", "Alice", false, 10002, 10003, 10004));
		add(new User(10002, "bob@example.com", "bob-pass", "Bob", false, 10001, 10003));
		add(new User(10003, "carol@example.com", "carol-pass", "Carol", true, 10001, 10002));
		add(new User(10004, "dave@example.com", "dave-pass", "Dave", false, 10001));
		Game main = add(new Game(1040, "Demo Game", "Example Studio"));
		add(new Game(1041, "Puzzle Game", "Example Studio"));
		add(new Game(1042, "Racing Game", "Sample Games"));
		for (long hid = 1; hid <= 5; hid++) {
			main.honours.put(hid, (int) (hid * 10));
		}
		long[][] played = {{10001, 1040, 1041}, {10002, 1040, 1042}, {10003, 1040}, {10004, 1041}};
		for (long[] p : played) {
			for (int i = 1; i < p.length; i++) {
				users.get(p[0]).lastPlayed.put(p[i], now - 3600L * (i * p[0] % 7));
			}
		}
		users.get(10001L).identities.add("vip");
		users.get(10002L).identities.add("gm");
		main.scores.put(10001L, 1200);
		main.scores.put(10002L, 1500);
		main.scores.put(10003L, 900);
		// players who are nobody's friends, below the users, so that the whole ranking has pages
		for (long uin = 20001; uin <= 20012; uin++) {
			main.scores.put(uin, (int) (880 - (uin - 20001) * 10));
		}
		honourGot(main, 10001, 1, now - 86400);
		honourGot(main, 10001, 2, now - 3600);
		honourGot(main, 10002, 1, now - 7200);
	}

	private void add(User user) {
		users.put(user.uin, user);
	}

	private Game add(Game game) {
		games.put(game.id, game);
		return game;
	}

	private void honourGot(Game game, long uin, long hid, long time) {
		Map<Long, Long> got = game.honoursGot.get(uin);
		if (got == null) {
			got = new LinkedHashMap<Long, Long>();
			game.honoursGot.put(uin, got);
		}
		got.put(hid, time);
	}

	public synchronized User userByAccount(String account) {
		for (User u : users.values()) {
			if (u.account.equalsIgnoreCase(account) || String.valueOf(u.uin).equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** Adds the honours to the user; gives the ones that exist in the game. */
	public synchronized List<Long> addHonours(long gameId, long uin, long[] ids) {
		List<Long> added = new ArrayList<Long>();
		Game game = games.get(gameId);
		for (long id : ids) {
			if (game != null && game.honours.containsKey(id)) {
				honourGot(game, uin, id, System.currentTimeMillis() / 1000);
				added.add(id);
			}
		}
		return added;
	}

	/** Ranks of a game by score, highest first: the uins in order. */
	public synchronized List<Long> ranking(long gameId, long[] among) {
		Game game = games.get(gameId);
		List<Long> uins = new ArrayList<Long>();
		if (game == null) {
			return uins;
		}
		for (Long uin : game.scores.keySet()) {
			if (among == null || contains(among, uin)) {
				uins.add(uin);
			}
		}
		final Map<Long, Integer> scores = game.scores;
		uins.sort((a, b) -> scores.get(b) - scores.get(a));
		return uins;
	}

	static boolean contains(long[] values, long v) {
		for (long x : values) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	/** The honour file of a game, as AJHonorXmlParser reads it. */
	public synchronized String honourXml(long gameId, String imageBase) {
		Game game = games.get(gameId);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><appInfo>");
		xml.append("<sHonorTemplate>#荣誉名称#</sHonorTemplate><sRankTemplate>#排名#</sRankTemplate></appInfo>");
		xml.append("<honorInfo><honorLogo>").append(imageBase).append("/honor/%d.png</honorLogo>");
		xml.append("<honorLogoFlag>1</honorLogoFlag><honors>");
		if (game != null) {
			for (Map.Entry<Long, Integer> h : game.honours.entrySet()) {
				xml.append("<honor hid=\"").append(h.getKey()).append("\"><n>Honour ").append(h.getKey())
						.append("</n><c>Reach level ").append(h.getKey()).append(" of ").append(game.name)
						.append("</c><p>").append(h.getValue()).append("</p></honor>");
			}
		}
		return xml.append("</honors></honorInfo></root>").toString();
	}
}
