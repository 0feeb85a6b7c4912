/*
 * Shows the friend list held by the shared AJUserFriendList and opens a profile when a friend is
 * tapped. While the activity is in the foreground, it listens for the list's updated and failed
 * notifications. If the list is already fully loaded it is shown at once; otherwise DoRequests
 * asks the shared list to load, and the update notification fills the rows.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJFriendListCell;
import com.welvaRen.ui.cells.AJFriendListResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;

import java.util.Vector;

public class AJFriendListActivity extends AJListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetTitle("我的好友");
		SetTemplateCells(AJFriendListCell.class);		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Observers are added in onResume and all removed in onPause, so results that arrive while
		// paused are not delivered here. The handlers are registered by name string, so those
		// method names must stay as written.
		AJNotificationCenter.DefaultCenter().AddObserver(
				AJNotificationDefines.NotificationFriendListUpdated, this,
				"HandleFriendListUpdated");

		AJNotificationCenter.DefaultCenter().AddObserver(
				AJNotificationDefines.NotificationFriendListUpdateFailed, this,
				"HandleFriendListUpdateFailed");

	}

	@Override
	public void onPause() {
		super.onPause();

		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}

	@Override
	public void ActivityFirstAppear() {
		AJUserFriendList friendList = AJUserFriendList.GetInstance();
		if (friendList.IsAllFriendsLoaded()) {
			HandleFriendListUpdated(null);
		}
	}

	@Override
	public void DoRequests() {
		AJUserFriendList friendList = AJUserFriendList.GetInstance();
		if (!friendList.IsAllFriendsLoaded()) {
			// Paired with the ResponseArrived at the end of HandleFriendListUpdated.
			BeginRequest(1);

			friendList.RequestFriendList();
		}
	}

	public void HandleFriendListUpdateFailed(AJNotification nf) {
		Integer resultCode = (Integer) nf.GetUserInfo();  //获取返回的错误码

		RequestFailed(resultCode);
	}

	public void HandleFriendListUpdated(AJNotification nf) {
		AJUserFriendList friendList = AJUserFriendList.GetInstance();
		// Notifications that arrive before the whole list is loaded change nothing. Rows are
		// replaced only once every friend is loaded, and an empty list shows a single placeholder
		// row.
		if (friendList.IsAllFriendsLoaded()) {
			ClearResources();

			Vector<AJFriendListResource> friends = friendList.GetFriendList();
			for (int i = 0; i < friends.size(); i++) {
				AddResouce(friends.get(i));
			}
			if (friends.size() == 0) {
				AJEmptyContentResource er = new AJEmptyContentResource();
				er.m_emptyDesc = "你还没有添加过QQ好友,赶紧去添加吧!";
				AddResouce(er);
			}
			Reload();

			ResponseArrived();
		}
	}

	@Override
	protected void OnCellClick(AJResource res, int index) {
		if (res.getClass() == AJFriendListResource.class) {
			Bundle bundle = new Bundle();
			bundle.putLong("uin", res.m_resourceID);

			PushActivity(AJFriendProfileActivity.class, bundle);
		}
	}
}
