// Stand-in for the sign-in code of the SDK's native library (libapplejuice): the Java side of
// com.welvaRen.network.AJAuthPackInterface, called through JNI by stubs/native/applejuice.c. It
// packs the sign-in requests for the stand-in sign-in server and reads its answers; it holds no
// account, password or ticket of its own.
package applejuice.stub;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sign-in messages (each starts with its u32 total length, then u16 command):
 * 1 account: str account, blob MD5(password), appIds; 2 uin: i64 uin, blob MD5(password), appIds;
 * 3 saved ticket: i64 uin, blob TGTGT, appIds; 4 new keys: i64 uin, blob TGTGT, appIds;
 * 5 verify code: str token, str code, appIds. appIds = i32 n, n x i64.
 * Answer: u32 length, u16 command, i32 result; result 0: i64 uin, blob TGTGT, blob GTKey,
 * i32 n, n x (i32 key type, blob key); result 3 (verify code): str token, str picture URL;
 * result 7 (redirect): i32 IPv4, u16 port.
 */
public final class AuthStub {
	public static final int CMD_ACCOUNT = 1;
	public static final int CMD_UIN = 2;
	public static final int CMD_SAVED = 3;
	public static final int CMD_TGT = 4;
	public static final int CMD_VERIFY = 5;
	public static final int RET_OK = 0;
	public static final int RET_PASSWORD = 1;
	public static final int RET_TICKET_EXPIRED = 2;
	public static final int RET_VERIFY_CODE = 3;
	public static final int RET_ACCOUNT = 6;
	public static final int RET_REDIRECT = 7;

	private static long[] s_appIds = new long[0];
	private static long s_uin;
	private static byte[] s_TGTGT;
	private static final Map<Integer, byte[]> s_sigs = new HashMap<Integer, byte[]>();
	private static String s_verifyToken;
	private static String s_verifyUrl;
	private static long s_redirectHost;
	private static int s_redirectPort;

	private AuthStub() {
	}

	public static synchronized void SetApplicationIDs(long[] ids) { s_appIds = ids == null ? new long[0] : ids.clone(); }
	public static synchronized long GetUin() { return s_uin; }
	public static synchronized byte[] GetTGTGT() { return s_TGTGT; }
	public static synchronized byte[] GetSigKey(int type) { return s_sigs.get(type); }
	public static synchronized String GetVerifyCodeURL() { return s_verifyUrl; }
	public static synchronized long GetRedirectHost() { return s_redirectHost; }
	public static synchronized int GetRedirectPort() { return s_redirectPort; }

	public static synchronized void SetTGTGT(byte[] TGTGT, byte[] GTKey) {
		s_TGTGT = TGTGT;
	}

	public static synchronized byte[] AuthWithEmailAccount(String account, String password) {
		return appIds(new Wire().u16(CMD_ACCOUNT).str(account).blob(md5(password.getBytes()))).withLength();
	}

	public static synchronized byte[] AuthWithAccount(long uin, String password) {
		return appIds(new Wire().u16(CMD_UIN).i64(uin).blob(md5(password.getBytes()))).withLength();
	}

	public static synchronized byte[] AuthWithSavedInfo(long uin) {
		return appIds(new Wire().u16(CMD_SAVED).i64(uin).blob(s_TGTGT)).withLength();
	}

	public static synchronized byte[] AuthWithTGT() {
		return appIds(new Wire().u16(CMD_TGT).i64(s_uin).blob(s_TGTGT)).withLength();
	}

	public static synchronized byte[] AuthWithVerifyCode(String code) {
		return appIds(new Wire().u16(CMD_VERIFY).str(s_verifyToken).str(code)).withLength();
	}

	private static Wire appIds(Wire w) {
		w.i32(s_appIds.length);
		for (long id : s_appIds) {
			w.i64(id);
		}
		return w;
	}

	/** Reads the sign-in server's answer into the state the getters return; gives its result. */
	public static synchronized int HandleMconnRes(byte[] message) {
		ByteBuffer in = ByteBuffer.wrap(message);
		in.getInt();
		in.getShort();
		int ret = in.getInt();
		if (ret == RET_OK) {
			s_uin = in.getLong();
			s_TGTGT = Wire.blob(in);
			Wire.blob(in);
			s_sigs.clear();
			int n = in.getInt();
			for (int i = 0; i < n; i++) {
				int type = in.getInt();
				s_sigs.put(type, Wire.blob(in));
			}
		} else if (ret == RET_VERIFY_CODE) {
			s_verifyToken = Wire.str(in);
			s_verifyUrl = Wire.str(in);
		} else if (ret == RET_REDIRECT) {
			s_redirectHost = in.getInt() & 0xffffffffL;
			s_redirectPort = in.getShort() & 0xffff;
		}
		return ret;
	}

	public static byte[] Md5HashBuffer(byte[] data) {
		return md5(data);
	}

	public static byte[] Encrypt(byte[] data, String key) {
		return cipher(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] Decrypt(byte[] data, String key) {
		return cipher(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] cipher(int mode, byte[] data, String key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(md5(key.getBytes("UTF-8")), "AES"));
			return c.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
