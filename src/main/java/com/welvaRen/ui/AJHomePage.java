package com.welvaRen.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJInviteFriendsService;
import com.welvaRen.common.AJCacheManager;
import com.welvaRen.common.AJHomePageInfo;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.customItem.AJExpandGameItem;
import com.welvaRen.customItem.AJHomePageGameItem;
import com.welvaRen.customItem.AJHomePagePersonItem;
import com.welvaRen.customItem.AJListItem;
import com.welvaRen.invitating.AJInvitateContactPeople;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.protocol.TIgamePlusGetHRFRes;
import com.welvaRen.network.protocol.TIgamePlusGetProfileRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Title AJHomePage
 * @Description 我的首页
 * 
 */
public class AJHomePage extends AJActivity {

	private LinearLayout aj_mainPage_linearLayout;
	private AJHomePagePersonItem m_homePagePersonItem;
	private View aj_personItemView;
	private AJHomePageGameItem m_homePageGameItem;
	private LinearLayout m_mainPage_gameLayout;
	/**
	 * First child of the game list and always kept there; rows for the other recent games are
	 * appended after it.
	 */
	private AJExpandGameItem nowPlayingGameItem;
	private AJListItem otherGameItem = null;

	/**
	 * Holds the expandable rows built for the recent games; it is cleared and refilled on each
	 * rebuild.
	 */
	private ArrayList<AJExpandGameItem> arrayList;
	private long m_nowPlayingGameId;
	private String m_nowPlayingGameName;
	private String m_playingIconUrl;
	private AJHomePageInfo m_cacheInfo;
	private boolean showOtherGame;
	/**
	 * Game array from the latest tag-list response, also stored into the cache.
	 */
	private TBaseGameInfo tempGameInfoSet[];
	private boolean needDoRequest;
	/**
	 * Static list of game ids whose expanded data has already been fetched. It is recreated on
	 * each DoRequests run with "request" set. While it is null, expanding a row only toggles the
	 * view and fetches nothing.
	 */
	public static ArrayList<Long> getDatagameIdList;
	/**
	 * Id returned by AJHonorInfo for the current game's honor request; -1 until DoRequests issues
	 * one. ClearAllRequests cancels this id.
	 */
	private int m_honorRequestID = -1;
	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
				"aj_homepage"));

		SetTitle("我的首页");
		// Only recorded here; DoRequests reads the intent extra again itself.
		needDoRequest = getIntent().getBooleanExtra("request", false);

		findViewById();
		setView();

		this.setCanShowGameManager(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Persists the home page cache every time the activity stops, so the next launch's
		// ActivityFirstAppear shows the latest data.
		AJCacheManager.SaveHomePageInfo();
	}

	@Override
	public void ActivityFirstAppear() {

		// Must run before any response handler, because every handler writes into m_cacheInfo
		// without a null check.
		m_cacheInfo = AJCacheManager.GetHomePageInfo();
		UpdateUI();
	}

	/**
	 * Issues the requests only when the intent extra "request" is true; otherwise the screen keeps
	 * showing the cached data.
	 */
	public void DoRequests() {
		needDoRequest = getIntent().getBooleanExtra("request", false);

		if (needDoRequest) {
			// 1: update player's info
			// 2: refresh playing game's info
			// 3: refresh last playing games' info
			// 4: refresh playing game's ranking, friends and honor info

			BeginRequest(5);
			// Resetting the list means every recent-game row fetches its expanded data again after
			// a refresh.
			getDatagameIdList = new ArrayList<Long>();
			// The first four requests go through AddRequest. Their handlers call ResponseArrived
			// or RequestFailed, which feed the base class's counting toward allResponseArrived.
			AddRequest(AJFriendRequest.RequestUserProfile(
					AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetUserProfile(retMap);
						}
					}));
			AddRequest(AJGameRequest.RequestAppInfo(
					AppleJuice.GetInstance().m_gameID,
					new IRequestCallBack() {
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetPlayingGame(retMap);
						}
					}));
			AddRequest(AJGameRequest.RequestGameListByTag(
					AppleJuice.GetInstance().m_Uin, 1, 10,
					new IRequestCallBack() {
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetLastPlayingGame(retMap);
						}
					}));

			AddRequest(AJFriendRequest.RequestHonorRankFriends(
					AppleJuice.GetInstance().m_Uin,
					AppleJuice.GetInstance().m_gameID,
					new IRequestCallBack() {
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetHRF(retMap);
						}
					}));

			// The fifth counted request goes through AJHonorInfo instead of AddRequest, so its id
			// is kept for ClearAllRequests to cancel.
			m_honorRequestID = AJHonorInfo.GetInstance().RequestHonorInfo(
					AppleJuice.GetInstance().m_gameID,
					AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetHonorInfo(retMap);
						}
					});
		}
	}

	/**
	 * Extends the base cleanup because the honor request was not registered through AddRequest and
	 * would otherwise keep running.
	 */
	protected void ClearAllRequests() {
		super.ClearAllRequests();
		AJHonorInfo.GetInstance().CancelRequest(m_honorRequestID);
	}

	private void findViewById() {

		aj_mainPage_linearLayout = (LinearLayout) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_homePage_content_linearlayout"));
		scrollView = (ScrollView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_homepage_sc"));
		// Both views are looked up by name through reflection on the game's R class, not through
		// generated ids.
		scrollView.setVerticalScrollBarEnabled(false);

	}

	private void setView() {
		// 个人item
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds a placeholder profile card with empty values; UpdateUI or HandleGetUserProfile
		// fills it in later.
		m_homePagePersonItem = new AJHomePagePersonItem(this, null, "", 0, 0,
				1, 0);
		aj_personItemView = m_homePagePersonItem.getView();
		lp.setMargins(5, 0, 5, 10);
		aj_mainPage_linearLayout.addView(aj_personItemView, lp);

		// 游戏item标题
		android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(20, 10, 0, 10);
		TextView tv = new TextView(this);
		tv.setText("我最近在玩的游戏");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setShadowLayer(1, 0, -1, 0xFF0D3455);
		aj_mainPage_linearLayout.addView(tv, lp1);

		// 游戏item列表
		android.widget.LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 0, 0, 20);
		// The game card supplies an inner layout; the current-game row is put into it first, so
		// later rebuilds can clear that layout and re-add this row at the top.
		m_homePageGameItem = new AJHomePageGameItem(this);
		nowPlayingGameItem = new AJExpandGameItem(this, null, "", "", -1, -1,
				-1, 0x0, true, false, true);
		m_mainPage_gameLayout = m_homePageGameItem.getGameLayout();
		m_mainPage_gameLayout.addView(nowPlayingGameItem);

		aj_mainPage_linearLayout.addView(m_homePageGameItem, lp2);

		// 给当前游戏添加功能
		LinearLayout nowPlayingGameItemExpandLayout = nowPlayingGameItem
				.getRightLayout();
		// Swaps the arrow image on press and release. An expand-icon tag of 0 means the row is
		// collapsed, which shows the down arrow; any other tag shows the up arrow.
		nowPlayingGameItemExpandLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((Integer) nowPlayingGameItem.getExpandIcon().getTag() == 0) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						nowPlayingGameItem.getExpandIcon()
								.setBackgroundResource(
										AJTools.reflectResouce(
												AJGlobalInfo.game_R_className,
												"drawable",
												"aj_list_item_arrow_down_pressed"));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						nowPlayingGameItem.getExpandIcon()
								.setBackgroundResource(
										AJTools.reflectResouce(
												AJGlobalInfo.game_R_className,
												"drawable",
												"aj_list_item_arrow_down_normal"));
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						nowPlayingGameItem.getExpandIcon()
								.setBackgroundResource(
										AJTools.reflectResouce(
												AJGlobalInfo.game_R_className,
												"drawable",
												"aj_list_item_arrow_up_pressed"));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						nowPlayingGameItem.getExpandIcon()
								.setBackgroundResource(
										AJTools.reflectResouce(
												AJGlobalInfo.game_R_className,
												"drawable",
												"aj_list_item_arrow_up_normal"));
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after the touch.
				return false;
			}
		});

		// Toggles on the same tag: 0 expands the row, anything else collapses it.
		nowPlayingGameItemExpandLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((Integer) nowPlayingGameItem.getExpandIcon().getTag() == 0) {
					nowPlayingGameItem.showExpandStateView();
				} else {
					nowPlayingGameItem.showMergeView();
				}
			}
		});
		Button inviteBt = (Button) nowPlayingGameItem.getInviteButton();
		if(inviteBt != null){
			inviteBt.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick(View v) {
					// Opens the invite view in mode 2 when either static SMSCONTENT or KEY on
					// AJInvitateContactPeople is still null, and in mode 3 when both are set.
					if(AJInvitateContactPeople.SMSCONTENT == null || AJInvitateContactPeople.KEY ==null){
						AJInviteFriendsService.LaunchInviteView(AJHomePage.this,2);
					}
					else{
						AJInviteFriendsService.LaunchInviteView(AJHomePage.this,3);
					}
						
				}
			});
		}

	}

	/**
	 * Opens the game detail page; a game id of 0 is treated as "no game" and the click is ignored.
	 */
	private void setIntroductionListener(View view,final long gameId,final String gameName,final String companyName){
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gameId != 0) {
					AJGameInfoAction(gameId,gameName,companyName);
				}
			}
		});
	}
	/**
	 * rankValue is captured when the listener is bound. A rank of 0 or less does nothing, so a row
	 * must be rebound after its rank arrives.
	 */
	private void setRankListener(View view,final int rankValue,final long gameId,final String gameName){
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (rankValue > 0) {
						Bundle bundle = new Bundle();
						bundle.putLong("appID", gameId);
						bundle.putString("appName",gameName);
						PushActivity(AJRankActivity.class, bundle);
					}
			}
		});
	}
	/**
	 * Unlike rank, 0 still opens the honor page. Only -1, which the handlers set when a game
	 * defines no honors, is ignored.
	 */
	private void setHonorListener(View view,final int honorValue,final long gameId,final String gameName){
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (honorValue >= 0) {
					Bundle bundle = new Bundle();
					bundle.putLong("appID", gameId);
					bundle.putString("gameName",gameName);
					PushActivity(AJHonorActivity.class, bundle);
				}

			}
		});
	}
	/**
	 * Passes the signed-in user's Uin along with the game, so the friend list is for the current
	 * player.
	 */
	private void setFriendsListener(View view,final long gameId,final String gameName){
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (gameId != 0) {
					Bundle bundle = new Bundle();
					bundle.putLong("appID", gameId);
					bundle.putLong("Uin", AppleJuice.GetInstance().m_Uin);
					bundle.putString("gameName", gameName);
					PushActivity(AJGameFriendActivity.class, bundle);
				}
			}
		});
	}

	/**
	 * Decodes the profile response into stGetProfileRes. A non-zero status is reported as a
	 * failure and nothing is updated.
	 */
	private void HandleGetUserProfile(HashMap<String, Object> retMap) {
		TIgamePlusGetProfileRes stGetProfileRes = new TIgamePlusGetProfileRes();
		int ret = AJNetworkUtils
				.ProccessRetMap(retMap, stGetProfileRes);
		if (ret != 0) {
			// fail
			RequestFailed(ret);
		} else {
			// Counts this response toward the batch before the data is used, so allResponseArrived
			// below already includes it.
			ResponseArrived();

			m_homePagePersonItem.notifyAll(stGetProfileRes.stUserInfo.dwUin,
					stGetProfileRes.stUserInfo.szName,
					stGetProfileRes.iHonor,
					stGetProfileRes.iLevel,
					stGetProfileRes.iIntegral, stGetProfileRes.iLevelInter,
					stGetProfileRes.stUserInfo.szLogourl, true);

			// Mirrors every field shown on the card into the cache, so UpdateUI can redraw the
			// same card on the next launch.
			m_cacheInfo.m_Uin = stGetProfileRes.stUserInfo.dwUin;
			m_cacheInfo.m_headIconURL = stGetProfileRes.stUserInfo.szLogourl;
			m_cacheInfo.m_userName = stGetProfileRes.stUserInfo.szName;

			m_cacheInfo.m_totalHonors = stGetProfileRes.iHonor;

			m_cacheInfo.m_level = stGetProfileRes.iLevel;
			m_cacheInfo.m_expValue = stGetProfileRes.iIntegral;
			m_cacheInfo.m_totalExpValue = stGetProfileRes.iLevelInter;

			AppleJuice.GetInstance().m_userName = stGetProfileRes.stUserInfo.szName;
			AppleJuice.GetInstance().m_userHeadURL = stGetProfileRes.stUserInfo.szLogourl;
			
			// Each of the five handlers ends with this check, so whichever response arrives last
			// rebinds the current row's listeners with the final values.
			if(allResponseArrived){
				setClickListener(nowPlayingGameItem);
			}
		}
	}

	/**
	 * Fills the current-game row from the app-info response and keeps its id, name and icon in
	 * fields and in the cache.
	 */
	private void HandleGetPlayingGame(HashMap<String, Object> retMap) {
		TIgamePlusGetAppInfoRes stGetAppInfoRes = new TIgamePlusGetAppInfoRes();
		int ret = AJNetworkUtils
				.ProccessRetMap(retMap, stGetAppInfoRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();

			// The same logo URL is stored twice, as m_playGameIcon and m_playGameURL in the cache.
			m_playingIconUrl = stGetAppInfoRes.stAppInfo.szLlogourl;
			m_nowPlayingGameId = stGetAppInfoRes.stAppInfo.dwAppId;
			m_nowPlayingGameName = stGetAppInfoRes.stAppInfo.szAppName;

			AppleJuice.GetInstance().m_gameName = stGetAppInfoRes.stAppInfo.szAppName;

			nowPlayingGameItem.setGameName(m_nowPlayingGameName);
			nowPlayingGameItem
					.setGameCompany(stGetAppInfoRes.stAppInfo.szPubTrade);
			nowPlayingGameItem.setGameImageURL(m_playingIconUrl,
					m_nowPlayingGameId);
			m_cacheInfo.m_playGameIcon = m_playingIconUrl;
			m_cacheInfo.m_playGameName = stGetAppInfoRes.stAppInfo.szAppName;
			m_cacheInfo.m_playCompanyName = stGetAppInfoRes.stAppInfo.szPubTrade;
			m_cacheInfo.m_playGameURL = stGetAppInfoRes.stAppInfo.szLlogourl;
			m_cacheInfo.nowPlayingId = m_nowPlayingGameId;

			if(allResponseArrived){
				setClickListener(nowPlayingGameItem);
			}
		}
	}

	/**
	 * Rank and friend count for the current game. The row's touch listeners are set here, and the
	 * click listeners are rebound once the batch completes.
	 */
	private void HandleGetHRF(HashMap<String, Object> retMap) {
		TIgamePlusGetHRFRes stGetHRFRes = new TIgamePlusGetHRFRes();
		int ret = AJNetworkUtils
				.ProccessRetMap(retMap, stGetHRFRes);

		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();

			nowPlayingGameItem.setRank(stGetHRFRes.iOrder);
			nowPlayingGameItem.setFriend(stGetHRFRes.iFriendCnt);
			nowPlayingGameItem.setRankTouchListner();
			nowPlayingGameItem.setFriendsTouchListener();

			m_cacheInfo.m_rank = stGetHRFRes.iOrder;
			m_cacheInfo.m_numFriends = stGetHRFRes.iFriendCnt;
			m_cacheInfo.m_rankName = stGetHRFRes.szRankName;

			if(allResponseArrived){
				setClickListener(nowPlayingGameItem);
			}
		}

	}

	/**
	 * Rebuilds the recent-game rows from the tag-list response, which asks for items 1 to 10. It
	 * then appends the "other games" row if more than three games came back.
	 */
	private void HandleGetLastPlayingGame(HashMap<String, Object> retMap) {
		TIgamePlusGetTagRes stGetAppInfoRes = new TIgamePlusGetTagRes();
		int ret = AJNetworkUtils
				.ProccessRetMap(retMap, stGetAppInfoRes);

		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();

			// The rows built below come from this same array, so the expand handlers can later
			// find their game in the cached array by id.
			tempGameInfoSet = stGetAppInfoRes.astGameInfoArray;
			m_cacheInfo.astGameInfoArray = tempGameInfoSet;
			// Builds rows without rank, honor or friend data; those values are fetched when each
			// row is first expanded.
			initLastPlayGame(tempGameInfoSet);
			showOtherGame(showOtherGame);
			
			if(allResponseArrived){
				setClickListener(nowPlayingGameItem);
			}
		}
	}

	/**
	 * Counts unlocked honors for the current game. For example, 12 honors with 5 unlocked caches 5
	 * of 12 and shows 5. A missing or empty array shows -1, which disables the honor click.
	 */
	private void HandleGetHonorInfo(HashMap<String, Object> retMap) {
		Integer errorNo = (Integer) retMap.get("errorNo");
		if (errorNo != null) {
			RequestFailed(errorNo.intValue());
		} else {
			ResponseArrived();
			int numUnlockHonors = 0;
			int numTotalHonors = 0;
			AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[]) retMap.get("honors");
			// A null honors entry is treated like an empty list: both counts stay 0.
			if (honors != null) {
				numTotalHonors = honors.length;
				for (int i = 0; i < numTotalHonors; i++) {
					if (honors[i].m_hasUnlocked) {
						numUnlockHonors++;
					}
				}
			}

			m_cacheInfo.m_playGameHonors = numUnlockHonors;
			m_cacheInfo.m_playGameTotalHonors = numTotalHonors;

			if (numTotalHonors == 0) {
				nowPlayingGameItem.setHonor(-1);
			} else {
				nowPlayingGameItem.setHonor(numUnlockHonors);
			}
			nowPlayingGameItem.setHonorTouchListener();
			
			if(allResponseArrived){
				setClickListener(nowPlayingGameItem);
			}
		}
	}

	/**
	 * Same honor counting as HandleGetHonorInfo, but for one expanded row. The result is also
	 * written back into that game's entry in the cached array, so a later cached redraw shows it.
	 */
	private void HandleGetExpandHonorInfo(
			final AJExpandGameItem view,final long gameId,HashMap<String, Object> retMap) {
		Integer errorNo = (Integer) retMap.get("errorNo");
		if (errorNo != null) {
			RequestFailed(errorNo.intValue());
		} else {
			ResponseArrived();
			int numUnlockHonors = 0;
			int numTotalHonors = 0;
			// Starts at -1, so a null honors array also yields "no honors" on the row.
			int tempHonors = -1;
			AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[]) retMap.get("honors");
			if (honors != null) {
				numTotalHonors = honors.length;
				for (int i = 0; i < numTotalHonors; i++) {
					if (honors[i].m_hasUnlocked) {
						numUnlockHonors++;
					}
				}
				if (numTotalHonors == 0) {
					tempHonors = -1;
				} else {
					tempHonors = numUnlockHonors;
				}

				view.setHonor(tempHonors);
			} else {
				view.setHonor(tempHonors);
			}
			// Stops at the first entry whose dwGameId matches. A game missing from the array
			// leaves the cache unchanged.
			for(int i = 0;i < m_cacheInfo.astGameInfoArray.length;i++){
				if(gameId == m_cacheInfo.astGameInfoArray[i].dwGameId){
					m_cacheInfo.astGameInfoArray[i].honorValue = tempHonors;
					break;
				}
			}
			view.setHonorTouchListener();
			// This pair of requests was opened with BeginRequest(2), so only the second response
			// to arrive expands the row and marks the id as fetched.
			if (allResponseArrived) {
				setClickListener(view);
				view.showExpandStateView();
				// Once recorded, later expands of this row skip the network and just show the
				// expanded view.
				getDatagameIdList.add(view.getGameId());
			}
		}
	}

	/**
	 * Rank and friend count for one expanded row, copied into the matching cached entry. The row
	 * is expanded when the second response of its pair arrives.
	 */
	private void HandleGetExpandHRF(final AJExpandGameItem view,final long gameId, HashMap<String, Object> retMap) {
		TIgamePlusGetHRFRes stGetHRFRes = new TIgamePlusGetHRFRes();
		int ret = AJNetworkUtils
				.ProccessRetMap(retMap, stGetHRFRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();

			view.setRank(stGetHRFRes.iOrder);
			view.setFriend(stGetHRFRes.iFriendCnt);
			for(int i = 0;i < m_cacheInfo.astGameInfoArray.length;i++){
				if(gameId == m_cacheInfo.astGameInfoArray[i].dwGameId){
					m_cacheInfo.astGameInfoArray[i].friendsCnt = stGetHRFRes.iFriendCnt;
					m_cacheInfo.astGameInfoArray[i].rankValue = stGetHRFRes.iOrder;
					break;
				}
			}

			view.setRankTouchListner();
			view.setFriendsTouchListener();
			if (allResponseArrived) {
				setClickListener(view);
				view.showExpandStateView();

				getDatagameIdList.add(view.getGameId());
			}
		}

	}

	/**
	 * Builds the recent-game rows from cached data, with rank, honor and friend listeners bound to
	 * the cached values at once. A null array leaves the list untouched, while an empty one marks
	 * the current row as both first and last.
	 */
	private void showLastPlayGame(TBaseGameInfo[] tg) {

		if (null != tg) {
			if (tg.length > 0) {

				nowPlayingGameItem.setIsLastOne(false);
				nowPlayingGameItem.setIsFirstOne(true);
				nowPlayingGameItem.showExpandStateView();

				// Shows at most three extra rows. For example, 5 games gives 3 rows and turns on
				// the "other games" row, while 2 games gives 2 rows. showOtherGame is only ever
				// set to true in this class.
				int nowPlayingCount = 3;
				if (tg.length > 3) {
					showOtherGame = true;
				} else {
					nowPlayingCount = tg.length;
				}

				if (null == arrayList) {
					arrayList = new ArrayList<AJExpandGameItem>();
				} else {
					arrayList.clear();
				}

				// Clears old rows before re-adding the current-game row at the top, so repeated
				// calls do not stack duplicate rows.
				m_mainPage_gameLayout.removeAllViews();
				m_mainPage_gameLayout.addView(nowPlayingGameItem);

				AJExpandGameItem gameItem;
				for (int i = 0; i < nowPlayingCount; i++) {
					// The last row differs from the others only in the tenth constructor argument,
					// true instead of false.
					if (i == nowPlayingCount - 1) {
						gameItem = new AJExpandGameItem(this,
								tg[i].szLogoUrl, tg[i].szGameName,
								tg[i].szPubTrade, tg[i].rankValue,
								tg[i].honorValue, tg[i].friendsCnt,
								tg[i].dwGameId, false, true, false);
					} else {
						gameItem = new AJExpandGameItem(this,
								tg[i].szLogoUrl, tg[i].szGameName,
								tg[i].szPubTrade, tg[i].rankValue,
								tg[i].honorValue, tg[i].friendsCnt,
								tg[i].dwGameId, false, false, false);
					}
					// These bindings are what set this method apart from initLastPlayGame; cached
					// rows already carry values to act on.
					gameItem.setRankTouchListner();
					gameItem.setHonorTouchListener();
					gameItem.setFriendsTouchListener();
					setClickListener(gameItem);
					arrayList.add(gameItem);
					setGameItemExpandAction(gameItem,tg[i].dwGameId);
					setIntroductionListener(gameItem.getIntroductionView(),tg[i].dwGameId,
							tg[i].szGameName, tg[i].szPubTrade);
					m_mainPage_gameLayout.addView(gameItem);
				}

			} else {
				nowPlayingGameItem.setIsFirstOne(true);
				nowPlayingGameItem.setIsLastOne(true);
				nowPlayingGameItem.showExpandStateView();
			}
		}
	}

	/**
	 * Same layout rebuild as showLastPlayGame, but for freshly fetched games: rows get only expand
	 * and introduction listeners, because their rank, honor and friend data are not loaded yet.
	 */
	private void initLastPlayGame(TBaseGameInfo[] tg) {

		if (null != tg) {
			if (tg.length > 0) {

				nowPlayingGameItem.setIsLastOne(false);
				nowPlayingGameItem.setIsFirstOne(true);
				nowPlayingGameItem.showExpandStateView();
				int nowPlayingCount = 3;
				if (tg.length > 3) {
					showOtherGame = true;
				} else {
					nowPlayingCount = tg.length;
				}

				if (null == arrayList) {
					arrayList = new ArrayList<AJExpandGameItem>();
				} else {
					arrayList.clear();
				}

				m_mainPage_gameLayout.removeAllViews();
				m_mainPage_gameLayout.addView(nowPlayingGameItem);

				AJExpandGameItem gameItem;
				for (int i = 0; i < nowPlayingCount; i++) {
					if (i == nowPlayingCount - 1) {
						gameItem = new AJExpandGameItem(this,
								tg[i].szLogoUrl, tg[i].szGameName,
								tg[i].szPubTrade, tg[i].rankValue,
								tg[i].honorValue, tg[i].friendsCnt,
								tg[i].dwGameId, false, true, false);
					} else {
						gameItem = new AJExpandGameItem(this,
								tg[i].szLogoUrl, tg[i].szGameName,
								tg[i].szPubTrade, tg[i].rankValue,
								tg[i].honorValue, tg[i].friendsCnt,
								tg[i].dwGameId, false, false, false);
					}
					arrayList.add(gameItem);
					setGameItemExpandAction(gameItem,tg[i].dwGameId);
					setIntroductionListener(gameItem.getIntroductionView(),tg[i].dwGameId,tg[i].szGameName,
											tg[i].szPubTrade);
					m_mainPage_gameLayout.addView(gameItem);
				}

			} else {
				nowPlayingGameItem.setIsFirstOne(true);
				nowPlayingGameItem.setIsLastOne(true);
				nowPlayingGameItem.showExpandStateView();
			}
		}
	}

	/**
	 * Gives a recent-game row the same arrow press feedback as the current-game row. A click on a
	 * collapsed row loads its rank, friend and honor data once, and a click on an expanded row
	 * collapses it.
	 */
	private void setGameItemExpandAction(
			final AJExpandGameItem expandGameItem,final long gameId) {
		expandGameItem.getRightLayout().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Tag 0 means collapsed (down arrow); any other value means expanded (up
						// arrow).
						if ((Integer) expandGameItem.getExpandIcon().getTag() == 0) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								expandGameItem.getExpandIcon()
										.setBackgroundResource(
												AJTools.reflectResouce(
														AJGlobalInfo.game_R_className,
														"drawable",
														"aj_list_item_arrow_down_pressed"));
							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								expandGameItem.getExpandIcon()
										.setBackgroundResource(
												AJTools.reflectResouce(
														AJGlobalInfo.game_R_className,
														"drawable",
														"aj_list_item_arrow_down_normal"));
							}
						} else {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								expandGameItem.getExpandIcon()
										.setBackgroundResource(
												AJTools.reflectResouce(
														AJGlobalInfo.game_R_className,
														"drawable",
														"aj_list_item_arrow_up_pressed"));

							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								expandGameItem.getExpandIcon()
										.setBackgroundResource(
												AJTools.reflectResouce(
														AJGlobalInfo.game_R_className,
														"drawable",
														"aj_list_item_arrow_up_normal"));
							}

						}
						// Not consuming the touch lets the click listener below run.
						return false;
					}
				});

		expandGameItem.getRightLayout().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if ((Integer) expandGameItem.getExpandIcon().getTag() == 0) {
							// Fetches only if this game's data was not loaded since the last
							// DoRequests. Expansion then waits for the responses instead of
							// happening here.
							if (getDatagameIdList != null
									&& !getDatagameIdList.contains(expandGameItem.getGameId())) {

								// Two responses are counted, one from each request below; the
								// handlers expand the row when the second one arrives.
								BeginRequest(2);

								AddRequest(AJFriendRequest
										.RequestHonorRankFriends(
												AppleJuice.GetInstance().m_Uin,
												gameId,
												new IRequestCallBack() {
													public void RequestFinished(
															HashMap<String, Object> retMap) {
														HandleGetExpandHRF(
																expandGameItem,gameId,
																retMap);
													}
												}));
								// Only the friend request goes through AddRequest; the id returned
								// here is not stored, so ClearAllRequests does not cancel it.
								AJHonorInfo.GetInstance().RequestHonorInfo(
										gameId,
										AppleJuice.GetInstance().m_Uin,
										new IRequestCallBack() {
											public void RequestFinished(
													HashMap<String, Object> retMap) {
												HandleGetExpandHonorInfo( expandGameItem,gameId, retMap);
											}
										});
							} else {
								expandGameItem.showExpandStateView();
							}

						} else {
							expandGameItem.showMergeView();
						}
					}
				});
	}

	/**
	 * Removes any previous "other games" row before adding a new one at the end of the main
	 * layout, so repeated calls leave exactly one. A false argument leaves the layout unchanged.
	 */
	private void showOtherGame(boolean visible) {
		if (visible) {
			if (null != otherGameItem) {
				aj_mainPage_linearLayout.removeView(otherGameItem);
			}
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			otherGameItem = new AJListItem(
					this,
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
							"aj_mainpage_othergame_icon"), "我的其他游戏",
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
							"aj_list_item_arrow_right_selector"));
			otherGameItem.setBackGroundListener();
			lp.setMargins(5, 20, 0, 20);
			aj_mainPage_linearLayout.addView(otherGameItem, lp);

		}
	}

	/**
	 * Redraws everything from m_cacheInfo without network access. It ends by rebinding the current
	 * row's click listeners with the cached values.
	 */
	private void UpdateUI() {
		m_homePagePersonItem.notifyAll(m_cacheInfo.m_Uin,
				m_cacheInfo.m_userName, m_cacheInfo.m_totalHonors,
				m_cacheInfo.m_level, m_cacheInfo.m_expValue,
				m_cacheInfo.m_totalExpValue, m_cacheInfo.m_headIconURL, false);
		nowPlayingGameItem.setGameName(m_cacheInfo.m_playGameName);
		nowPlayingGameItem.setGameCompany(m_cacheInfo.m_playCompanyName);
		nowPlayingGameItem.setRank(m_cacheInfo.m_rank);
		nowPlayingGameItem.setFriend(m_cacheInfo.m_numFriends);
		// Same rule as the honor handler: zero total honors shows -1, otherwise the unlocked count
		// is shown.
		nowPlayingGameItem.setHonor((int) m_cacheInfo.m_playGameTotalHonors == 0 ? -1
				: (int) m_cacheInfo.m_playGameHonors);
		nowPlayingGameItem.setGameImageURL(m_cacheInfo.m_playGameIcon,
				m_cacheInfo.nowPlayingId);
		nowPlayingGameItem.setRankTouchListner();
		nowPlayingGameItem.setHonorTouchListener();
		nowPlayingGameItem.setFriendsTouchListener();
		// Builds recent rows from the cached array; this may set showOtherGame, which the next
		// line then reads.
		showLastPlayGame(m_cacheInfo.astGameInfoArray);
		showOtherGame(showOtherGame);
		setClickListener(nowPlayingGameItem);

	}
	private void AJGameInfoAction(long gameId, String name,String companyName) {
		Bundle bundle = new Bundle();
		bundle.putLong("gameId", gameId);
		bundle.putString("gameName", name);
		bundle.putString("gameCompanyName", companyName);
		PushActivity(AJGameInfo.class, bundle);
	}
	/**
	 * Rebinds all four click targets of a row from its current values. It must be called again
	 * after rank or honor changes, because each listener keeps the values it was given.
	 */
	private void setClickListener(AJExpandGameItem expandGameItem){
		setIntroductionListener(expandGameItem.getIntroductionView(), expandGameItem.getGameId(),
				expandGameItem.getGameName(), expandGameItem.getGameCompanyName());
		setRankListener(expandGameItem.getRankView(), expandGameItem.getRankValue(), expandGameItem.getGameId(), expandGameItem.getGameName());
		setHonorListener(expandGameItem.getHonorView(), expandGameItem.getHonorValue(), expandGameItem.getGameId(),expandGameItem.getGameName());
		setFriendsListener(expandGameItem.getFriendsView(),expandGameItem.getGameId(),expandGameItem.getGameName());
	}
	
}
