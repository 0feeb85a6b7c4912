/*
 * Carries a rank update request (game id, uin, rank id and value), packed by native code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetRankReq implements IPackUnPack {
	public long dwGameId;
	public long dwUin;
	public long dwRankId;
	public int  iValue;
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);
}
