// Stand-in for the JCE (TAF) serialization library: the writer of the tagged binary encoding.
// Written from its callers in FGC, MTT and the app; JceInputStream reads back what it writes.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Every value is a header (tag and type) followed by its data, all numbers big-endian:
 * <ul>
 * <li>header: one byte, tag in the high four bits and type in the low four; a tag of 15 or more
 * puts 15 in the high bits and the tag in the next byte;</li>
 * <li>BYTE: 1 byte (also booleans, 0 or 1); INT: 4 bytes; LONG: 8 bytes;</li>
 * <li>STRING and BYTES: a 4-byte length, then the bytes (strings in the stream's charset);</li>
 * <li>LIST: a 4-byte count, then each element as a value under tag 0;</li>
 * <li>STRUCT_BEGIN, the struct's own tagged fields, then a STRUCT_END header.</li>
 * </ul>
 * A null value cannot be written: it throws a NullPointerException, so callers leave optional
 * fields out themselves.
 */
public class JceOutputStream {
	static final int BYTE = 0;
	static final int INT = 1;
	static final int LONG = 2;
	static final int STRING = 3;
	static final int BYTES = 4;
	static final int LIST = 5;
	static final int STRUCT_BEGIN = 6;
	static final int STRUCT_END = 7;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream(128);
	private Charset charset = StandardCharsets.UTF_8;

	public JceOutputStream() {
	}

	/** The charset of the strings written from now on (UTF-8 by default). */
	public void setEncoding(String encoding) {
		charset = Charset.forName(encoding);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	private void head(int type, int tag) {
		if (tag < 0 || tag > 255) {
			throw new IllegalArgumentException("tag out of range: " + tag);
		}
		if (tag < 15) {
			out.write((tag << 4) | type);
		} else {
			out.write(0xF0 | type);
			out.write(tag);
		}
	}

	private void int32(int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void notNull(Object v, int tag) {
		if (v == null) {
			throw new NullPointerException("null value for tag " + tag);
		}
	}

	public void write(byte v, int tag) {
		head(BYTE, tag);
		out.write(v);
	}

	public void write(boolean v, int tag) {
		write((byte) (v ? 1 : 0), tag);
	}

	public void write(int v, int tag) {
		head(INT, tag);
		int32(v);
	}

	public void write(long v, int tag) {
		head(LONG, tag);
		int32((int) (v >>> 32));
		int32((int) v);
	}

	public void write(String v, int tag) {
		notNull(v, tag);
		byte[] b = v.getBytes(charset);
		head(STRING, tag);
		int32(b.length);
		out.write(b, 0, b.length);
	}

	public void write(byte[] v, int tag) {
		notNull(v, tag);
		head(BYTES, tag);
		int32(v.length);
		out.write(v, 0, v.length);
	}

	public void write(JceStruct v, int tag) {
		notNull(v, tag);
		head(STRUCT_BEGIN, tag);
		v.writeTo(this);
		head(STRUCT_END, 0);
	}

	public void write(Collection<?> v, int tag) {
		notNull(v, tag);
		head(LIST, tag);
		int32(v.size());
		for (Object e : v) {
			write(e, 0);
		}
	}

	/** Writes a value by its runtime type: a struct, list, string, byte array or boxed number. */
	public void write(Object v, int tag) {
		notNull(v, tag);
		if (v instanceof JceStruct) {
			write((JceStruct) v, tag);
		} else if (v instanceof Collection) {
			write((Collection<?>) v, tag);
		} else if (v instanceof String) {
			write((String) v, tag);
		} else if (v instanceof byte[]) {
			write((byte[]) v, tag);
		} else if (v instanceof Integer) {
			write(((Integer) v).intValue(), tag);
		} else if (v instanceof Long) {
			write(((Long) v).longValue(), tag);
		} else if (v instanceof Byte) {
			write(((Byte) v).byteValue(), tag);
		} else if (v instanceof Boolean) {
			write(((Boolean) v).booleanValue(), tag);
		} else {
			throw new IllegalArgumentException("cannot encode " + v.getClass().getName());
		}
	}
}
