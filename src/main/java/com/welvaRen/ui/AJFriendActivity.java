/*
 * Loads the user's friend groups and friends through two requests and shows them as an expandable
 * list, caching both in the local database. DoRequests starts the group request and a paged
 * friend-list request together under BeginRequest(2). Each handler calls ResponseArrived once when
 * its side is done, and whichever finishes last runs loadComplete. The group and friend version
 * numbers persist in shared preferences and are sent with the group request. Depending on the
 * returned code, loadComplete either rebuilds the list from the fresh network data and rewrites
 * the database, or rebuilds it from the database rows for the current account.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welvaRen.AppleJuice;
import com.welvaRen.manager.friend.AJFriendDBManager;
import com.welvaRen.manager.friend.AJFriendGroupInfo;
import com.welvaRen.manager.friend.AJFriendInfo;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksRes;
import com.welvaRen.network.protocol.TIGamePlusGetGroupMemberRes;
import com.welvaRen.network.protocol.TIGamePlusUserInfo;
import com.welvaRen.network.protocol.TIgamePlusGroupInfoStruct;
import com.welvaRen.network.protocol.TIgamePlusGroupMemberInfoStruct;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJExpandResource;
import com.welvaRen.ui.cells.AJFriendExpandResource;
import com.welvaRen.ui.cells.AJFriendGroupResource;
import com.welvaRen.ui.common.AJExpandListActivity;

import java.util.HashMap;
import java.util.Vector;

/**
 * 展示好友列表和分组的界面.
 * 
 */
public class AJFriendActivity extends AJExpandListActivity {

	/** 通用信息文件名常量 */
	private static final String GENGRAL_INFO = "aj_general_info";

	/** 好友表版本号键值 */
	private static final String VERSION_FRIEND = "friend_version";

	/** 分组表版本号键值 */
	private static final String VERSION_GROUP = "group_version";

	/** 好友信息 */
	private Vector<AJFriendInfo> mFriendInfos;
	/** 分组信息 */
	private Vector<AJFriendGroupInfo> mGroupInfos;

	/** 好友数据版本号 */
	private int mFriendVersion;
	/** 分组数据版本号 */
	private int mGroupVersion;

	/** 是否需要更新分组版本 */
	private boolean mIsGroupUpdate;

	/**
	 * Friend-to-group pairs from the group response; loadComplete reads them to give each fetched
	 * friend a group ID.
	 */
	private TIgamePlusGroupMemberInfoStruct[] mGroupMemberInfoArray;

	/**
	 * Offset for the next friend page, reset to 0 in DoRequests and loadComplete.
	 */
	private int mLoadedFriendsNum;
	private int mTotalFriendsNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetTitle("我的好友");

		init();
		initVersion();
	}

	@Override
	public void DoRequests() {
		// Two responses are expected: one from handleGetGroupInfo, and one from
		// handleGetFriendInfo after its last page.
		BeginRequest(2);

		// Cleared because friend pages are appended to this vector across repeated loads.
		mFriendInfos.clear();
		mLoadedFriendsNum = 0;
		requestFriendInfo();
		requestGroupInfo();
	}

	@Override
	protected void onExpandCellClick(int groupPosition, int childPosition,
			AJExpandResource res) {
		// Only friend rows open a profile; group rows and other resources are ignored.
		if (res.getClass() == AJFriendExpandResource.class) {
			Bundle bundle = new Bundle();
			bundle.putLong("uin", res.mResourceID);

			PushActivity(AJFriendProfileActivity.class, bundle);		
		}
	}

	/** 初始化所需参数 */
	private void init() {
		mGroupInfos = new Vector<AJFriendGroupInfo>();
		mFriendInfos = new Vector<AJFriendInfo>();
		
		mListView.setGroupIndicator(getResources().getDrawable(AJTools
				.GetDrawableByName("aj_friend_group_list_cell_arrow_selector")));

	}

	/** 初始化版本号 */
	private void initVersion() {
		SharedPreferences sp = getSharedPreferences(GENGRAL_INFO,
				Context.MODE_PRIVATE);

		// Both versions default to 0 when nothing has been saved yet.
		mGroupVersion = sp.getInt(VERSION_GROUP, 0);
		mFriendVersion = sp.getInt(VERSION_FRIEND, 0);
	}

	/** 拉取分组信息 */
	private void requestGroupInfo() {
		AJFriendRequest.RequestGroupMember(mGroupVersion, mFriendVersion,
				new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						handleGetGroupInfo(retMap);
					}
				});
	}

	/** 拉取好友信息 */
	private void requestFriendInfo() {
		// Each page is requested from mLoadedFriendsNum, so a follow-up call continues where the
		// previous page ended.
		AJFriendRequest.RequestFriendList(
				AppleJuice.GetInstance().m_Uin,
			    mLoadedFriendsNum, 0, 0, new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						handleGetFriendInfo(retMap);

					}
				});	
	}
	
	/** 处理拉取到的分组信息 */
	private void handleGetGroupInfo(HashMap<String, Object> retMap) {
		
		TIGamePlusGetGroupMemberRes rsp = new TIGamePlusGetGroupMemberRes();
		int resultCode = AJNetworkUtils.ProccessRetMap(retMap, rsp);
		// Both 0 and 10092645 are accepted. With 0, the saved versions are replaced by the
		// returned ones and the list is rebuilt from this response. With 10092645, the versions
		// are kept and loadComplete reads the database instead.
		if (resultCode == 0
				|| resultCode == 10092645) {
			ResponseArrived();
			mGroupInfos.clear();
			if (resultCode == 10092645) {
				mIsGroupUpdate = false;
			} else {
				mIsGroupUpdate = true;
				
				mGroupVersion = rsp.iVersionGroup;
				mFriendVersion = rsp.iVersionFriend;
			}
			
			for (int i = 0; i < rsp.iGroupNum; i++) {
				TIgamePlusGroupInfoStruct groupInfo = rsp.astGroupArray[i];

				AJFriendGroupInfo friendGroupInfo = new AJFriendGroupInfo();
				friendGroupInfo.setAccount(AppleJuice.GetInstance().m_account);
				friendGroupInfo.setGroupID(groupInfo.iGroupId);
				friendGroupInfo.setGroupName(groupInfo.szGroupName);

				mGroupInfos.add(friendGroupInfo);
			}
			
			// Stored for loadComplete rather than applied here, because the friend pages may still
			// be arriving.
			mGroupMemberInfoArray = rsp.astFriendArray;
			
			if (allResponseArrived) {
				loadComplete();
			}
		} else {
			RequestFailed(resultCode);
		}
	}
	
	/** 处理拉取到的好友信息 */
	private void handleGetFriendInfo(HashMap<String, Object> retMap) {
		TIGamePlusGetGameLinksRes rsp = new TIGamePlusGetGameLinksRes();
		int resultCode = AJNetworkUtils.ProccessRetMap(retMap, rsp);
		if (resultCode == 0
				|| resultCode == 10092645) {
			for (int i = 0; i < rsp.iCurReturnNum; i++) {
				TIGamePlusUserInfo userInfo = rsp.astUserArray[i];
				
				AJFriendInfo friendInfo = new AJFriendInfo();
				friendInfo.setAccount(AppleJuice.GetInstance().m_account);
				friendInfo.setFriendUin(userInfo.dwUin);
				friendInfo.setNickname(userInfo.szName);
				// A missing or empty name falls back to the UIN as text, so UIN 12345 is shown as
				// 12345.
				if (friendInfo.getNickname() == null
						|| friendInfo.getNickname().length() == 0) {
					friendInfo.setNickname(Long.toString(userInfo.dwUin));
				}
				friendInfo.setHeadIcon(userInfo.szLogourl);

				mFriendInfos.add(friendInfo);
			}
			
			mTotalFriendsNum = rsp.iTotal;
			mLoadedFriendsNum += rsp.iCurReturnNum;
			// Paging continues while a page returned rows and the running count is below iTotal.
			// With iTotal 250 and pages of 100, requests go out at offsets 0, 100 and 200, and the
			// page of 50 ends it. An empty page also ends paging.
			if (rsp.iCurReturnNum > 0 && mLoadedFriendsNum < mTotalFriendsNum) {
				requestFriendInfo();
			} else {
				ResponseArrived();
			}
			
			// Runs the merge only if the group response has already arrived; otherwise
			// handleGetGroupInfo runs it.
			if (allResponseArrived) {
				loadComplete();
			}	
		} else {
			RequestFailed(resultCode);
		}
	}

	/** 保存好友版本号 */
	private void saveVersion(int groupVersion, int friendVersion) {
		SharedPreferences sp = getSharedPreferences(GENGRAL_INFO,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(VERSION_GROUP, groupVersion);
		ed.putInt(VERSION_FRIEND, friendVersion);
		ed.commit();
	}

	private void loadComplete() {
		AJLog.d("AJFriendActivity", "loadComplete");
		
		clearResource();

		// Versions are saved on both paths; on the 10092645 path they are unchanged.
		saveVersion(mGroupVersion, mFriendVersion);

		mLoadedFriendsNum = 0;
		
		AJFriendDBManager friendDBManager = new AJFriendDBManager(this);
		
		// Fresh data: the account's cached groups and friends are deleted first, so the database
		// ends up holding exactly this load.
		if (mIsGroupUpdate) {
			friendDBManager.removeGroupInfos(AppleJuice.GetInstance().m_account);
			friendDBManager.removeFriendInfos(AppleJuice.GetInstance().m_account);
			
			for (int i = 0; i < mGroupInfos.size(); i++) {
				AJFriendGroupInfo groupInfo = mGroupInfos.get(i);
				
				AJFriendGroupResource groupResource = new AJFriendGroupResource();
				groupResource.mResourceID = groupInfo.getGroupID();
				groupResource.mGroupID = groupInfo.getGroupID();
				groupResource.mGroupName = groupInfo.getGroupName();
				
				addGroupResource(groupResource);
			}
			
			for (int i = 0; i < mFriendInfos.size(); i++) {
				AJFriendInfo friendInfo = mFriendInfos.get(i);
				
				// Linear scan for each friend. If a UIN appears twice the last entry wins, and a
				// friend with no entry keeps the group ID it already had.
				for (int index = 0; index < mGroupMemberInfoArray.length; index++) {
					if (mGroupMemberInfoArray[index].dwUin == friendInfo.getFriendUin()) {
						friendInfo.setGroupID(mGroupMemberInfoArray[index].iGroupId);
					}
				}
				
				AJFriendExpandResource friendResource = new AJFriendExpandResource();
				friendResource.mResourceID = friendInfo.getFriendUin();
				friendResource.mHeadImgURL = friendInfo.getHeadIcon();
				friendResource.mUserName = friendInfo.getNickname();
				friendResource.mChildID = friendInfo.getFriendUin();
				friendResource.mGroupID = friendInfo.getGroupID();
				
				// The long group ID is narrowed with intValue to choose the group the row goes
				// under.
				addExpandResource(Long.valueOf(friendResource.mGroupID).intValue(), friendResource);
			}
			
			friendDBManager.insertGroupInfos(mGroupInfos);
			friendDBManager.insertFriendInfos(mFriendInfos);
		} else {
			// Cached path: the friends fetched over the network are replaced by the database rows
			// for this account.
			mGroupInfos = friendDBManager.getGroupInfos(AppleJuice.GetInstance().m_account);
			for (int i = 0; i < mGroupInfos.size(); i++) {
				AJFriendGroupInfo groupInfo = mGroupInfos.get(i);
				
				AJFriendGroupResource groupResource = new AJFriendGroupResource();
				groupResource.mResourceID = groupInfo.getGroupID();
				groupResource.mGroupID = groupInfo.getGroupID();
				groupResource.mGroupName = groupInfo.getGroupName();
				
				addGroupResource(groupResource);
			}
			
			mFriendInfos = friendDBManager.getFriendInfos(AppleJuice.GetInstance().m_account);
			for (int i = 0; i < mFriendInfos.size(); i++) {
				AJFriendInfo friendInfo = mFriendInfos.get(i);
				
				AJFriendExpandResource friendResource = new AJFriendExpandResource();
				friendResource.mResourceID = friendInfo.getFriendUin();
				friendResource.mHeadImgURL = friendInfo.getHeadIcon();
				friendResource.mUserName = friendInfo.getNickname();
				friendResource.mChildID = friendInfo.getFriendUin();
				friendResource.mGroupID = friendInfo.getGroupID();
				
				addExpandResource(Long.valueOf(friendResource.mGroupID).intValue(), friendResource);
			}
		}
		
		// Refreshes the list view once every group and child resource has been added.
		reload();
	}
}
