package com.welvaRen.network.protocol;

/**
 * 获取传奇游戏总排行榜接口请求
 * 
 */
public class TIgamePlusGetTotalRankReq implements IPackUnPack {
	/**
	 * Request for one user's position in a game ranking.
	 */
	public long dwUin;			// 号码
	public long dwGameId;		//游戏ID
	public long dwRankId;		// 排行榜ID
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
