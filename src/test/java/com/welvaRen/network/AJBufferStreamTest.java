/*
 * Checks AJBufferStream's big-endian short2Byte and int2Byte converters against two protocol
 * classes. A config reply is built field by field, in the order TCLCSConfRes.unpack reads it, and
 * is then decoded. A TLogInfo frame is packed and its leading bytes are compared.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welvaRen.manager.config.protocol.TCLCSConfRes;
import com.welvaRen.network.protocol.TLogInfo;

import org.junit.Test;

public class AJBufferStreamTest {

	/** A config reply written big-endian reads back through the SDK's own reply class. */
	@Test
	public void configReplyReadsBigEndian() {
		AJBufferStream reply = new AJBufferStream();
		reply.WriteBytes(AJBufferStream.short2Byte((short) 84), 0, 2);
		reply.WriteBytes(AJBufferStream.short2Byte((short) 0x2004), 0, 2);
		reply.WriteBytes(AJBufferStream.int2Byte(1040), 0);
		reply.WriteBytes(AJBufferStream.int2Byte(0), 0);
		reply.WriteBytes(AJBufferStream.int2Byte(0x01020304), 0);
		reply.WriteBytes(AJBufferStream.short2Byte((short) 1), 0);
		// A fixed 16-byte name field holds nine characters and seven NULs. The trim() below strips
		// the NUL padding, because String.trim removes every char up to a space.
		reply.WriteBytes("loginHost\0\0\0\0\0\0\0".getBytes(), 0);
		reply.WriteBytes(AJBufferStream.int2Byte(1), 0);
		// The IP field is a fixed 32 bytes wide, so the nine characters are copied into a
		// zero-filled buffer of that size.
		byte[] ip = new byte[32];
		System.arraycopy("127.0.0.1".getBytes(), 0, ip, 0, 9);
		reply.WriteBytes(ip, 0);
		reply.WriteBytes(AJBufferStream.int2Byte(28403), 0);
		reply.WriteBytes(AJBufferStream.int2Byte(10), 0);
		reply.WriteBytes(new byte[6], 0);

		TCLCSConfRes res = new TCLCSConfRes();
		// unpack has to consume the whole hand-built reply and return 0 before any field is
		// checked.
		assertEquals(0, res.unpack(reply));
		assertEquals(0x2004, res.mCmdType);
		assertEquals(1040, res.mAppID);
		assertEquals(0x01020304, res.mSequenceID);
		assertEquals(1, res.mSvrList.length);
		assertEquals("loginHost", res.mSvrList[0].mName.trim());
		assertEquals(28403, res.mSvrList[0].mInfo[0].mPort);
		assertEquals("127.0.0.1", res.mSvrList[0].mInfo[0].mIP.trim());
	}

	/** TLogInfo takes the low bytes of the converters as the low 16 and 32 bits. */
	@Test
	public void logFrameCarriesLowBytes() {
		TLogInfo log = new TLogInfo(0x1122334455L);
		log.SetGameId(1040);
		log.SetLogData(new byte[] {3, 0, 0, 0, 7});
		byte[] frame = log.Pack();
		assertEquals(21, frame.length);
		// The id 0x1122334455 is wider than 32 bits. The frame holds only 0x22, 0x33, 0x44, 0x55
		// in big-endian order, so the top byte 0x11 is dropped.
		assertArrayEquals(new byte[] {3, 0, 21, 0x22, 0x33, 0x44, 0x55, 0, 0, 4, 16}, java.util.Arrays.copyOf(frame, 11));
		assertEquals(-1, frame[20]);
	}
}
