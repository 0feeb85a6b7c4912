/*
 * Top-of-leaderboard request naming a game and a board, with iStart and iNum choosing the slice.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTopTotalRankReq implements IPackUnPack {
	public long dwGameId;		//游戏ID
	public long dwRankId;		// 排行榜ID
	public int  iStart;		    // 起始位置
	public int  iNum;		    // 请求总数

	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
