/*
 * Game friend reply: a result head, a returned count iRetNum, and an array of last-game records,
 * one per user.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGameFriendRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public int iRetNum;
	public TIGamePlusUserLastGame astUserLastArray[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
