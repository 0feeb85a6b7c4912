/*
 * Reply pairing a result head with an int iStatus, serialized by native code.
 */
package com.welvaRen.network.protocol;

/**
 * 获取微博同步状态返回
 * 
 */
public class TIgamePlusGetTwitterStatusRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public int  iStatus;

    public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
