/*
 * Wraps one app info struct as a request for native packing.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetAppInfoReq implements IPackUnPack{

	public TIgamePlusAppInfo stAppInfo;
	public native byte[] Pack();
	public native int UnPack(byte[] bBuffer);
}
