/*
 * Switch-state request carrying a single user number, converted natively.
 */
package com.welvaRen.network.protocol;

/**
 * 获取状态开关请求
 *
 */
public class TIgamePlusGetSwitchReq implements IPackUnPack {
	public long dwUin;			// 号码
	
	public native byte[] Pack();
	public native int UnPack(byte[] raw);
	
}
