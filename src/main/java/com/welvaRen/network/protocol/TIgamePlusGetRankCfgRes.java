/*
 * Leaderboard config reply with a result head, then the game ID, the count iRankNum, the config
 * array and the default board ID iDefalut.
 */
package com.welvaRen.network.protocol;

/**
 * 获取排行榜配置返回
 * 
 */
public class TIgamePlusGetRankCfgRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	
	public long dwGameId;
	public int iRankNum;
	public TIgamePlusRankCfg astRankArray[];	// 排行榜配置
	public int iDefalut;		// 默认排行榜ID
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
