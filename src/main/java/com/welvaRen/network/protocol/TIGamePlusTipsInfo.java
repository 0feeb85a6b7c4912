/*
 * Tip record holding an id, type, reward level, expiration, title and content, a picture type and
 * picture URL, a tips URL, and a string of game versions, with native conversion to and from
 * bytes.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusTipsInfo implements IPackUnPack {

	public long dwTipsId;
	public int iType;
	public int iRewardLevel;
	public long dwExpiration;
	public String szTitle;
	public String szContent;
	public long dwPictureType;
	public String szPictureUrl;
	public String szTipsUrl;
	public String szGameVersions;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
