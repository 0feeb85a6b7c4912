/*
 * Game friend query built from a TIGamePlusUserReq block plus a link type, a game id and a tag
 * type.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGameFriendReq implements IPackUnPack {

	public TIGamePlusUserReq stUserReq;
	public int iLinksType;
	public int iGameId;
	public int iTagType;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
