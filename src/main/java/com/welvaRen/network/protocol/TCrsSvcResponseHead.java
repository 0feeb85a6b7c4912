/*
 * Result head holding one int, iRet, shared by many of the service replies in this package.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcResponseHead implements IPackUnPack {

	public int iRet;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
