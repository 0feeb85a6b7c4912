/*
 * Recommended-games request that carries only a user number and is packed natively.
 */
package com.welvaRen.network.protocol;

/**
 * 获取推荐游戏请求
 * 
 */
public class TIgamePlusGetRecommendGameReq implements IPackUnPack {
	public long dwUin;

	public native byte[] Pack();
	public native int UnPack(byte[] raw);
	
}
