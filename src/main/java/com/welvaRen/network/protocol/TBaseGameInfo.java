/*
 * Game summary record holding dwGameId, a name and logo link, honor and rank values each with its
 * own int flag, dwLasttime, a friend count and szPubTrade. Native methods convert it to and from
 * bytes.
 */
package com.welvaRen.network.protocol;

public class TBaseGameInfo implements IPackUnPack {
	public long dwGameId;
	public String szGameName;
	public String szLogoUrl;
	public int iHonorFlag;
	public int honorValue;
	public int iRankFlag;
	public int rankValue;
	public long dwLasttime;
	public int friendsCnt;
	public String szPubTrade;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
