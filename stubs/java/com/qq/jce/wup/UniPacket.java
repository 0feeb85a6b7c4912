// Stand-in for the WUP packet library: a request or reply of a remote call (servant, function,
// request id and named values) on top of the JCE stand-in's tagged encoding. Written from its
// callers in the app; it decodes what it encodes.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wire form: a 4-byte big-endian length that counts itself, then a JCE stream holding tag 0 the
 * request id, 1 the servant name, 2 the function name, 3 the value names and 4 the values, each
 * value encoded on its own under tag 0. A value is encoded when it is put, so putting a name
 * again replaces it, and it is decoded into the shape of the prototype passed to get.
 */
public class UniPacket {
	private int requestId;
	private String servantName = "";
	private String funcName = "";
	private String encodeName = "UTF-8";
	private final Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();

	public UniPacket() {
	}

	public void setEncodeName(String encodeName) {
		this.encodeName = encodeName;
	}

	public void setServantName(String servantName) {
		this.servantName = servantName;
	}

	public String getServantName() {
		return servantName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}

	/** Encodes the value (a JCE struct, list, string, byte array or boxed number) under the name. */
	public <T> void put(String name, T value) {
		JceOutputStream os = new JceOutputStream();
		os.setEncoding(encodeName);
		os.write((Object) value, 0);
		values.put(name, os.toByteArray());
	}

	public byte[] encode() {
		JceOutputStream os = new JceOutputStream();
		os.setEncoding(encodeName);
		os.write(requestId, 0);
		os.write(servantName, 1);
		os.write(funcName, 2);
		os.write(new ArrayList<String>(values.keySet()), 3);
		os.write(new ArrayList<byte[]>(values.values()), 4);
		byte[] body = os.toByteArray();
		int n = body.length + 4;
		byte[] packet = new byte[n];
		packet[0] = (byte) (n >>> 24);
		packet[1] = (byte) (n >>> 16);
		packet[2] = (byte) (n >>> 8);
		packet[3] = (byte) n;
		System.arraycopy(body, 0, packet, 4, body.length);
		return packet;
	}

	/** Reads a packet that encode wrote; its first four bytes give its whole length. */
	public void decode(byte[] packet) {
		if (packet == null || packet.length < 4) {
			throw new IllegalArgumentException("packet shorter than its length field");
		}
		int n = ((packet[0] & 0xFF) << 24) | ((packet[1] & 0xFF) << 16) | ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
		if (n < 4 || n > packet.length) {
			throw new IllegalArgumentException("bad packet length " + n + " of " + packet.length);
		}
		byte[] body = new byte[n - 4];
		System.arraycopy(packet, 4, body, 0, body.length);
		JceInputStream is = new JceInputStream(body);
		is.setEncoding(encodeName);
		requestId = is.read(0, 0, true);
		servantName = is.read("", 1, true);
		funcName = is.read("", 2, true);
		ArrayList<String> nameProto = new ArrayList<String>();
		nameProto.add("");
		ArrayList<byte[]> valueProto = new ArrayList<byte[]>();
		valueProto.add(new byte[0]);
		ArrayList<String> names = is.read(nameProto, 3, true);
		ArrayList<byte[]> data = is.read(valueProto, 4, true);
		if (names.size() != data.size()) {
			throw new IllegalArgumentException("names and values differ in number");
		}
		values.clear();
		for (int i = 0; i < names.size(); i++) {
			values.put(names.get(i), data.get(i));
		}
	}

	/** The value put under the name, decoded into a new object shaped like the prototype. */
	public <T> T getByClass(String name, T proto) throws ObjectCreateException {
		byte[] data = values.get(name);
		if (data == null) {
			throw new ObjectCreateException("no value named \"" + name + "\"");
		}
		try {
			JceInputStream is = new JceInputStream(data);
			is.setEncoding(encodeName);
			return is.read(proto, 0, true);
		} catch (RuntimeException e) {
			throw new ObjectCreateException("cannot decode \"" + name + "\": " + e.getMessage(), e);
		}
	}

	public <T> T get(String name, T proto) throws ObjectCreateException {
		return getByClass(name, proto);
	}
}
