/*
 * Round-trips the request and reply structs of checkPlugin through UniPacket encode and decode and
 * checks what comes back. The request must equal the one written, and the reply must yield the
 * return code and the plugin fields. A missing name, or a struct without a required tag, must make
 * getByClass throw.
 */
package MTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;

import java.util.ArrayList;

import org.junit.Test;

/** The checkPlugin call's structs through a UniPacket, as PluginVersionCheck and its server use them. */
public class CheckPluginWupTest {

	/**
	 * Encodes the packet, checks its length prefix, and decodes into a fresh packet set to UTF-8
	 * so the non-ASCII strings read back as written.
	 */
	private static UniPacket roundTrip(UniPacket p) throws Exception {
		byte[] wire = p.encode();
		// the first four bytes are the whole packet's length, big-endian, as the callers cut replies
		assertEquals(wire.length, ((wire[0] & 0xFF) << 24) | ((wire[1] & 0xFF) << 16) | ((wire[2] & 0xFF) << 8) | (wire[3] & 0xFF));
		UniPacket q = new UniPacket();
		q.setEncodeName("UTF-8");
		q.decode(wire);
		return q;
	}

	@Test
	public void requestComesBackAsWritten() throws Exception {
		UserBase ub = new UserBase();
		ub.setSIMEI("356938035643809");
		// The GUID includes 0xFE, a negative byte, so values outside the signed-positive range are
		// covered.
		ub.setSGUID(new byte[] { 1, 2, 3, (byte) 0xFE });
		ub.setSQUA("ADRv1.0");
		ArrayList<PluginVersion> items = new ArrayList<PluginVersion>();
		items.add(new PluginVersion("application/x-shockwave-flash", "v1.0"));
		// A non-ASCII content type exercises the UTF-8 string path.
		items.add(new PluginVersion("中文类型", "v2.5"));
		UniPacket p = new UniPacket();
		p.setRequestId(3);
		p.setServantName("config");
		p.setFuncName("checkPlugin");
		p.put("req", (Object) new CheckPluginReq(ub, items));

		UniPacket q = roundTrip(p);
		assertEquals("checkPlugin", q.getFuncName());
		CheckPluginReq req = q.getByClass("req", new CheckPluginReq());
		assertTrue(req.equals(new CheckPluginReq(ub, items)));
	}

	@Test
	public void replyGivesReturnCodeAndPlugins() throws Exception {
		ArrayList<PluginInfoNew> plugins = new ArrayList<PluginInfoNew>();
		plugins.add(new PluginInfoNew("1", "v1.1", "application/x-shockwave-flash", "flash", "f.apk", "新版本", null,
				"http://h/p/f.apk", null, null, null, true, (byte) 2, "tip", 300));
		UniPacket p = new UniPacket();
		// The return code goes under the empty name, beside the reply struct under rsp.
		p.put("", 0);
		p.put("rsp", new PluginRspNew(plugins));

		UniPacket q = roundTrip(p);
		// The prototype 7 only fixes the type to read; getting 0 proves the stored value is
		// returned.
		assertEquals(Integer.valueOf(0), q.getByClass("", 7));
		PluginInfoNew got = q.getByClass("rsp", new PluginRspNew()).getVPlugins().get(0);
		assertEquals("新版本", got.sDescription);
		// absent optional strings read as empty, numbers and flags keep their values
		assertEquals("", got.sCreator);
		assertTrue(got.bBootLoad);
		assertEquals(2, got.iStatus);
		assertEquals(300, got.iFileSize);
	}

	@Test
	public void missingValueOrRequiredTagFails() throws Exception {
		UniPacket p = new UniPacket();
		// a struct without tag 0, where PluginRspNew requires its plugin list
		p.put("rsp", new PluginVersion("x", "v1"));
		UniPacket q = roundTrip(p);
		// rsp holds a struct of the wrong shape and the empty name was never put, so both reads
		// must raise ObjectCreateException.
		for (String name : new String[] { "rsp", "" }) {
			try {
				q.getByClass(name, new PluginRspNew());
				fail(name);
			} catch (ObjectCreateException expected) {
			}
		}
	}
}
