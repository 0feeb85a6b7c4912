/*
 * One page of linked users: a result head, start, total and current return count, a
 * TIGamePlusUserReq block, and the array of user records.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGameLinksRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public int iStart;
	public int iTotal;
	public int iCurReturnNum;

	public TIGamePlusUserReq stUserReq;
	public TIGamePlusUserInfo astUserArray[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
