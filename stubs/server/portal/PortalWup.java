// Stand-in for the game portal's WUP service (part of the portal server stand-in, see
// PortalServer): decodes the app's UniPacket POSTs with the JCE stand-in codec and answers
// getFlashFile, putFlashDownloadState, uploadstat and checkPlugin from the request and the data set.
package portal;

import MTT.CheckPluginReq;
import MTT.PluginInfoNew;
import MTT.PluginRspNew;
import MTT.PluginVersion;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

final class PortalWup {

	/**
	 * A struct given as its field values by tag (index = tag). The app's send-only and
	 * receive-only FGC structs have an empty half, so the server reads and writes their tags with
	 * these; the subclasses below give each request's fields and their types.
	 */
	public static class Rec extends JceStruct {
		final Object[] v;

		public Rec(Object... v) {
			this.v = v;
		}

		public void writeTo(JceOutputStream os) {
			for (int i = 0; i < v.length; i++) {
				if (v[i] != null) {
					os.write(v[i], i);
				}
			}
		}

		public void readFrom(JceInputStream is) {
			for (int i = 0; i < v.length; i++) {
				v[i] = is.read(v[i], i, false);
			}
		}

		public void display(StringBuilder sb, int level) {
			JceDisplayer d = new JceDisplayer(sb, level);
			for (int i = 0; i < v.length; i++) {
				d.display(v[i], String.valueOf(i));
			}
		}
	}

	private static ArrayList<Object> listOf(Object sample) {
		ArrayList<Object> l = new ArrayList<Object>();
		l.add(sample);
		return l;
	}

	/** FGC.FlashFileReq: sFileUrl, iVersion, sPluginVer. */
	public static final class FileReq extends Rec {
		public FileReq() {
			super("", 0L, "");
		}
	}

	/** FGC.FlashDownloadState: sFileUrl, errorCode, desc. */
	public static final class State extends Rec {
		public State() {
			super("", 0L, "");
		}
	}

	/** FGC.FlashDownloadStatusReq: dropedStatusCnt, vStateList. */
	public static final class StateReq extends Rec {
		public StateReq() {
			super(0, listOf(new State()));
		}
	}

	/** FGC.ClientInfo: sQUA, sGUID, sMUID, sIMEI. */
	public static final class Client extends Rec {
		public Client() {
			super("", new byte[0], new byte[0], "");
		}
	}

	/** FGC.KeyInfo: eKey, iUse. */
	public static final class Key extends Rec {
		public Key() {
			super(0, 0);
		}
	}

	/** FGC.ClientStatReq: stCI, vKeyInfo, sProtocol. */
	public static final class StatReq extends Rec {
		public StatReq() {
			super(new Client(), listOf(new Key()), "");
		}
	}

	private final PortalServer server;

	PortalWup(PortalServer server) {
		this.server = server;
	}

	/** The reply packet to a request packet, or null when the function is unknown. */
	byte[] answer(byte[] body) throws ObjectCreateException {
		UniPacket req = new UniPacket();
		req.decode(body);
		UniPacket rsp = new UniPacket();
		rsp.setRequestId(req.getRequestId());
		rsp.setServantName(req.getServantName());
		rsp.setFuncName(req.getFuncName());
		String f = req.getFuncName();
		if ("getFlashFile".equals(f)) {
			Rec r = req.getByClass("req", new FileReq());
			String url = (String) r.v[0];
			PortalData.Game g = PortalData.gameOfFlashUrl(url);
			server.log("WUP getFlashFile " + url);
			if (g == null) {
				return null;
			}
			rsp.put("", 0);
			// FGC.FlashFileRsp: sFileUrl, iCurrTime, iMaxAge, sKey, sDownUrl, vFileData, iVersion,
			// isEncrypt, sPos, sEncryptDownUrl, sGameName, sGameIcon
			rsp.put("rsp", new Rec(url, System.currentTimeMillis() / 1000, 86400L, "", server.getBaseUrl() + "/swf/" + g.id + ".swf",
					null, (long) g.swfVersion(), false, 0, "", g.name, server.getBaseUrl() + "/pic/icon/" + g.id + ".png"));
		} else if ("putFlashDownloadState".equals(f)) {
			Rec r = req.getByClass("req", new StateReq());
			for (Object o : (List<?>) r.v[1]) {
				Rec s = (Rec) o;
				server.log("WUP putFlashDownloadState " + s.v[0] + " errorCode=" + s.v[1] + " desc=" + s.v[2] + " dropped=" + r.v[0]);
			}
			rsp.put("", 0);
			rsp.put("rsp", new Rec(0));
		} else if ("uploadstat".equals(f)) {
			Rec r = req.getByClass("req", new StatReq());
			StringBuilder keys = new StringBuilder();
			for (Object o : (List<?>) r.v[1]) {
				Rec k = (Rec) o;
				keys.append(" k").append(k.v[0]).append('=').append(k.v[1]);
			}
			server.log("WUP uploadstat " + ((Rec) r.v[0]).v[0] + " " + r.v[2] + keys);
			rsp.put("", 0);
			rsp.put("rsp", new Rec(0));
		} else if ("checkPlugin".equals(f)) {
			CheckPluginReq r = req.getByClass("req", new CheckPluginReq());
			ArrayList<PluginInfoNew> plugins = new ArrayList<PluginInfoNew>();
			for (PluginVersion v : r.getVItems()) {
				server.log("WUP checkPlugin " + v.getSType() + " " + v.getSVersion());
				if (PortalData.PLUGIN_TYPE.equals(v.getSType()) && newer(PortalData.PLUGIN_VERSION, v.getSVersion())) {
					String name = "plugin-" + PortalData.PLUGIN_VERSION + ".apk";
					plugins.add(new PluginInfoNew("1", PortalData.PLUGIN_VERSION, v.getSType(), "flash", name,
							"新版本 " + PortalData.PLUGIN_VERSION, "", server.getBaseUrl() + "/plugins/" + name, "", "", "",
							false, (byte) 0, "", server.plugin().length / 1024));
				}
			}
			rsp.put("", 0);
			rsp.put("rsp", new PluginRspNew(plugins));
		} else {
			server.log("WUP " + f);
			return null;
		}
		return rsp.encode();
	}

	/** Whether version a ("v1.2", dotted numbers) is above b. */
	static boolean newer(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = (b == null ? "" : b).replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
