/*
 * Serves both as the receive buffer and as the per-message buffer of the socket code: PackRecvData
 * copies frames out of one stream into another with WriteBytesFrom, and UselessClean moves the
 * unread tail to the front. The array starts at 64 bytes and grows on write. The static helpers
 * encode numbers big-endian into byte arrays.
 */
package com.welvaRen.network;

/**
 * Growable byte buffer with one read/write position; numbers are read and written big-endian
 * (network order). m_length is the number of bytes held, m_position the next byte to read or
 * write.
 */
public class AJBufferStream {

	public int m_position = 0;
	public int m_length = 0;
	private byte[] m_buffer;

	public AJBufferStream() {
		m_buffer = new byte[64];
	}

	public void SetPosition(int position) {
		m_position = position;
	}

	public int AvailableBytes() {
		return m_length - m_position;
	}

	private void EnsureCapacity(int size) {
		if (size > m_buffer.length) {
			// Grows to at least twice the old size: with 64 bytes, a write ending at 100 gives
			// 128, and one ending at 300 gives 300.
			byte[] buffer = new byte[Math.max(size, m_buffer.length * 2)];
			// Only the m_length bytes in use are copied to the new array.
			System.arraycopy(m_buffer, 0, buffer, 0, m_length);
			m_buffer = buffer;
		}
	}

	/** Writes src from offset to its end at the position. */
	public void WriteBytes(byte[] src, int offset) {
		WriteBytes(src, offset, src.length - offset);
	}

	/** Writes length bytes of src from offset at the position and moves past them. */
	public void WriteBytes(byte[] src, int offset, int length) {
		EnsureCapacity(m_position + length);
		System.arraycopy(src, offset, m_buffer, m_position, length);
		m_position += length;
		// A write inside the bytes already held overwrites them and leaves m_length as it is; only
		// a write past the end extends it.
		if (m_position > m_length) {
			m_length = m_position;
		}
	}

	/**
	 * Copies length bytes of src, starting offset bytes after src's position, to this buffer's
	 * position; both positions move past the copied bytes.
	 */
	public void WriteBytesFrom(AJBufferStream src, int offset, int length) {
		WriteBytes(src.m_buffer, src.m_position + offset, length);
		src.m_position += offset + length;
	}

	/** Reads length bytes from the position into dst at offset and moves past them. */
	public void ReadBytes(byte[] dst, int offset, int length) {
		System.arraycopy(m_buffer, m_position, dst, offset, length);
		m_position += length;
	}

	/** Copies length bytes from the position (plus offset) into dst; see WriteBytesFrom. */
	public void ReadBytesTo(AJBufferStream dst, int offset, int length) {
		dst.WriteBytesFrom(this, offset, length);
	}

	public short ReadShort() {
		// Bytes 0x01 0x02 read as 258. The & 0xff keeps each byte from being sign-extended before
		// the shift.
		short value = (short) (((m_buffer[m_position] & 0xff) << 8) | (m_buffer[m_position + 1] & 0xff));
		m_position += 2;
		return value;
	}

	public int ReadInt() {
		// Bytes 00 00 01 00 read as 256, most significant byte first.
		int value = ((m_buffer[m_position] & 0xff) << 24) | ((m_buffer[m_position + 1] & 0xff) << 16)
				| ((m_buffer[m_position + 2] & 0xff) << 8) | (m_buffer[m_position + 3] & 0xff);
		m_position += 4;
		return value;
	}

	/** Drops the bytes before the position. */
	public void UselessClean() {
		// With length 10 and position 6, the 4 unread bytes move to the front, the length becomes
		// 4 and the position 0.
		System.arraycopy(m_buffer, m_position, m_buffer, 0, m_length - m_position);
		m_length -= m_position;
		m_position = 0;
	}

	public static byte[] int2Byte(int value) {
		byte[] bytes = new byte[4];
		int2Byte(value, bytes, 0);
		return bytes;
	}

	public static byte[] short2Byte(short value) {
		byte[] bytes = new byte[2];
		short2Byte(value, bytes, 0);
		return bytes;
	}

	public static byte[] long2Byte(long value) {
		byte[] bytes = new byte[8];
		long2Byte(value, bytes, 0);
		return bytes;
	}

	public static void int2Byte(int value, byte[] dst, int offset) {
		for (int i = 0; i < 4; i++) {
			// Most significant byte first: 0x01020304 gives 01 02 03 04.
			dst[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	public static void short2Byte(short value, byte[] dst, int offset) {
		dst[offset] = (byte) (value >>> 8);
		dst[offset + 1] = (byte) value;
	}

	public static void long2Byte(long value, byte[] dst, int offset) {
		for (int i = 0; i < 8; i++) {
			dst[offset + i] = (byte) (value >>> (56 - 8 * i));
		}
	}

	public static void WriteBytesToBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}
}
