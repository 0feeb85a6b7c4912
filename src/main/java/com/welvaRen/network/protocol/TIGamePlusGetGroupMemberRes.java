/*
 * Group member reply holding a result head, friend and group counts, the two version numbers, an
 * array of friend member records and an array of group records. Each count is a field separate
 * from the length of its array.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGroupMemberRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public int iFriendNum;
	public int iGroupNum;
	public int iVersionFriend;
	public int iVersionGroup;

	public TIgamePlusGroupMemberInfoStruct astFriendArray[];
	public TIgamePlusGroupInfoStruct astGroupArray[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
