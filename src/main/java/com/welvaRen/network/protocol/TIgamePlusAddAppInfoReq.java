/*
 * Add-app request that wraps one TIgamePlusAppInfo record and converts to and from bytes natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddAppInfoReq implements IPackUnPack {

	public TIgamePlusAppInfo stAppInfo;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
