/*
 * Batch user lookup made of a TIGamePlusUserReq block, an array of uins, and iUserNum, which is
 * kept apart from the array length.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetBatchUserReq implements IPackUnPack {

	public TIGamePlusUserReq stUserReq;
	public long uinArray[];
	public int iUserNum;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
