/*
 * Lists the games the current user shares with a friend, identified by the "Uin" intent extra,
 * where the friend's copy has an honor flag of 1, so that one can be picked for an honor
 * comparison. DoRequests starts up to two responses and passes that count to BeginRequest. The
 * first is the user's own game list, which arrives through notification-center callbacks
 * registered in onResume. The second is the friend's game list, fetched in pages of 10 through
 * m_requestCallBack until it is complete. AllResponseArrived then intersects the two lists by game
 * id and reloads the list. Tapping a game opens AJHonorCompareActivity with the friend, game id
 * and game name.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.common.AJMyGameList;
import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJGameListCell;
import com.welvaRen.ui.cells.AJGameResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;
import com.welvaRen.ui.common.customViews.AJSectionView;

import java.util.HashMap;
import java.util.Vector;

public class AJHonorCompareGameSelectActivity extends AJListActivity {
	/**
	 * Fixed view id set on the section header bar created in onCreate.
	 */
	private static final int SECTION_BAR_ID		= 7664184;
	
	// 列表相关变量
	private int					m_numTotalFriendGame	= -1;
	/**
	 * Count of friend games received so far, which is also the start offset sent with the next
	 * page request. The total above stays -1 until the first successful page reports iGameTotal.
	 */
	private int					m_numLoadedFriendGame	= 0;
	
	// 传递变量
	private long				m_comparedUin			= 0;
	
	// Request回调对象
	private Vector<TIgamePlusGetTagRes> m_friendGameList = new Vector<TIgamePlusGetTagRes>();
	/**
	 * Sends every friend-list page response, successful or not, to HandleGetFriendGameList, which
	 * decides whether to ask for another page.
	 */
	private IRequestCallBack	m_requestCallBack		=
															new IRequestCallBack() {
																public void RequestFinished(
																		HashMap<String, Object> retMap) {
																	HandleGetFriendGameList(retMap);
																}
															};
	
	///////////////////////////////////////////////// 界面响应事件处理
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置标题栏
		SetTitle("游戏列表");
		
		// 列表设置
		AJSectionView sectionView = new AJSectionView(this);
		sectionView.setId(SECTION_BAR_ID);
		sectionView.SetTitle("请选择要进行荣誉比较的游戏");
		this.AddSectionBar(sectionView);
		// Every row built for this list uses AJGameListCell, which matches the AJGameResource rows
		// added in AllResponseArrived.
		this.SetTemplateCells(AJGameListCell.class);
		
		// 设置传入参数
		m_comparedUin = getIntent().getLongExtra("Uin", 0);
	}
	
	public void onResume() {
		super.onResume();
		
		// The handler is named by a string, so this string must be kept in step with the method
		// name. Registering here and removing in onPause means notifications are only handled
		// while the screen is in front.
		AJNotificationCenter.DefaultCenter().AddObserver(
				AJNotificationDefines.NotificationGameListUpdated, this, "HandleGameListUpdated");
		AJNotificationCenter.DefaultCenter().AddObserver(
				AJNotificationDefines.NotificationGameListUpdateFailed, this,
				"HandleGameListUpdateFailed");
	}
	
	public void onPause() {
		super.onPause();
		
		// Paired with the two registrations in onResume, so each resume starts from a fresh set of
		// observers.
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}
	
	///////////////////////////////////////////////// 界面消息响应事件处理
	public void HandleGameListUpdateFailed(AJNotification notification) {
		// The failure notification carries the error code as its user info. Anything other than an
		// Integer there would throw a ClassCastException on this cast.
		Integer errorCode = (Integer) notification.GetUserInfo();
		RequestFailed(errorCode);
	}
	
	public void HandleGameListUpdated(AJNotification notification) {
		AJMyGameList myGameList = AJMyGameList.GetInstance();
		// An update that arrives before the whole list is loaded is ignored. Only the fully loaded
		// list counts as the one response that DoRequests expected for the user's own games.
		if (myGameList.IsAllGameListLoaded()) {
			this.ResponseArrived();
		}
	}
	
	///////////////////////////////////////////////// 界面ActionSender实现
	public void DoRequests() {
		// Counts the responses AllResponseArrived must wait for. For example, if the user's own
		// list is already loaded, the count is 1 (friend list only); otherwise it is 2.
		int numOfRequests = 0;
		
		// 请求自己的列表
		AJMyGameList myGameList = AJMyGameList.GetInstance();
		if (!myGameList.IsAllGameListLoaded()) {
			numOfRequests++;
			myGameList.RequestMyGameList();
		}
		
		// 请求好友的游戏列表
		++numOfRequests;
		// The first friend page starts at m_numLoadedFriendGame, which is 0 on a fresh screen, and
		// asks for 10 games.
		AJGameRequest.RequestGameListByTag(m_comparedUin, m_numLoadedFriendGame, 10,
				m_requestCallBack);
		this.BeginRequest(numOfRequests);
	}
	
	/**
	 * Paging through all of the friend's games counts as a single response. ResponseArrived or
	 * RequestFailed is called only once, when paging stops.
	 */
	private void HandleGetFriendGameList(HashMap<String, Object> retMap) {
		TIgamePlusGetTagRes stGetTagRes = new TIgamePlusGetTagRes();
		// Fills stGetTagRes from the raw response. A nonzero return is an error code, which ends
		// paging through RequestFailed.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTagRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			// The total is overwritten by each page, and the loaded count grows by the size of
			// each page. Each page object is kept whole for AllResponseArrived.
			m_numTotalFriendGame = stGetTagRes.iGameTotal;
			m_numLoadedFriendGame += stGetTagRes.iRetGameNum;
			m_friendGameList.add(stGetTagRes);
			
			// 未加载完则继续请求，否则通知响应到达
			if (stGetTagRes.iRetGameNum > 0 && m_numLoadedFriendGame < m_numTotalFriendGame) {
				// The next page starts at the new loaded count. For example, with a total of 23,
				// the offsets are 0, 10 and 20; after the third page 23 is not below 23, so the
				// response is reported. A page with zero games also stops paging, so a total that
				// is never reached cannot loop forever.
				AJGameRequest.RequestGameListByTag(m_comparedUin, m_numLoadedFriendGame, 10,
						m_requestCallBack);
			} else {
				ResponseArrived();
			}
		}
	}
	
	/**
	 * For every friend game with iHonorFlag equal to 1, this adds each of the user's own games
	 * with the same id, in the order of the friend's pages. An id that appears twice in the user's
	 * own list is added twice. Only the first iRetGameNum entries of each page array are read.
	 */
	public void AllResponseArrived() {
		Vector<AJGameResource> myGameList = AJMyGameList.GetInstance().GetGameList();
		
		for (int i = 0; i < m_friendGameList.size(); i++) {
			TIgamePlusGetTagRes tagRes = m_friendGameList.get(i);
			for (int j = 0; j < tagRes.iRetGameNum; j++) {
				TBaseGameInfo gameInfo = tagRes.astGameInfoArray[j];
				if (gameInfo.iHonorFlag == 1) {
					for (int k = 0; k < myGameList.size(); k++) {
						AJGameResource gameRes = myGameList.get(k);
						// Matches the user's own game resource id against the friend's dwGameId.
						if (gameRes.m_resourceID == gameInfo.dwGameId) {
							this.AddResouce(gameRes);
						}
					}
				}
			}
		}
		
		// 如果列表里没有内容，显示无内容界面
		if (m_resouces.size() == 0) {
			// Shown when no game matched. It renders through AJEmptyContentCell, which is not
			// selectable.
			AJEmptyContentResource empRes = new AJEmptyContentResource();
			empRes.m_emptyDesc = "您和好友还没有共同的游戏，不能进行荣誉比较!";
			this.AddResouce(empRes);
		}
		
		// Rows were only added above, so Reload is needed for the list to show them.
		this.Reload();
	}
	
	protected void OnCellClick(AJResource res, int position) {
		// An exact class test, so the empty-content placeholder, and any subclass of
		// AJGameResource, ignore taps.
		if (res.getClass() == AJGameResource.class) {
			// 点击了游戏列表
			
			// 构造参数
			Bundle bundle = new Bundle();
			// The friend's uin, the game id (the resource id matched in AllResponseArrived) and
			// the game name are handed to AJHonorCompareActivity.
			bundle.putLong("Uin", m_comparedUin);
			bundle.putLong("appID", res.m_resourceID);
			bundle.putString("appName", ((AJGameResource) res).m_gameName);
			
			// 跳转界面
			PushActivity(AJHonorCompareActivity.class, bundle);
		}
	}
}
