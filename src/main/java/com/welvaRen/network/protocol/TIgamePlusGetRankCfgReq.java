/*
 * Request for leaderboard configuration, keyed only by a game ID and serialized natively.
 */
package com.welvaRen.network.protocol;

/**
 * 获取排行榜配置请求
 * 
 */
public class TIgamePlusGetRankCfgReq implements IPackUnPack {
	public long dwGameId;
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
