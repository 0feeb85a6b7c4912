/*
 * Batch lookup reply holding user records with iRetNum, a result head, a TIGamePlusUserReq block
 * and iUserNum. Each count is kept separate from the array's length.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetBatchUserRes implements IPackUnPack {

	public TIGamePlusUserInfo astUserArray[];
	public int iRetNum;

	public TCrsSvcResponseHead stResult;
	public TIGamePlusUserReq stUserReq;
	public int iUserNum;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
