/*
 * Holds a uin, a data length and an array of shorts for native packing and unpacking.
 */
package com.welvaRen.network.protocol;

public class tdrhello implements IPackUnPack {

	public long dwUin;
	public int iDatalen;
	public short[] szData;

	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
