/*
 * Tips request that selects tips by one int type, with native serialization.
 */
package com.welvaRen.network.protocol;

/**
 * Tips请求
 * 
 */
public class TIgamePlusGetTipsReq implements IPackUnPack {
	public int iTipsType;
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
