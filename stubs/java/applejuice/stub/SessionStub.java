// Stand-in for the login-server session code of the SDK's native library (libapplejuice): the
// Java side of com.welvaRen.network.AJLoginPackInterface, called through JNI by
// stubs/native/applejuice.c. It frames the messages to the stand-in tconnd server as TPDUs and
// reads its TPDUs back.
package applejuice.stub;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * TPDU: u8 command, u8 version, u32 total length, body.
 * SYN (1) client: i64 uin, blob ST signature from sign-in; server: i32 result, u32 session id.
 * NONE (0) client: u32 session id, i32 platform, i64 uin, blob CrsPkg; server: blob CrsPkg.
 * IDENT (2) / STOP (3) server: i32 reason. CHGSKEY (4) server: u32 new session id.
 */
public final class SessionStub {
	public static final int CMD_NONE = 0;
	public static final int CMD_SYN = 1;
	public static final int CMD_STOP = 3;
	public static final int ST_SIG = 1;

	private static int s_sessionId;

	private SessionStub() {
	}

	public static byte[] frame(int cmd, byte[] body) {
		return new Wire().u8(cmd).u8(1).i32(body.length + 6).raw(body).bytes();
	}

	/** The body of a TPDU frame. */
	public static ByteBuffer body(byte[] frame) {
		return ByteBuffer.wrap(frame, 6, frame.length - 6);
	}

	public static byte[] LoginPlatform(long uin) {
		byte[] sig = AuthStub.GetSigKey(ST_SIG);
		return frame(CMD_SYN, new Wire().i64(uin).blob(AuthStub.GetUin() == uin ? sig : null).bytes());
	}

	public static synchronized byte[] SendCrsMsg(int platformId, long uin, byte[] data, int length) {
		byte[] pkg = new byte[length];
		System.arraycopy(data, 0, pkg, 0, length);
		return frame(CMD_NONE, new Wire().i32(s_sessionId).i32(platformId).i64(uin).blob(pkg).bytes());
	}

	public static void HandleTpduCmdNone(byte[] data, Object result) {
		byte[] pkg = Wire.blob(body(data));
		set(result, "m_retBuffer", pkg);
		set(result, "m_retCode", pkg == null ? -1 : 0);
	}

	public static synchronized void HandleTpduCmdSyn(byte[] data, Object result) {
		ByteBuffer in = body(data);
		int ret = in.getInt();
		if (ret == 0) {
			s_sessionId = in.getInt();
		}
		set(result, "m_retCode", ret);
	}

	public static int HandleTpduCmdIdent(byte[] data) {
		return body(data).getInt();
	}

	public static int HandleTpduCmdStop(byte[] data) {
		return body(data).getInt();
	}

	public static synchronized int HandleTpduCmdChgSkey(byte[] data) {
		s_sessionId = body(data).getInt();
		return 0;
	}

	private static void set(Object target, String name, Object value) {
		try {
			Field f = target.getClass().getField(name);
			f.set(target, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
