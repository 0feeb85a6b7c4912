/*
 * Head of the service frame, holding wVersion and dwSubCmd, converted to and from bytes natively.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcHead implements IPackUnPack {
	public int wVersion;
	public long dwSubCmd;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
