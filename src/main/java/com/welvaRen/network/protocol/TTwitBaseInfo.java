/*
 * Holds a uin with nick and account strings, which native code converts to and from bytes.
 */
package com.welvaRen.network.protocol;

public class TTwitBaseInfo implements IPackUnPack {

	public long dwUin;
	public String szNick;
	public String szAccount;

	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
