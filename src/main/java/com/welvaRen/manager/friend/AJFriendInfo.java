/*
 * Plain holder for one aj_friend_info row, mapped column for column by AJFriendDBManager: the
 * owning account, the friend's uin as a long, the group ID that ties it to an AJFriendGroupInfo, a
 * nickname and a head icon string.
 */
package com.welvaRen.manager.friend;

public class AJFriendInfo
{
	private String mAccount;
	private long mFriendUin;
	private int mGroupID;
	private String mNickname;
	private String mHeadIcon;
	
	public void setAccount(String account)
	{
		mAccount = account;
	}

	public String getAccount()
	{
		return mAccount;
	}
	
	public void setFriendUin(long uin)
	{
		mFriendUin = uin;
	}
	
	public long getFriendUin()
	{
		return mFriendUin;
	}
	
	public void setGroupID(int groupID)
	{
		mGroupID = groupID;
	}
	
	public int getGroupID()
	{
		return mGroupID;
	}
	
	public void setNickname(String nickname)
	{
		mNickname = nickname;
	}
	
	public String getNickname()
	{
		return mNickname;
	}
	
	public void setHeadIcon(String headIcon)
	{
		mHeadIcon = headIcon;
	}
	
	public String getHeadIcon()
	{
		return mHeadIcon;
	}
}
