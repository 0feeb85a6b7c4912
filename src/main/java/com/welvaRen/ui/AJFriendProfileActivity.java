/*
 * Shows a friend's profile and the games that friend played recently, identified by the "uin" long
 * extra stored in m_friendId. onCreate builds the layout, adds an AJFriendProfileInfoView and
 * wires its compare button. DoRequests sends two requests, a profile and a game list, and each
 * callback parses its response and either reports failure or fills its part of the screen.
 * onNewIntent swaps in a new id and sends the requests again into the same widgets. Game rows open
 * AJGameInfo, and the compare button opens AJHonorCompareGameSelectActivity.
 */
package com.welvaRen.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.customItem.AJFriendProfileInfoView;
import com.welvaRen.customItem.AJListItem;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetProfileRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageView;

import java.util.HashMap;

public class AJFriendProfileActivity extends AJActivity {

	private LinearLayout m_rlContent;
	private LinearLayout m_gameListLayout;
	private LinearLayout ohtherLayout;
	private AJFriendProfileInfoView m_ajFriendInfoView;
	private Button honorCompareBt;
	/**
	 * Holds -1 when the intent carries no "uin" extra; in that case DoRequests sends nothing and
	 * the compare button does nothing.
	 */
	private long m_friendId;
	private TextView nameTextView;

	/**
	 * ShowFriendGameList sets this to true when more than three games arrive; nothing in this
	 * class sets it back to false.
	 */
	private boolean showOtherGame = false;
	private AJListItem otherGameItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids and drawables are all looked up by name through AJTools.reflectResouce
		// against the game's R class, not through compile-time constants.
		this.setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_friend_profile"));
		this.SetTitle("好友资料");
		SetFriendId();
		// InitWidgets has to run before SetListener, because honorCompareBt is only assigned
		// inside InitFriendInfoView; in the other order the null check would skip the listener.
		InitWidgets();
		SetListener();
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// 更新当前所查看的好友uin
		m_friendId = newIntent.getExtras().getLong("uin", -1);
		// 查询新好友的资料和游戏列表
		DoRequests();
	}

	private void SetFriendId() {
		m_friendId = this.getIntent().getExtras().getLong("uin", -1);
	}

	private void InitWidgets() {
		m_rlContent = (LinearLayout) this.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_friend_profile_relativelayout_content"));
		m_gameListLayout = (LinearLayout) this.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_friend_profile_gamelist_ll_root"));
		ohtherLayout = (LinearLayout) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_friend_profile_gamelist_other_root"));
		nameTextView = (TextView) this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_friend_profile_ganelist_title"));
		InitFriendInfoView();
	}

	private void InitFriendInfoView() {		
		// The view starts with empty values; HandleGetFriendProfile fills it through
		// UpdateFriendInfo once the profile response succeeds.
		m_ajFriendInfoView = new AJFriendProfileInfoView(this, null, null, 0, 0, -1,
				0, 100);
		View view = m_ajFriendInfoView.GetView();
		honorCompareBt=m_ajFriendInfoView.getCompareBt();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_rlContent.addView(view, lp);
	}

	private void SetListener(){
		// If the info view supplies no button, no background or click handler is attached.
		if (honorCompareBt!=null) {
			honorCompareBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_ok_button_selector"));
			honorCompareBt.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if (m_friendId != -1) {
						Bundle bundle = new Bundle();
						// The id is passed to the next screen under the key "Uin", with a capital
						// U, while this screen reads it as "uin".
						bundle.putLong("Uin",m_friendId);
						PushActivity(AJHonorCompareGameSelectActivity.class, bundle);
					}
				}
			});
		}
	}
	
	@Override
	public void DoRequests() {
		if (m_friendId != -1) {
			// The count given here matches the two AddRequest calls that follow; each handler then
			// calls either ResponseArrived or RequestFailed.
			BeginRequest(2);
			AddRequest(AJFriendRequest.RequestUserProfile(m_friendId,
					new IRequestCallBack() {

						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetFriendProfile(retMap);
						}
					}));
			AddRequest(AJGameRequest.RequestGameListByTag(m_friendId, 0,3,
					new IRequestCallBack() {
						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetFriendGameList(retMap);
						}
					}));
		}
	}

	private void HandleGetFriendProfile(HashMap<String, Object> retMap) {
		TIgamePlusGetProfileRes friendInfoRes = new TIgamePlusGetProfileRes();
		Integer ret = AJNetworkUtils.ProccessRetMap(retMap, friendInfoRes);
		// Both 0 and 10092646 count as success here, so the profile fields are read for either
		// code; any other code goes to RequestFailed.
		if (ret != 0 && ret != 10092646) {
			RequestFailed(ret);
		} else {
			ResponseArrived();
			m_ajFriendInfoView.UpdateFriendInfo(
					friendInfoRes.stUserInfo.szLogourl,
					friendInfoRes.stUserInfo.szName, friendInfoRes.iLevel,
					friendInfoRes.iHonor, m_friendId, friendInfoRes.iIntegral,
					friendInfoRes.iLevelInter);
			// The game-list heading gets its text only after a profile response succeeds.
			nameTextView.setText("TA最近在玩的游戏");
		}
	}

	private void HandleGetFriendGameList(HashMap<String, Object> retMap) {
		TIgamePlusGetTagRes friendGameRes = new TIgamePlusGetTagRes();
		Integer ret = AJNetworkUtils.ProccessRetMap(retMap, friendGameRes);
		// Unlike the profile handler, only 0 counts as success for the game list.
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();
			ShowFriendGameList(friendGameRes.astGameInfoArray);
			// This call has to come after ShowFriendGameList, because that method is where the
			// flag passed here gets set.
			showOtherGame(showOtherGame);
		}
	}

	private void ShowFriendGameList(TBaseGameInfo[] friendGameInfoList) {
		// Old rows are cleared first, so a reload after onNewIntent replaces the list instead of
		// appending to it.
		m_gameListLayout.removeAllViews();
		// A null or empty array shows a single "暂无游戏" text on a card background instead of rows.
		if (friendGameInfoList == null || friendGameInfoList.length == 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(this);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			lp.setMargins(10, 0, 0, 0);
			tv.setText("暂无游戏");
			m_gameListLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_homepage_gameitem_bg"));
			m_gameListLayout.addView(tv,lp);
		} else {
			m_gameListLayout.setBackgroundResource(0);
			// For example, five games render all five rows and also set the flag that adds the
			// "我的其他游戏" row; the list itself is not cut down to three.
			if (friendGameInfoList.length > 3) {
				showOtherGame = true;
			}
			for (int i = 0; i < friendGameInfoList.length; i++) {
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				View gameItem = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_profile_gameitem"),null);
				TextView gameName = (TextView)gameItem.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_profile_item_gameNameTextView"));
				TextView gameCompanyName = (TextView)gameItem.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_profile_item_compnyTextView"));
				TextView gameTime = (TextView)gameItem.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_profile_item_time"));
				// A row with a null logo URL keeps whatever image the inflated layout provides.
				if(friendGameInfoList[i].szLogoUrl != null){	
					AJImageView ajimage = (AJImageView)gameItem.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_profile_item_leftImageIcon"));
					ajimage.LoadGameWithURL(friendGameInfoList[i].szLogoUrl,AJURLService.UpdateStrategy.TIME_INTERVAL,
							friendGameInfoList[i].dwGameId);
				}
				if(friendGameInfoList[i].szGameName != null)
					gameName.setText(friendGameInfoList[i].szGameName);
				if(friendGameInfoList[i].szPubTrade != null)
					gameCompanyName.setText(friendGameInfoList[i].szPubTrade);
				gameTime.setText(getLastPlayTimeToString(friendGameInfoList[i].dwLasttime));
				gameItem.setClickable(true);
				// The background depends on position so the rows look like one grouped card. A
				// single row gets all corners rounded; with three rows the order is top, middle,
				// bottom.
				if(i == friendGameInfoList.length -1){
					if(friendGameInfoList.length == 1){
						gameItem.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_corners_selector"));
					}else{
						gameItem.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_bottom_selector"));
					}
				}else if(i == 0){
					gameItem.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_top_selector"));
				}else{
					gameItem.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_middle_selector"));
				}				
				gameInfoAction(gameItem,friendGameInfoList[i].dwGameId,friendGameInfoList[i].szGameName,friendGameInfoList[i].szPubTrade);
				m_gameListLayout.addView(gameItem);
			}
		 }
	}

	private void showOtherGame(boolean isShow) {
		if (isShow) {
			// The container is cleared before adding, so repeated loads still show only one "other
			// games" row.
			ohtherLayout.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			otherGameItem = new AJListItem(this,AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_mainpage_othergame_icon"),"我的其他游戏",
			AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_arrow_right_selector"));
			otherGameItem.setBackGroundListener();
			ohtherLayout.addView(otherGameItem, lp);
		}
	}
	
	private String getLastPlayTimeToString(long lastPlayTime) {
		// dwLasttime is treated as Unix seconds. If the result is zero or negative, for example a
		// timestamp in the future, an empty string is shown.
		long tempSecond = (System.currentTimeMillis() / 1000) - lastPlayTime;
		if (tempSecond > 0) {
			return getTimeStr(tempSecond);
		}
		return "";
	}

	private String getTimeStr(long mileSecond) {
		// mileSecond holds seconds. Integer division truncates each unit: 90000 gives "1天前", while
		// exactly 86400 fails the strict > test and gives "24小时前". A 30-day month is used, so
		// 2592000 gives "1月前".
		if (mileSecond >= 30 * 24 * 60 * 60) {
			return mileSecond / (30 * 24 * 60 * 60) + "月前";
		} else if (mileSecond > 24 * 60 * 60) {
			return mileSecond / (24 * 60 * 60) + "天前";
		} else if (mileSecond > 60 * 60) {
			return mileSecond / (60 * 60) + "小时前";
		} else if (mileSecond > 60) {
			return mileSecond / 60 + "分钟前";
		} else {
			return mileSecond + "秒前";
		}
	}
	
	/**
	 * The parameters are final so the anonymous listener can capture this row's game id, name and
	 * company and pass them on when the row is clicked.
	 */
	private void gameInfoAction(View v,final long gameId,final String name,final String companyName) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("gameId", gameId);
				bundle.putString("gameName",name);
				bundle.putString("gameCompanyName",companyName);
				PushActivity(AJGameInfo.class, bundle);
			}
		});
	}

}
