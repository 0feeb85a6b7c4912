/*
 * Tag reply with a total game count, two count-and-array pairs for games and terms, and a user
 * number.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTagRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;	// 错误信息
	public int iGameTotal;
	public int iRetGameNum;
	public TBaseGameInfo[] astGameInfoArray;
	
	public int iRetTermNum;
	public TIGamePlusTermInfo[] astTermInfoArray;
	
	public long dwUin;

	public native byte[] Pack();
	public native int UnPack(byte[] raw);
	
}
