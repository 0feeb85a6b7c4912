/*
 * Reply pairing a result head with one switch-info structure, with Pack and UnPack overriding
 * IPackUnPack.
 */
package com.welvaRen.network.protocol;

/**
 * 获取状态开关返回
 * 
 */
public class TIgamePlusGetSwitchRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;	// 错误信息
	public TIgamePlusSwitchInfoStruct stInfo;				// 返回信息

	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] raw);
	
}
