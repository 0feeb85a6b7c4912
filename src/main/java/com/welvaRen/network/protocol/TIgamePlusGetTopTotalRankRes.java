/*
 * Reply for a leaderboard slice with a result head, the entry count iRetNum and the array of rank
 * info.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetTopTotalRankRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	
	public int  iRetNum;		// astRankValueArray的数量
	public TIgamePlusRankInfo astRankValueArray[];	// 排行榜排名信息
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
