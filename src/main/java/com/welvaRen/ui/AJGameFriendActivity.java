/*
 * Shows which friends play a given game, and opens a friend's profile or the invite screen from
 * the list. DoRequests sends one game-friend request for the current user and the app ID from the
 * intent. Its callback rebuilds the rows, taking names and head images from the cached friend list
 * and falling back to the bare number. While the screen is resumed it listens for friend-list
 * updates, and HandleFriendListUpdated fills in rows that still lack a head image.
 */
package com.welvaRen.ui;

import android.os.Bundle;
import android.view.View;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetGameFriendRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJFriendListResource;
import com.welvaRen.ui.cells.AJGameFriendCell;
import com.welvaRen.ui.cells.AJGameFriendResource;
import com.welvaRen.ui.cells.AJInviteFriendResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;

import java.util.HashMap;

public class AJGameFriendActivity extends AJListActivity {
	
	/**
	 * Read from the intent's "appID" extra in onCreate. It is sent on as "gameId" to the invite
	 * screen and narrowed to int for the request.
	 */
	private long m_appID = 0l;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetTitle("已安装的好友");
		View.OnClickListener rightClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("gameId", m_appID);
				PushActivity(AJInvitateFriends.class, bundle);
			}
		};
		SetRightButton("邀请更多", rightClickListener);
		SetTemplateCells(AJGameFriendCell.class);
		
		// Read after the right-button listener is built. The listener reads the field only when
		// clicked, so it still sees this value.
		m_appID = this.getIntent().getLongExtra("appID", 0l);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The handler is named by a string, so renaming HandleFriendListUpdated means changing
		// this string too. The registration lasts only until the matching RemoveObserver in
		// onPause.
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationFriendListUpdated, this, "HandleFriendListUpdated");
	}
	
	@Override	    
	public void onPause() {
		super.onPause();
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}
	
	@Override
	public void DoRequests() {
		// get the game friends of the user
		BeginRequest(1);
		// The cast to int keeps only the low 32 bits of m_appID, so app IDs above
		// Integer.MAX_VALUE reach the request changed.
		AddRequest(AJFriendRequest.RequestGameFriends(AppleJuice.GetInstance().m_Uin, (int)m_appID, new IRequestCallBack() {
			public void RequestFinished(HashMap<String,Object> retMap) {
				HandleGetGameFriends(retMap);
			}
		}));
	}
	
	private void HandleGetGameFriends(HashMap<String, Object> retMap) {
		TIGamePlusGetGameFriendRes stGetGameFriendRes = new TIGamePlusGetGameFriendRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetGameFriendRes);
		// A return of 0 or 10092645 fills the list; any other code goes to RequestFailed and
		// leaves the current rows in place.
		if (ret == 0 || ret == 10092645) {
			ResponseArrived(true);
			
			ClearResources();
			int numGameFriends = 0;
			for (int i = 0; i < stGetGameFriendRes.iRetNum; i++) {
				long Uin = stGetGameFriendRes.astUserLastArray[i].dwUin;
				// The user's own entry is skipped. A response that lists only the user therefore
				// ends with the empty-content row.
				if (Uin != AppleJuice.GetInstance().m_Uin) {
					AJGameFriendResource res = new AJGameFriendResource();
					AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(Uin);
					if (friendRes != null) {
						res.m_headImgURL = friendRes.m_headImgURL;
						res.m_userName = friendRes.m_userName;
					} else {
						// A null head image marks the row as unresolved, and
						// HandleFriendListUpdated later looks up only those rows.
						res.m_headImgURL = null;
						res.m_userName = Long.toString(Uin);
					}
					res.m_resourceID = Uin;
					// The 1000l literal makes the seconds-to-milliseconds product a long, so large
					// timestamps do not overflow int arithmetic.
					String desc = AJTools.GetTimeDescription(stGetGameFriendRes.astUserLastArray[i].dwLastTime * 1000l);
					desc = desc + "在玩" + stGetGameFriendRes.astUserLastArray[i].szGameName;
					res.m_lastPlayTime = desc;
					AddResouce(res);
					numGameFriends++;
				}
			}
			
			if (numGameFriends == 0) {
				AJEmptyContentResource res = new AJEmptyContentResource();
				res.m_emptyDesc = "还没有好友与您同玩这款游戏哦， 赶紧去邀请吧!";
				AddResouce(res);
			}

			AJUserFriendList.GetInstance().BatchUpdateUsers();

			Reload();
		} else {
			RequestFailed(ret);
		}
	}
	
	// 好友列表更新成功，更新好友信息
	public void HandleFriendListUpdated(AJNotification notification) {
		boolean hasUpdate = false;
		int numUsers = m_resouces.size();
		for ( int i = 0; i < numUsers; i++) {
			// The exact class test skips the empty-content row and any other row type in the list.
			if (m_resouces.get(i).getClass() == AJGameFriendResource.class) {
				AJGameFriendResource res = (AJGameFriendResource)m_resouces.get(i);
				if (res.m_headImgURL == null) {
					AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(res.m_resourceID);
					if (friendRes != null) {
						res.m_userName = friendRes.m_userName;
						res.m_headImgURL = friendRes.m_headImgURL;
						hasUpdate = true;
					}
				}
			}
		}
		// Reload runs only when at least one row took a name and image from the friend list.
		if (hasUpdate) {
			Reload();
		}
	}
	
	@Override
	protected void OnCellClick(AJResource obj, int position) {
		// Other row types, such as the empty-content row, do nothing on click.
		if (obj.getClass() == AJGameFriendResource.class) {
			Bundle bundle = new Bundle();
			bundle.putLong("uin", obj.m_resourceID);
			PushActivity(AJFriendProfileActivity.class, bundle);
		} else if (obj.getClass() == AJInviteFriendResource.class) {
			Bundle bundle = new Bundle();
			bundle.putLong("gameId", m_appID);
			PushActivity(AJInvitateFriends.class, bundle);
		}
	}
}
