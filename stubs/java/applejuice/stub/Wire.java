// Stand-in for the message layout of the SDK's native sign-in and session code (libapplejuice):
// the big-endian writer and reader shared by AuthStub, SessionStub, ProtocolCodec and the
// stand-in servers.
package applejuice.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Big-endian message writer; blobs and strings are an i32 length (-1 for null) and the bytes. */
public final class Wire {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public Wire u8(int v) { out.write(v); return this; }
	public Wire u16(int v) { out.write(v >>> 8); out.write(v); return this; }
	public Wire i32(int v) { return raw(ByteBuffer.allocate(4).putInt(v).array()); }
	public Wire i64(long v) { return raw(ByteBuffer.allocate(8).putLong(v).array()); }
	public Wire raw(byte[] b) { out.write(b, 0, b.length); return this; }

	public Wire blob(byte[] b) {
		i32(b == null ? -1 : b.length);
		return b == null ? this : raw(b);
	}

	public Wire str(String s) {
		return blob(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] bytes() { return out.toByteArray(); }

	/** The message with its u32 total length in front. */
	public byte[] withLength() {
		byte[] body = bytes();
		return new Wire().i32(body.length + 4).raw(body).bytes();
	}

	public static byte[] blob(ByteBuffer in) {
		int n = in.getInt();
		if (n < 0) return null;
		byte[] b = new byte[n];
		in.get(b);
		return b;
	}

	public static String str(ByteBuffer in) {
		byte[] b = blob(in);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}
}
