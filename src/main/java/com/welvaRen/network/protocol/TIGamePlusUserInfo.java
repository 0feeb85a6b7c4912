/*
 * User record holding dwUin, a name and a logo URL, and the two counters dwFriendCnt and dwFunCnt.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusUserInfo implements IPackUnPack {

	public long dwUin;
	public String szName;
	public String szLogourl;
	public long dwFriendCnt;
	public long dwFunCnt;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
