/*
 * Tips reply with a result head, the iTipsNum count and the tips array, which this class does not
 * keep in step.
 */
package com.welvaRen.network.protocol;

/**
 * Tips返回
 * 
 */
public class TIgamePlusGetTipsRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;		// 错误信息
	public int iTipsNum;						// tips总数
	public TIGamePlusTipsInfo[] astTipsArray;	// tips数组
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
