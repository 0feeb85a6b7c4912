/*
 * Holds a one-byte chCheckin field with start and end times stored as longs, converted natively.
 */
package com.welvaRen.network.protocol;

/**
 * 位置信息
 * 
 */
public class TIgamePlusLocationInfoStruct implements IPackUnPack {
	public byte chCheckin;	
	public long dwStartTime;
	public long dwEndTime;
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
