/*
 * Group member query that holds only two version numbers, iVersionFriend and iVersionGroup.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGroupMemberReq implements IPackUnPack {

	public int iVersionFriend;
	public int iVersionGroup;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
