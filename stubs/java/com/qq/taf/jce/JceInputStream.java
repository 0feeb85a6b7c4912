// Stand-in for the JCE (TAF) serialization library: the reader of the tagged binary encoding
// that JceOutputStream writes. Written from its callers in FGC, MTT and the app.
package com.qq.taf.jce;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Each read finds its tag among the fields of the struct being read, in any order, and returns
 * the decoded value; an absent tag returns the given default (or prototype) unless the read is
 * required, which throws an IllegalStateException. Numbers are read from any integer type that
 * holds them. Structs and lists are decoded into new instances of the prototype's class; a list
 * prototype holds one sample element that gives the element type.
 */
public class JceInputStream {
	private final byte[] buf;
	private int pos;
	/** Start of the fields of the struct being read; its end is its STRUCT_END or the buffer end. */
	private int frame;
	private Charset charset = StandardCharsets.UTF_8;

	public JceInputStream(byte[] data) {
		buf = data;
	}

	/** The charset of the strings read from now on (UTF-8 by default). */
	public void setEncoding(String encoding) {
		charset = Charset.forName(encoding);
	}

	// ---- the wire ----

	private int u8() {
		if (pos >= buf.length) {
			throw new IllegalStateException("truncated data at " + pos);
		}
		return buf[pos++] & 0xFF;
	}

	private int int32() {
		return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
	}

	private long int64() {
		return ((long) int32() << 32) | (int32() & 0xFFFFFFFFL);
	}

	private int length() {
		int n = int32();
		if (n < 0 || n > buf.length - pos) {
			throw new IllegalStateException("bad length " + n + " at " + pos);
		}
		return n;
	}

	/** Reads a header at pos; returns tag << 4 | type. */
	private int head() {
		int h = u8();
		int tag = h >>> 4;
		if (tag == 15) {
			tag = u8();
		}
		return (tag << 4) | (h & 0x0F);
	}

	/** Moves pos past the value of the given type. */
	private void skip(int type) {
		switch (type) {
		case JceOutputStream.BYTE:
			pos += 1;
			break;
		case JceOutputStream.INT:
			pos += 4;
			break;
		case JceOutputStream.LONG:
			pos += 8;
			break;
		case JceOutputStream.STRING:
		case JceOutputStream.BYTES:
			int len = length();
			pos += len;
			break;
		case JceOutputStream.LIST:
			for (int n = int32(); n > 0; n--) {
				skip(head() & 0x0F);
			}
			break;
		case JceOutputStream.STRUCT_BEGIN:
			for (int h = head(); (h & 0x0F) != JceOutputStream.STRUCT_END; h = head()) {
				skip(h & 0x0F);
			}
			break;
		default:
			throw new IllegalStateException("unknown type " + type + " at " + pos);
		}
		if (pos > buf.length) {
			throw new IllegalStateException("truncated data");
		}
	}

	/**
	 * Looks for the tag among the current struct's fields. Found: pos is at its value and the type
	 * is returned. Absent: -1, or an IllegalStateException when the tag is required.
	 */
	private int find(int tag, boolean required) {
		pos = frame;
		while (pos < buf.length) {
			int h = head();
			int type = h & 0x0F;
			if (type == JceOutputStream.STRUCT_END) {
				break;
			}
			if ((h >>> 4) == tag) {
				return type;
			}
			skip(type);
		}
		if (required) {
			throw new IllegalStateException("required tag " + tag + " is missing");
		}
		return -1;
	}

	private long number(int type) {
		switch (type) {
		case JceOutputStream.BYTE:
			return (byte) u8();
		case JceOutputStream.INT:
			return int32();
		case JceOutputStream.LONG:
			return int64();
		default:
			throw new IllegalStateException("type " + type + " is not a number");
		}
	}

	private static long range(long v, long min, long max) {
		if (v < min || v > max) {
			throw new IllegalStateException("value " + v + " out of range");
		}
		return v;
	}

	// ---- values at pos, by the prototype's type ----

	private String string(int type) {
		if (type != JceOutputStream.STRING) {
			throw new IllegalStateException("type " + type + " is not a string");
		}
		int n = length();
		String s = new String(buf, pos, n, charset);
		pos += n;
		return s;
	}

	private byte[] bytes(int type) {
		if (type != JceOutputStream.BYTES) {
			throw new IllegalStateException("type " + type + " is not a byte array");
		}
		int n = length();
		byte[] b = new byte[n];
		System.arraycopy(buf, pos, b, 0, n);
		pos += n;
		return b;
	}

	private JceStruct struct(JceStruct proto, int type) {
		if (type != JceOutputStream.STRUCT_BEGIN) {
			throw new IllegalStateException("type " + type + " is not a struct");
		}
		JceStruct s;
		try {
			s = proto.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + proto.getClass().getName(), e);
		}
		int start = pos;
		int outer = frame;
		frame = start;
		try {
			s.readFrom(this);
		} finally {
			frame = outer;
		}
		pos = start;
		for (int h = head(); (h & 0x0F) != JceOutputStream.STRUCT_END; h = head()) {
			skip(h & 0x0F);
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private Collection<Object> list(Collection<?> proto, int type) {
		if (type != JceOutputStream.LIST) {
			throw new IllegalStateException("type " + type + " is not a list");
		}
		if (proto.isEmpty()) {
			throw new IllegalStateException("list prototype has no sample element");
		}
		Object sample = proto.iterator().next();
		Collection<Object> c;
		try {
			c = proto.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + proto.getClass().getName(), e);
		}
		for (int n = int32(); n > 0; n--) {
			c.add(value(sample, head() & 0x0F));
		}
		return c;
	}

	private Object value(Object proto, int type) {
		if (proto instanceof JceStruct) {
			return struct((JceStruct) proto, type);
		} else if (proto instanceof Collection) {
			return list((Collection<?>) proto, type);
		} else if (proto instanceof String) {
			return string(type);
		} else if (proto instanceof byte[]) {
			return bytes(type);
		} else if (proto instanceof Integer) {
			return (int) range(number(type), Integer.MIN_VALUE, Integer.MAX_VALUE);
		} else if (proto instanceof Long) {
			return number(type);
		} else if (proto instanceof Byte) {
			return (byte) range(number(type), Byte.MIN_VALUE, Byte.MAX_VALUE);
		} else if (proto instanceof Boolean) {
			return number(type) != 0;
		}
		throw new IllegalArgumentException("cannot decode into " + (proto == null ? "null" : proto.getClass().getName()));
	}

	// ---- the reads the structs call ----

	public byte read(byte def, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? def : (byte) range(number(type), Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	public boolean read(boolean def, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? def : number(type) != 0;
	}

	public int read(int def, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? def : (int) range(number(type), Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public long read(long def, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? def : number(type);
	}

	public String read(String def, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? def : string(type);
	}

	/** An absent optional string reads as "". */
	public String readString(int tag, boolean required) {
		return read("", tag, required);
	}

	public byte[] read(byte[] def, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? def : bytes(type);
	}

	/**
	 * A struct, list or boxed value shaped like the prototype. An absent optional tag returns the
	 * prototype itself.
	 */
	@SuppressWarnings("unchecked")
	public <T> T read(T proto, int tag, boolean required) {
		int type = find(tag, required);
		return type < 0 ? proto : (T) value(proto, type);
	}
}
