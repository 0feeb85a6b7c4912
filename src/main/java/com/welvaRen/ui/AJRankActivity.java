/*
 * Shows the rankings of one game inside the SDK's list screen. The first DoRequests fetches the
 * game's rank lists. HandleGetRankCfg then picks the default list, adds a choice bar when there
 * are several, and calls RequestRanks. That asks either for the friends ranking (one answer) or
 * for the user's total place plus the first page of the whole ranking (two answers). The handlers
 * rebuild the rows and the bottom bar's place text, and switching type or list cancels what is
 * pending and asks again. Further pages come from the footer row with m_numTopRanks as offset, and
 * friend-list notifications, received only between onResume and onPause, fill in names and
 * pictures that rows lacked.
 */
package com.welvaRen.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.customItem.AJGameTopButtonItem;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetFriendRankRes;
import com.welvaRen.network.protocol.TIgamePlusGetRankCfgRes;
import com.welvaRen.network.protocol.TIgamePlusGetTopTotalRankRes;
import com.welvaRen.network.protocol.TIgamePlusGetTotalRankRes;
import com.welvaRen.network.protocol.TIgamePlusRankCfg;
import com.welvaRen.network.protocol.TIgamePlusRankInfo;
import com.welvaRen.network.requests.AJRankRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJFriendListResource;
import com.welvaRen.ui.cells.AJInviteFriendResource;
import com.welvaRen.ui.cells.AJLoadMoreResource;
import com.welvaRen.ui.cells.AJRankCell;
import com.welvaRen.ui.cells.AJRankResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;

import java.util.HashMap;

public class AJRankActivity extends AJListActivity {
	/**
	 * The ranks of one game (extra "appID", name in "appName"): the user's friends, or the whole
	 * ranking page by page, for the rank list picked in the choice bar; the bottom bar shows the
	 * user's own place and shares it.
	 */
	private static final int RANK_BAR_ID = 7664180;
	/**
	 * View id of the bar at the bottom; the list area is laid out above it through this id, while
	 * RANK_BAR_ID is the id given to the choice bar.
	 */
	private static final int BOTTOM_BAR_ID = 7664181;
	
	/**
	 * Rows asked for per page of the whole ranking; a page that comes back shorter than this ends
	 * the paging.
	 */
	protected static final int PAGE_NUM = 10;
	
	/**
	 * Values of m_rankType; m_rankType starts at RANK_FRIENDS, so the friends ranking is requested
	 * first.
	 */
	private static final byte RANK_FRIENDS = 0;
	private static final byte RANK_TOTAL = 1;
	
	/**
	 * Game whose ranks are shown; 0 when the extra is missing, in which case DoRequests sends
	 * nothing.
	 */
	private long m_appID = 0l;
	private String m_appName = null;
	private byte m_rankType = RANK_FRIENDS;
	
	// null until the game's rank lists have arrived
	private TIgamePlusRankCfg[] m_rankCfgs = null;
	/**
	 * Id of the selected rank list, sent with every ranking request; set only by SelectRank.
	 */
	private long m_rankID = 0l;
	/**
	 * Place shown in the bottom bar, also put into the shared text.
	 */
	private int m_myOrder = 0;
	// total number of ranked players, 0 while unknown
	private int m_totalNum = 0;
	// rows of the whole ranking shown so far, which is also where the next page starts
	private int m_numTopRanks = 0;
	/**
	 * Footer row that loads the next page; null when no further page may follow, and compared by
	 * identity in OnCellClick.
	 */
	private AJLoadMoreResource m_loadMoreRes = null;
	
	private Button m_friendsButton;
	private Button m_totalButton;
	/**
	 * One per rank list, or null when the game has a single list and no choice bar is added.
	 */
	private TextView[] m_choiceButtons = null;
	private TextView m_rankValueView;
	private RelativeLayout m_bottomPart;
	private ImageView m_expandButton;
	private Button m_shareButton;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_appID = getIntent().getLongExtra("appID", 0l);
		m_appName = getIntent().getStringExtra("appName");
		
		AJGameTopButtonItem switchItem = new AJGameTopButtonItem(this, "好友排行", "总排行", m_rankType);
		m_friendsButton = switchItem.getLeftButton();
		m_totalButton = switchItem.getRightButton();
		m_friendsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SwitchRankType(RANK_FRIENDS);
			}
		});
		m_totalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SwitchRankType(RANK_TOTAL);
			}
		});
		SetTitleView(switchItem.getView(), (byte) 1, 5);
		
		AddBottomBar();
		SetTemplateCells(AJRankCell.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// HandleFriendListUpdated is named here by string, so it must stay public under that name
		// and take an AJNotification.
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationFriendListUpdated, this, "HandleFriendListUpdated");
	}
	
	@Override	    
	public void onPause() {
		super.onPause();
		// Removes every observation of this screen, so rows are not updated while it is hidden.
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}
	
	private void AddBottomBar() {
		View bar = LayoutInflater.from(this).inflate(AJTools.GetLayoutByName("aj_rank_bottom_bar"), null);
		bar.setId(BOTTOM_BAR_ID);
		m_rankValueView = (TextView)bar.findViewById(AJTools.GetIDByName("aj_rank_rankValue"));
		m_bottomPart = (RelativeLayout)bar.findViewById(AJTools.GetIDByName("aj_rank_bottom_bar_rl_bottom"));
		m_expandButton = (ImageView)bar.findViewById(AJTools.GetIDByName("aj_rank_bottom_bar_btn_expend"));
		m_shareButton = (Button)bar.findViewById(AJTools.GetIDByName("aj_rank_bottom_bar_btn_share"));
		TextView gameNameView = (TextView)bar.findViewById(AJTools.GetIDByName("aj_rank_gameName"));
		gameNameView.setText(m_appName);
		
		View.OnClickListener expandListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The same listener serves the arrow and the top row: it toggles the lower part
				// and sets the arrow picture to match the new state.
				boolean expand = m_bottomPart.getVisibility() != View.VISIBLE;
				m_bottomPart.setVisibility(expand ? View.VISIBLE : View.GONE);
				m_expandButton.setImageResource(AJTools.GetDrawableByName(expand ? "aj_rank_bottom_bar_down" : "aj_rank_bottom_bar_up"));
			}
		};
		m_expandButton.setOnClickListener(expandListener);
		bar.findViewById(AJTools.GetIDByName("aj_rank_bottom_bar_rl_top")).setOnClickListener(expandListener);
		m_shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The share button is visible only while the template is non-empty and the user is
				// ranked, so the template is set here; every "#排名#" in it becomes the place, e.g.
				// 3.
				String text = AppleJuice.GetInstance().m_sRankTemplate.replaceAll("#排名#", Integer.toString(m_myOrder));
				AJMicroblogService.mBlogSendPos = 1;
				AJMicroblogService.LaunchMicroblogView(AJRankActivity.this, 0, null, text, text);
			}
		});
		// Starts with no place, which also hides the share button until a ranking arrives.
		SetMyRank(0);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bar is pinned to the bottom of the content, and the next line makes the list's
		// layout end above it through BOTTOM_BAR_ID; without that rule the list would run under
		// the bar.
		m_contentView.addView(bar, lp);
		((RelativeLayout.LayoutParams)m_relativeLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, BOTTOM_BAR_ID);
		
		// Measured without limits to get its natural height before any layout pass; that height is
		// taken off m_contentHeight so the list's height leaves room for the bar.
		bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		m_contentHeight = m_contentHeight - bar.getMeasuredHeight();
	}
	
	// the user's own place in the list shown; 0 means not ranked
	private void SetMyRank(int order) {
		m_myOrder = order;
		// A place of 0 or below shows the unranked text; otherwise the label depends on
		// m_rankType, so callers set the type before calling this.
		if (order <= 0) {
			m_rankValueView.setText("暂无排名");
		} else if (m_rankType == RANK_FRIENDS) {
			m_rankValueView.setText("好友排名：第" + order + "位");
		} else {
			m_rankValueView.setText("总排名：第" + order + "位");
		}
		String template = AppleJuice.GetInstance().m_sRankTemplate;
		m_shareButton.setVisibility(order > 0 && template != null && template.length() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void DoRequests() {
		// Without a game id nothing is requested at all.
		if (m_appID == 0l) {
			return;
		}
		// The rank lists are fetched once; afterwards a refresh or type switch goes straight to
		// the rankings of the selected list.
		if (m_rankCfgs == null) {
			BeginRequest(1);
			AddRequest(AJRankRequest.RequestRankCfg(m_appID, new IRequestCallBack() {
				public void RequestFinished(HashMap<String,Object> retMap) {
					HandleGetRankCfg(retMap);
				}
			}));
		} else {
			RequestRanks();
		}
	}
	
	private void RequestRanks() {
		long uin = AppleJuice.GetInstance().m_Uin;
		if (m_rankType == RANK_FRIENDS) {
			BeginRequest(1);
			AddRequest(AJRankRequest.RequestFriendsRank(uin, m_appID, m_rankID, new IRequestCallBack() {
				public void RequestFinished(HashMap<String,Object> retMap) {
					HandleGetFriendsRank(retMap);
				}
			}));
		} else {
			// A new total ranking starts from the first page; m_totalNum goes back to unknown so
			// the previous list's total cannot end the paging.
			m_numTopRanks = 0;
			m_totalNum = 0;
			// Two answers are awaited, the user's own total place and the first page, and they may
			// arrive in either order; the loading screen stays until both have been counted.
			BeginRequest(2);
			AddRequest(AJRankRequest.RequestTotalRank(uin, m_appID, m_rankID, new IRequestCallBack() {
				public void RequestFinished(HashMap<String,Object> retMap) {
					HandleGetTotalRank(retMap);
				}
			}));
			RequestTopRanks();
		}
	}
	
	private void RequestTopRanks() {
		// m_numTopRanks is the offset: after two full pages of 10 it is 20, so the next request
		// starts at row 20.
		AddRequest(AJRankRequest.RequestTopTotalRank(m_appID, m_rankID, m_numTopRanks, PAGE_NUM, new IRequestCallBack() {
			public void RequestFinished(HashMap<String,Object> retMap) {
				HandleGetTopRank(retMap);
			}
		}));
	}
	
	private void SwitchRankType(byte type) {
		// Pressing the half already selected sends nothing.
		if (m_rankType == type) {
			return;
		}
		m_rankType = type;
		m_friendsButton.setBackgroundResource(AJTools.GetDrawableByName(type == RANK_FRIENDS ? "aj_selectbuttonpressed_left" : "aj_selectbutton_left"));
		m_totalButton.setBackgroundResource(AJTools.GetDrawableByName(type == RANK_TOTAL ? "aj_selectbuttonpressed_right" : "aj_selectbutton_right"));
		m_friendsButton.setTextColor(type == RANK_FRIENDS ? 0xffffffff : 0xff0e0e0e);
		m_totalButton.setTextColor(type == RANK_TOTAL ? 0xffffffff : 0xff0e0e0e);
		// The old place is cleared and the pending requests of the old type cancelled before
		// DoRequests asks for the new type, or again for the rank lists if they never arrived.
		SetMyRank(0);
		ClearAllRequests();
		DoRequests();
	}
	
	private void HandleGetRankCfg(HashMap<String, Object> retMap) {
		TIgamePlusGetRankCfgRes stGetRankCfgRes = new TIgamePlusGetRankCfgRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetRankCfgRes);
		if (ret != 0) {
			RequestFailed(ret);
			return;
		}
		ResponseArrived();
		m_rankCfgs = new TIgamePlusRankCfg[stGetRankCfgRes.iRankNum];
		// The list whose id equals the default is selected; if none matches, the first one, index
		// 0, is used.
		int selected = 0;
		for (int i = 0; i < m_rankCfgs.length; i++) {
			m_rankCfgs[i] = stGetRankCfgRes.astRankArray[i];
			if (m_rankCfgs[i].dwRankId == stGetRankCfgRes.iDefalut) {
				selected = i;
			}
		}
		// With no rank lists an empty row is shown and no ranking is requested.
		if (m_rankCfgs.length == 0) {
			ClearResources();
			AJEmptyContentResource res = new AJEmptyContentResource();
			res.m_emptyDesc = "暂无排名";
			AddResouce(res);
			Reload();
			return;
		}
		// With a single list there is nothing to choose, so no bar is added and m_choiceButtons
		// stays null.
		if (m_rankCfgs.length > 1) {
			AddRankChoiceBar();
		}
		// SelectRank must come first, because RequestRanks sends m_rankID.
		SelectRank(selected);
		RequestRanks();
	}
	
	// one choice button per rank list, between the scroll arrows
	private void AddRankChoiceBar() {
		LinearLayout bar = new LinearLayout(this);
		bar.setId(RANK_BAR_ID);
		bar.setBackgroundResource(AJTools.GetDrawableByName("aj_section_bar_bg"));
		bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
		final HorizontalScrollView scrollView = new HorizontalScrollView(this);
		scrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout buttons = new LinearLayout(this);
		scrollView.addView(buttons);
		
		ImageView leftArrow = new ImageView(this);
		leftArrow.setImageResource(AJTools.GetDrawableByName("aj_rank_scoll_tabbar_left_arrow"));
		leftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scrollView.fullScroll(View.FOCUS_LEFT);
			}
		});
		ImageView rightArrow = new ImageView(this);
		rightArrow.setImageResource(AJTools.GetDrawableByName("aj_rank_scoll_tabbar_right_arrow"));
		rightArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
		
		m_choiceButtons = new TextView[m_rankCfgs.length];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < m_rankCfgs.length; i++) {
			View choice = inflater.inflate(AJTools.GetLayoutByName("aj_rank_choice_button"), buttons, false);
			// The clickable text is found inside the inflated layout, while the whole layout is
			// what goes into the row.
			m_choiceButtons[i] = (TextView)choice.findViewById(AJTools.GetIDByName("aj_rank_choice_bg"));
			m_choiceButtons[i].setText(m_rankCfgs[i].szRankName);
			final int index = i;
			m_choiceButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clicking the list already shown sends nothing; otherwise the pending
					// requests are cancelled and the rankings of the new list fetched.
					if (m_rankCfgs[index].dwRankId != m_rankID) {
						SelectRank(index);
						ClearAllRequests();
						RequestRanks();
					}
				}
			});
			buttons.addView(choice);
		}
		bar.addView(leftArrow);
		// Width 0 with weight 1 gives the scroll view all the room the two arrows leave.
		bar.addView(scrollView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(rightArrow);
		AddSectionBar(bar);
	}
	
	private void SelectRank(int index) {
		m_rankID = m_rankCfgs[index].dwRankId;
		// Clears the previous list's place and marks only the chosen button as selected.
		SetMyRank(0);
		if (m_choiceButtons != null) {
			for (int i = 0; i < m_choiceButtons.length; i++) {
				m_choiceButtons[i].setBackgroundResource(AJTools.GetDrawableByName(i == index ? "aj_choice" : "aj_choice_bg"));
			}
		}
	}
	
	private void HandleGetFriendsRank(HashMap<String, Object> retMap) {
		TIgamePlusGetFriendRankRes stGetFriendRankRes = new TIgamePlusGetFriendRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetFriendRankRes);
		if (ret != 0) {
			RequestFailed(ret);
			return;
		}
		ResponseArrived();
		// The friends ranking replaces all rows; myOrder stays 0 if the user is not among them.
		ClearResources();
		long myUin = AppleJuice.GetInstance().m_Uin;
		int myOrder = 0;
		for (int i = 0; i < stGetFriendRankRes.iRetFrdCnt; i++) {
			TIgamePlusRankInfo info = stGetFriendRankRes.astTRankInfo[i];
			// the user's own row is the only one without a profile to open
			AddResouce(NewRankResource(info, info.dwUin != myUin));
			if (info.dwUin == myUin) {
				myOrder = info.iOrder;
			}
		}
		// An invite row always ends the friends ranking, even when no friend is ranked.
		AJInviteFriendResource inviteRes = new AJInviteFriendResource();
		inviteRes.m_inviteDesc = "邀请更多好友";
		AddResouce(inviteRes);
		SetMyRank(myOrder);
		// Called after the rows exist, so HandleFriendListUpdated can find the rows that still
		// show a uin.
		AJUserFriendList.GetInstance().BatchUpdateUsers();
		Reload();
	}
	
	private void HandleGetTotalRank(HashMap<String, Object> retMap) {
		TIgamePlusGetTotalRankRes stGetTotalRankRes = new TIgamePlusGetTotalRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTotalRankRes);
		if (ret != 0) {
			RequestFailed(ret);
			return;
		}
		ResponseArrived();
		// Whichever of the two answers comes second decides about the footer: if the rows shown
		// already reach the total, e.g. 20 rows of a total of 20, the footer added by
		// HandleGetTopRank is removed here.
		m_totalNum = stGetTotalRankRes.iTotal;
		SetMyRank(stGetTotalRankRes.iOrder);
		if (m_loadMoreRes != null && m_numTopRanks >= m_totalNum) {
			m_resouces.remove(m_loadMoreRes);
			m_loadMoreRes = null;
			Reload(false);
		}
	}
	
	private void HandleGetTopRank(HashMap<String, Object> retMap) {
		TIgamePlusGetTopTotalRankRes stGetTopRankRes = new TIgamePlusGetTopTotalRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTopRankRes);
		// Read before m_numTopRanks changes: only the first page replaces all rows, later pages
		// are appended after the footer is taken out.
		boolean firstPage = m_numTopRanks == 0;
		if (ret != 0) {
			// a page that failed can be asked for again from the same footer
			if (m_loadMoreRes != null) {
				m_loadMoreRes.m_isLoading = false;
				Reload(false);
			}
			RequestFailed(ret);
			return;
		}
		ResponseArrived();
		if (firstPage) {
			ClearResources();
		} else if (m_loadMoreRes != null) {
			m_resouces.remove(m_loadMoreRes);
		}
		// The footer is rebuilt below the new rows only if another page may follow.
		m_loadMoreRes = null;
		for (int i = 0; i < stGetTopRankRes.iRetNum; i++) {
			AddResouce(NewRankResource(stGetTopRankRes.astRankValueArray[i], false));
		}
		m_numTopRanks += stGetTopRankRes.iRetNum;
		
		// Example with a total of 23: pages of 10, 10 and 3 give 10 and 20 rows with a footer,
		// then 23 without one; while the total is unknown, every full page gets a footer.
		if (m_numTopRanks == 0) {
			AJEmptyContentResource res = new AJEmptyContentResource();
			res.m_emptyDesc = "暂无排名";
			AddResouce(res);
		} else if (stGetTopRankRes.iRetNum >= PAGE_NUM && (m_totalNum <= 0 || m_numTopRanks < m_totalNum)) {
			// a full page may have more behind it, up to the total once it is known
			m_loadMoreRes = new AJLoadMoreResource();
			m_loadMoreRes.m_staticDesc = "查看更多";
			m_loadMoreRes.m_loadingDesc = "正在加载...";
			AddResouce(m_loadMoreRes);
		}
		AJUserFriendList.GetInstance().BatchUpdateUsers();
		Reload(firstPage);
	}
	
	/**
	 * showDetail is false for rows of the whole ranking and for the user's own row, which then
	 * open nothing when clicked.
	 */
	private AJRankResource NewRankResource(TIgamePlusRankInfo info, boolean showDetail) {
		AJRankResource res = new AJRankResource();
		// The uin doubles as the resource id, which OnCellClick and HandleFriendListUpdated read
		// back.
		res.m_resourceID = info.dwUin;
		res.m_score = info.iValue;
		res.m_order = info.iOrder;
		res.m_showDetail = showDetail;
		if (info.dwUin == AppleJuice.GetInstance().m_Uin) {
			// m_userName is set by AJHomePage only; without it the row shows the uin like others'
			res.m_userName = AppleJuice.GetInstance().m_userName != null ? AppleJuice.GetInstance().m_userName : Long.toString(info.dwUin);
			res.m_headImgURL = AppleJuice.GetInstance().m_userHeadURL;
		} else {
			AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(info.dwUin);
			if (friendRes != null) {
				res.m_userName = friendRes.m_userName;
				res.m_headImgURL = friendRes.m_headImgURL;
			} else {
				// filled in by HandleFriendListUpdated once the user's info has been fetched
				res.m_userName = Long.toString(info.dwUin);
				res.m_headImgURL = null;
			}
		}
		return res;
	}
	
	public void HandleFriendListUpdated(AJNotification notification) {
		boolean hasUpdate = false;
		int numRes = m_resouces.size();
		// Only rows of exactly AJRankResource are checked; rows still without a picture, other
		// than the user's own, are looked up again, and the list is reloaded once if any changed.
		for (int i = 0; i < numRes; i++) {
			if (m_resouces.get(i).getClass() == AJRankResource.class) {
				AJRankResource res = (AJRankResource)m_resouces.get(i);
				if (res.m_headImgURL == null && res.m_resourceID != AppleJuice.GetInstance().m_Uin) {
					AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(res.m_resourceID);
					if (friendRes != null) {
						res.m_userName = friendRes.m_userName;
						res.m_headImgURL = friendRes.m_headImgURL;
						hasUpdate = true;
					}
				}
			}
		}
		if (hasUpdate) {
			Reload(false);
		}
	}
	
	@Override
	protected void OnCellClick(AJResource obj, int position) {
		if (obj == m_loadMoreRes) {
			// m_isLoading keeps a second tap from asking for the same page twice; HandleGetTopRank
			// clears it on failure so the footer can be tapped again.
			if (!m_loadMoreRes.m_isLoading) {
				m_loadMoreRes.m_isLoading = true;
				Reload(false);
				// the footer shows the progress, so the loading screen stays hidden
				BeginRequest(1, false);
				// The single answer counted above is this page, which HandleGetTopRank
				// acknowledges.
				RequestTopRanks();
			}
		} else if (obj.getClass() == AJRankResource.class) {
			if (((AJRankResource)obj).m_showDetail) {
				Bundle bundle = new Bundle();
				bundle.putLong("uin", obj.m_resourceID);
				PushActivity(AJFriendProfileActivity.class, bundle);
			}
		} else if (obj.getClass() == AJInviteFriendResource.class) {
			Bundle bundle = new Bundle();
			// The invite screen receives the game under the key "gameId".
			bundle.putLong("gameId", m_appID);
			PushActivity(AJInvitateFriends.class, bundle);
		}
	}
}
