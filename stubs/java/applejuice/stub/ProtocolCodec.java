// Stand-in for the packing code of the SDK's native library (libapplejuice): the Java side of
// Pack()/UnPack() of com.welvaRen.network.protocol.*, called through JNI by
// stubs/native/applejuice.c, and used directly by the stand-in servers.
package applejuice.stub;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs a struct's public fields in the order they are declared, big-endian: "w" ints as u16,
 * "dw" longs as u32, other numbers at their Java size; strings and byte arrays as an i32 length
 * (-1 for null) and the bytes (UTF-8); other arrays as an i32 count and the items; nested structs
 * inline (a null one as a fresh struct). Package heads keep wHeadlen and wBodylen last (the
 * 14-byte head u16 version, i32 cmd, u32 seq, u16 head length, u16 body length that the SDK's
 * channels read), and packing a package fills both lengths.
 */
public final class ProtocolCodec {

	private ProtocolCodec() {
	}

	public static byte[] pack(Object struct) {
		Wire out = new Wire();
		try {
			writeStruct(out, struct);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot pack " + struct.getClass().getName(), e);
		}
		return out.bytes();
	}

	/** Fills struct from data; 0 when all of its fields were read, -1 otherwise. */
	public static int unpack(Object struct, byte[] data) {
		if (data == null) {
			return -1;
		}
		try {
			readStruct(ByteBuffer.wrap(data), struct);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		List<Field> last = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isPublic(m) || Modifier.isStatic(m)) {
				continue;
			}
			if (f.getName().equals("wHeadlen") || f.getName().equals("wBodylen")) {
				last.add(f);
			} else {
				list.add(f);
			}
		}
		list.addAll(last);
		return list;
	}

	private static void writeStruct(Wire out, Object struct) throws Exception {
		List<Field> fields = fields(struct.getClass());
		fillLengths(struct, fields);
		for (Field f : fields) {
			writeValue(out, f.getName(), f.getType(), f.get(struct));
		}
	}

	/** A package (a head with wHeadlen/wBodylen, then a body) gets its lengths filled. */
	private static void fillLengths(Object struct, List<Field> fields) throws Exception {
		if (fields.size() != 2 || isSimple(fields.get(0).getType()) || isSimple(fields.get(1).getType())) {
			return;
		}
		Object head = fields.get(0).get(struct);
		if (head == null) {
			return;
		}
		try {
			Field headLen = head.getClass().getField("wHeadlen");
			Field bodyLen = head.getClass().getField("wBodylen");
			Object body = fields.get(1).get(struct);
			headLen.setInt(head, pack(head).length);
			bodyLen.setInt(head, body == null ? 0 : pack(body).length);
		} catch (NoSuchFieldException e) {
			// not a package
		}
	}

	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type.isArray() || type == String.class;
	}

	private static void writeValue(Wire out, String name, Class<?> type, Object value) throws Exception {
		if (type == int.class) {
			int v = (Integer) value;
			if (isWord(name)) {
				out.u16(v);
			} else {
				out.i32(v);
			}
		} else if (type == long.class) {
			long v = (Long) value;
			if (isDword(name)) {
				out.i32((int) v);
			} else {
				out.i64(v);
			}
		} else if (type == short.class) {
			out.u16((Short) value);
		} else if (type == char.class) {
			out.u16((Character) value);
		} else if (type == byte.class) {
			out.u8((Byte) value);
		} else if (type == boolean.class) {
			out.u8(((Boolean) value) ? 1 : 0);
		} else if (type == float.class) {
			out.i32(Float.floatToRawIntBits((Float) value));
		} else if (type == double.class) {
			out.i64(Double.doubleToRawLongBits((Double) value));
		} else if (type == String.class) {
			out.str((String) value);
		} else if (type == byte[].class) {
			out.blob((byte[]) value);
		} else if (type.isArray()) {
			if (value == null) {
				out.i32(-1);
				return;
			}
			int n = Array.getLength(value);
			out.i32(n);
			Class<?> item = type.getComponentType();
			for (int i = 0; i < n; i++) {
				Object v = Array.get(value, i);
				if (v == null && !isSimple(item)) {
					v = item.getDeclaredConstructor().newInstance();
				}
				writeValue(out, "", item, v);
			}
		} else {
			writeStruct(out, value == null ? type.getDeclaredConstructor().newInstance() : value);
		}
	}

	private static void readStruct(ByteBuffer in, Object struct) throws Exception {
		for (Field f : fields(struct.getClass())) {
			f.set(struct, readValue(in, f.getName(), f.getType()));
		}
	}

	private static Object readValue(ByteBuffer in, String name, Class<?> type) throws Exception {
		if (type == int.class) {
			return isWord(name) ? Integer.valueOf(in.getShort() & 0xffff) : Integer.valueOf(in.getInt());
		} else if (type == long.class) {
			return isDword(name) ? Long.valueOf(in.getInt() & 0xffffffffL) : Long.valueOf(in.getLong());
		} else if (type == short.class) {
			return in.getShort();
		} else if (type == char.class) {
			return in.getChar();
		} else if (type == byte.class) {
			return in.get();
		} else if (type == boolean.class) {
			return in.get() != 0;
		} else if (type == float.class) {
			return in.getFloat();
		} else if (type == double.class) {
			return in.getDouble();
		} else if (type == String.class) {
			return Wire.str(in);
		} else if (type == byte[].class) {
			return Wire.blob(in);
		} else if (type.isArray()) {
			int n = in.getInt();
			if (n < 0) {
				return null;
			}
			if (n > in.remaining()) {
				throw new IllegalArgumentException("bad count " + n);
			}
			Object array = Array.newInstance(type.getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(array, i, readValue(in, "", type.getComponentType()));
			}
			return array;
		}
		Object struct = type.getDeclaredConstructor().newInstance();
		readStruct(in, struct);
		return struct;
	}

	private static boolean isWord(String name) {
		return name.length() > 1 && name.charAt(0) == 'w' && Character.isUpperCase(name.charAt(1));
	}

	private static boolean isDword(String name) {
		return name.length() > 2 && name.startsWith("dw") && Character.isUpperCase(name.charAt(2));
	}
}
