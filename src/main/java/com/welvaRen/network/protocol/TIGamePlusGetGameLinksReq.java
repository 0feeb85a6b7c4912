/*
 * Paged query for links: a TIGamePlusUserReq block, link type, game id, start, number and tag
 * values, and an int array termArray.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGameLinksReq implements IPackUnPack {

	public TIGamePlusUserReq stUserReq;
	public int iLinksType;
	public int iGameId;
	public int iStart;
	public int iNum;
	public int iTag;
	public int termArray[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
