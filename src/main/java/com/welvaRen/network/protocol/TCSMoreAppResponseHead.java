/*
 * Result head holding one int, iRet, which the more-app replies and TCSGetActivityRes also use.
 */
package com.welvaRen.network.protocol;

public class TCSMoreAppResponseHead implements IPackUnPack {
	public int iRet;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
