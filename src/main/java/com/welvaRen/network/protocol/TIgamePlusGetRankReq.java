/*
 * Request for one user's leaderboard standings, identified by the user number and the game ID
 * together.
 */
package com.welvaRen.network.protocol;

/**
 * 获取排行榜信息请求
 *
 */
public class TIgamePlusGetRankReq implements IPackUnPack {
	public long dwUin;			// 号码
	public long dwGameId;		//游戏ID
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
