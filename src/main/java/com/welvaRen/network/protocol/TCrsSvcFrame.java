/*
 * Service frame that travels as the body of CrsPkg: a TCrsSvcHead, dwCurSize, and a raw byte
 * payload.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcFrame implements IPackUnPack {
	public TCrsSvcHead stHead;
	public long dwCurSize;
	public byte szData[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
