/*
 * Ad request carrying dwUin together with game, area and location numbers, which native Pack turns
 * into bytes.
 */
package com.welvaRen.network.protocol;

public class TCSADReq implements IPackUnPack {
	public long dwUin;
	public long dwGameID;
	public long dwAreaID;
	public long dwLoc; // 广告位置

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
