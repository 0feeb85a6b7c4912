/*
 * Plain holder for one aj_friend_group row: the owning account, a numeric group ID and the group's
 * name, filled by AJFriendDBManager when reading and read back by it when inserting.
 */
package com.welvaRen.manager.friend;

public class AJFriendGroupInfo
{
	private String mAccount;
	private int mGroupID;
	private String mGroupName;
	
	public void setAccount(String account)
	{
		mAccount = account;
	}
	
	public String getAccount()
	{
		return mAccount;
	}
	
	public void setGroupID(int groupID)
	{
		mGroupID = groupID;
	}
	
	public int getGroupID()
	{
		return mGroupID;
	}
	
	public void setGroupName(String groupName)
	{
		mGroupName = groupName;
	}
	
	public String getGroupName()
	{
		return mGroupName;
	}
}
