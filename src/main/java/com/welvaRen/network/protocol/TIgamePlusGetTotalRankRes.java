/*
 * Total leaderboard reply with a result head and three int fields, iOrder, iValue and iTotal, all
 * converted by native code.
 */
package com.welvaRen.network.protocol;

/**
 * 获取传奇游戏总排行榜接口返回
 * 
 */
public class TIgamePlusGetTotalRankRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 返回码
	public int iOrder;		
	public int  iValue;		
	public int  iTotal;	
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
