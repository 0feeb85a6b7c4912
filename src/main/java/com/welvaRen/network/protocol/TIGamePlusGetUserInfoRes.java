/*
 * User info reply holding a result head and one TIGamePlusUserInfo record.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetUserInfoRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public TIGamePlusUserInfo stUserInfo;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
