/*
 * Body of an ad message: a raw byte payload plus dwCurSize, a field kept separate from the array's
 * own length.
 */
package com.welvaRen.network.protocol;

public class TCSADPkgBody implements IPackUnPack {
	public long dwCurSize;
	public byte szData[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
