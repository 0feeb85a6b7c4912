/*
 * Result head for ad responses, holding one int return value, iRet.
 */
package com.welvaRen.network.protocol;

public class TCSADResponseHead implements IPackUnPack {
	public int iRet;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
