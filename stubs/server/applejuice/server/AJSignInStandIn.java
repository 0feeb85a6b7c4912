// Stand-in for the sign-in service of the social SDK (authHost in aj_dynamic_config.xml); the
// service is not rebuilt. It reads the messages of applejuice.stub.AuthStub: it accepts an account
// whose password its data set holds, refuses a wrong or empty one, and asks for a verify code
// (a picture served over HTTP) where its data set says so. Tickets and keys are made at random
// per sign-in and are only known to this run.
package applejuice.server;

import applejuice.stub.AuthStub;
import applejuice.stub.Wire;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AJSignInStandIn {
	private static final int[] KEY_TYPES = {1, 2, 4, 8, 16};
	private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final AJStandInServers m_servers;
	private final SecureRandom m_random = new SecureRandom();
	/** TGTGT (hex) -> uin */
	private final Map<String, Long> m_tickets = new HashMap<String, Long>();
	/** uin -> key type -> key */
	private final Map<Long, Map<Integer, byte[]>> m_keys = new HashMap<Long, Map<Integer, byte[]>>();
	/** verify token -> { uin, code } */
	private final Map<String, Object[]> m_verify = new HashMap<String, Object[]>();

	AJSignInStandIn(AJStandInServers servers) {
		m_servers = servers;
	}

	synchronized byte[] answer(byte[] message, Object[] connection) {
		ByteBuffer in = ByteBuffer.wrap(message);
		in.getInt();
		int cmd = in.getShort();
		AJStandInData.User user;
		switch (cmd) {
		case AuthStub.CMD_ACCOUNT:
		case AuthStub.CMD_UIN: {
			user = cmd == AuthStub.CMD_ACCOUNT ? m_servers.data.userByAccount(Wire.str(in))
					: m_servers.data.users.get(in.getLong());
			byte[] md5 = Wire.blob(in);
			if (user == null) {
				return result(cmd, AuthStub.RET_ACCOUNT).withLength();
			}
			if (user.password.isEmpty() || !Arrays.equals(md5, AuthStub.md5(user.password.getBytes()))) {
				return result(cmd, AuthStub.RET_PASSWORD).withLength();
			}
			if (user.askVerifyCode) {
				String token = hex(8);
				m_verify.put(token, new Object[] {user.uin, newCode()});
				return askCode(cmd, token);
			}
			return success(cmd, user);
		}
		case AuthStub.CMD_SAVED:
		case AuthStub.CMD_TGT: {
			in.getLong();
			byte[] ticket = Wire.blob(in);
			Long uin = ticket == null ? null : m_tickets.get(hex(ticket));
			if (uin == null) {
				return result(cmd, AuthStub.RET_TICKET_EXPIRED).withLength();
			}
			return success(cmd, m_servers.data.users.get(uin));
		}
		case AuthStub.CMD_VERIFY: {
			String token = Wire.str(in);
			String code = Wire.str(in);
			Object[] pending = token == null ? null : m_verify.get(token);
			if (pending == null) {
				return result(cmd, AuthStub.RET_TICKET_EXPIRED).withLength();
			}
			if (code == null || !code.trim().equalsIgnoreCase((String) pending[1])) {
				pending[1] = newCode();
				return askCode(cmd, token);
			}
			m_verify.remove(token);
			return success(cmd, m_servers.data.users.get((Long) pending[0]));
		}
		default:
			return result(cmd, AuthStub.RET_ACCOUNT).withLength();
		}
	}

	/** The code the picture of this token shows, or null. */
	public synchronized String verifyCodeOfToken(String token) {
		Object[] pending = m_verify.get(token);
		return pending == null ? null : (String) pending[1];
	}

	/** The code currently asked of the account (what its verify picture shows), or null. */
	public synchronized String verifyCodeOf(String account) {
		AJStandInData.User user = m_servers.data.userByAccount(account);
		for (Object[] pending : m_verify.values()) {
			if (user != null && pending[0].equals(user.uin)) {
				return (String) pending[1];
			}
		}
		return null;
	}

	/** The key of the type last given to uin, or null (the login server checks the ST key). */
	public synchronized byte[] keyOf(long uin, int type) {
		Map<Integer, byte[]> keys = m_keys.get(uin);
		return keys == null ? null : keys.get(type);
	}

	private Wire result(int cmd, int ret) {
		return new Wire().u16(cmd).i32(ret);
	}

	private byte[] askCode(int cmd, String token) {
		return result(cmd, AuthStub.RET_VERIFY_CODE).str(token)
				.str(AJStandInServers.HTTP_BASE + "/verify/" + token + ".png").withLength();
	}

	private byte[] success(int cmd, AJStandInData.User user) {
		byte[] tgtgt = new byte[16];
		m_random.nextBytes(tgtgt);
		m_tickets.put(hex(tgtgt), user.uin);
		byte[] gtkey = new byte[16];
		m_random.nextBytes(gtkey);
		Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
		Wire w = result(cmd, AuthStub.RET_OK).i64(user.uin).blob(tgtgt).blob(gtkey).i32(KEY_TYPES.length);
		for (int type : KEY_TYPES) {
			byte[] key = hex(16).getBytes();
			keys.put(type, key);
			w.i32(type).blob(key);
		}
		m_keys.put(user.uin, keys);
		return w.withLength();
	}

	private String newCode() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CODE_LETTERS.charAt(m_random.nextInt(CODE_LETTERS.length())));
		}
		return code.toString();
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		m_random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
