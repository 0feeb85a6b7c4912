/*
 * Lists the games in the shared game list that have rankings, and opens the ranking screen for a
 * tapped game. DoRequests asks the shared list to load only when it is not fully loaded. Success
 * or failure then comes back as notifications, which are observed only between onResume and
 * onPause. ActivityFirstAppear calls the update handler directly, so a list that is already loaded
 * shows without a request.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.common.AJMyGameList;
import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.ui.cells.AJGameListCell;
import com.welvaRen.ui.cells.AJGameResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;
import com.welvaRen.ui.common.customViews.AJSectionView;

import java.util.Vector;

public class AJGameRankSelectActivity extends AJListActivity {
	private static final int SECTION_BAR_ID = 7664179;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle("游戏列表");
		SetTemplateCells(AJGameListCell.class);
		
		AJSectionView gameSectionBar = new AJSectionView(this);
		gameSectionBar.setId(SECTION_BAR_ID);
		gameSectionBar.SetTitle("请选择要查看排行的游戏");
		AddSectionBar(gameSectionBar);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both handlers are named by strings that must match the public methods below.
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationGameListUpdated, this, "HandleGameListUpdated");
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationGameListUpdateFailed, this, "HandleGameListUpdateFailed");
	}

	@Override	    
	public void onPause() {
		super.onPause();
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}

	public void ActivityFirstAppear() {
		// Passing null is fine, because HandleGameListUpdated never reads its argument.
		HandleGameListUpdated(null);
	}
	
	public void DoRequests() {
		// get the user's game list
		AJMyGameList gameList = AJMyGameList.GetInstance();
		// BeginRequest is only called when a load is started. An already loaded list is shown by
		// ActivityFirstAppear instead.
		if (!gameList.IsAllGameListLoaded()) {
			BeginRequest(1);
			gameList.RequestMyGameList();
		}
	}
	
	public void HandleGameListUpdateFailed(AJNotification notification) {
		// The notification's user info must be an Integer error code, or the cast throws.
		Integer errorCode = (Integer)notification.GetUserInfo();
		RequestFailed(errorCode);
	}

	public void HandleGameListUpdated(AJNotification notification) {    	
		AJMyGameList gameList = AJMyGameList.GetInstance();
		// Nothing changes until the whole list is loaded, so an update that arrives early leaves
		// the rows as they were.
		if (gameList.IsAllGameListLoaded()) {
			ClearResources();
			Vector<AJGameResource> resources = gameList.GetGameList();
			for (int i = 0; i < resources.size(); ++i) {
				AJGameResource res = resources.get(i);
				// Games with m_hasRank false are left out, so the list can be empty even when the
				// user has games.
				if (res.m_hasRank) {
					AddResouce(res);
				}
			}
			Reload();
			ResponseArrived();
		}
	}
	
	@Override
	protected void OnCellClick(AJResource obj, int position) {
		Bundle bundle = new Bundle();
		// The ranking screen receives the game's resource ID as "appID" and its name as "appName".
		bundle.putLong("appID", obj.m_resourceID);
		bundle.putString("appName", ((AJGameResource)obj).m_gameName);
		PushActivity(AJRankActivity.class, bundle);
	}
}
