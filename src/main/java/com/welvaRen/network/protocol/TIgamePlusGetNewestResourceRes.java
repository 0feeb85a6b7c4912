/*
 * Reply with a result head, a count and resource entries; Pack and UnPack implement IPackUnPack
 * and run as native code.
 */
package com.welvaRen.network.protocol;

/**
 * 获取最新资源返回
 *
 */
public class TIgamePlusGetNewestResourceRes  implements IPackUnPack {
	public TCrsSvcResponseHead stResult; 					  // 错误信息
	public long dwNum;
	public TIgamePlusResourceInfoStruct[] astInfo;    // 最新资源数组

	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] raw);

}
