/*
 * Holds a rank update reply that carries the response head plus game, uin and rank ids.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetRankRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwGameId;
	public long dwUin;
	public long dwRankId;
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
