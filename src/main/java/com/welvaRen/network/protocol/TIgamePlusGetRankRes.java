/*
 * Reply listing a user's standing on each leaderboard of a game, where the user number and game ID
 * sit beside the rank count and its array.
 */
package com.welvaRen.network.protocol;

/**
 * 获取排行榜信息返回
 * 
 */
public class TIgamePlusGetRankRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	
	public long dwUin;			// 号码
	public long dwGameId;		//游戏ID
	public int  iRankNum;		// astRankValueArray的数量
	public TIgamePlusRankValue astRankValueArray[];	// 一个用户的各个排行榜排名信息
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
