/*
 * Element type of the honor-value reply array, pairing a user number with its int value.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusHonorValue implements IPackUnPack {
	public long dwUin; // 号码
	public int iHonorValue; // 荣誉值
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
