/*
 * Builds one log record from an id, a game id, a type and a byte payload, and packs it into a
 * binary frame in Java rather than native code. SetLogData must run before Pack, because it stores
 * the payload in an AJBufferStream and also sets m_logSize, which Pack uses as the frame length.
 * If no data is set, Pack returns null. UnPack decodes nothing and always returns 0, and m_logFlag
 * is never written into the frame.
 */
package com.welvaRen.network.protocol;

import com.welvaRen.network.AJBufferStream;

public class TLogInfo implements IPackUnPack {
	private short m_logFlag;
	private int m_logSize;
	private long m_gameId;
	private long m_logId;
	private long m_logType;
	private AJBufferStream m_logData;

	public short GetLogFlag() {
		return m_logFlag;
	}

	public void SetLogFlag(short flag) {
		m_logFlag = flag;
	}

	public int GetLogSize() {
		return m_logSize;
	}

	public long GetLogId() {
		return m_logId;
	}

	/**
	 * Only the id is set here; game id, type and flag start at 0 until their setters run.
	 */
	public TLogInfo(long logId) {
		m_logId = logId;
	}

	public long GetGameId() {
		return m_gameId;
	}

	public void SetGameId(long gameId) {
		m_gameId = gameId;
	}

	public long GetLogType() {
		return m_logType;
	}

	public void SetLogType(long logType) {
		m_logType = logType;
	}

	/**
	 * Moves the stream back to position 0 and then copies m_length bytes, so each call returns the
	 * whole payload rather than what follows the last read.
	 */
	public byte[] GetLogData() {
		if (m_logData == null) {
			return null;
		}

		byte[] ret = new byte[m_logData.m_length];
		m_logData.SetPosition(0);
		m_logData.ReadBytes(ret, 0, m_logData.m_length);

		return ret;
	}

	/**
	 * After each write, m_logSize is worked out again from the stream's total length; for example,
	 * a length of 10 gives 26.
	 */
	public void SetLogData(byte[] value) {
		if (m_logData == null) {
			m_logData = new AJBufferStream();
			m_logData.WriteBytes(value, 0);
		} else {
			m_logData.WriteBytes(value, 0);
		}

		// 15 header bytes plus one end marker
		m_logSize = m_logData.m_length + 16;
	}

	@Override
	public byte[] Pack() {
		if (m_logData != null) {
			byte[] ret = new byte[m_logSize];
			ret[0] = 3;

			// Bytes 1 and 2 take only the last two of the four bytes from int2Byte, and each long
			// below gives only its last four of eight bytes, so higher-order bits are not sent.
			byte[] bTemp = AJBufferStream.int2Byte(m_logSize);
			ret[1] = bTemp[2];
			ret[2] = bTemp[3];

			bTemp = AJBufferStream.long2Byte(m_logId);
			ret[3] = bTemp[4];
			ret[4] = bTemp[5];
			ret[5] = bTemp[6];
			ret[6] = bTemp[7];

			bTemp = AJBufferStream.long2Byte(m_gameId);
			ret[7] = bTemp[4];
			ret[8] = bTemp[5];
			ret[9] = bTemp[6];
			ret[10] = bTemp[7];

			bTemp = AJBufferStream.long2Byte(m_logType);
			ret[11] = bTemp[4];
			ret[12] = bTemp[5];
			ret[13] = bTemp[6];
			ret[14] = bTemp[7];

			byte[] bData = GetLogData();
			for (int i = 15; i < bData.length + 15; i++) {
				ret[i] = bData[i - 15];
			}
			// The payload fills the frame from byte 15 and the -1 marker lands on its final byte;
			// for a 10-byte payload, the data takes bytes 15 to 24 and the marker is byte 25.
			ret[bData.length + 15] = -1;

			return ret;
		} else {
			return null;
		}
	}

	@Override
	public int UnPack(byte[] bBuffer) {
		return 0;
	}
}
