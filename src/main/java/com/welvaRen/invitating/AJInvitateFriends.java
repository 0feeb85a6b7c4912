/*
 * Shows a game's friend list, lets the user tick friends and sends them invitations, capped by a
 * remaining-invite count from the server. DoRequests resets state and starts two requests. One
 * fetches the remaining count. The other pages through the friend list, appending each page to
 * m_listData and uinArray until the total is reached, then adds a placeholder row and installs the
 * adapter. Ticks live in the byte array tag, indexed by list position, while selectedNum and
 * totalInvitateNum drive the counter text and limit further ticks. The invite button gathers the
 * ticked uins, and a successful reply lowers the remaining count, notifies the tip delegate if one
 * is set and clears every tick.
 */
package com.welvaRen.invitating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJInviteFriendsService;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksRes;
import com.welvaRen.network.protocol.TIgamePlusSendTipsRes;
import com.welvaRen.network.requests.AJInvitateFriendsRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageCache;
import com.welvaRen.ui.common.AJImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 邀请好友，外放接口。
 */
public class AJInvitateFriends extends AJActivity
{
	// 游戏id
	private int m_gameId;

	// 按钮
	private Button m_batchButton;
	private Button m_cancelButton;
	private Button m_invitateButton;

	// TextView
	private TextView m_invitateTextView;

	// ListView
	private ListView m_listView;
	/**
	 * Adapter rows, each a map with keys headIconUrl, friendName and friendUin; after loading, the
	 * last row is the blank placeholder from addExtendsData.
	 */
	private List<HashMap<String, Object>> m_listData;

	/**
	 * Set once the list has been flung or touch-scrolled; from then on getView stops starting
	 * head-icon loads and loading waits for the scroll to settle.
	 */
	private boolean initDown;
	/**
	 * Map taken from the shared image cache; getView checks it by logo URL to decide whether a
	 * cached bitmap can be shown at once.
	 */
	private HashMap<String, Bitmap> cacheHashMap;
	/**
	 * Positions whose head icon getView has already handled, so each position starts at most one
	 * load from getView.
	 */
	private ArrayList<Integer> downList;
	
	// 全部总数，已选总数
	private int totalInvitateNum = 0;
	/**
	 * Number of ticked rows; the click handlers, setAllSelected and removeAllSelected update it
	 * together with tag.
	 */
	private int selectedNum = 0;

	/**
	 * Every ViewHolder getView has bound; when a scroll comes to rest, the icons of all of them
	 * are reloaded.
	 */
	private HashSet<ViewHolder> m_imageHashSet;

	/**
	 * Set to FAILED_INVITATE on each failure path before RequestFailed is called.
	 */
	private FailedState m_failedStatge = FailedState.FAILED_INVITATE; // 失败模式
	private enum FailedState 
	{
		FAILED_GAME, FAILED_RANK, FAILED_FRIENDRANK, FAILED_NONE, FAILED_INVITATE
	}

	/**
	 * Paging cursor: startNum is the offset of the next friend page, reqNum the page size and
	 * reqfinishedNum the number of friends stored so far.
	 */
	private int startNum = 0;
	private int reqNum = 10;
	private int reqfinishedNum = 0;
	private TIGamePlusGetGameLinksRes tfriendsRes;

	// 邀请份数的返回结果。
	private TIgamePlusSendTipsRes tipRes;

	/**
	 * Friend uins in list order, so index i matches tag[i] and row i of m_listData.
	 */
	private ArrayList<Long> uinArray;
	private long[] urlArray;
	private RelativeLayout listSelector_layout;
	private AJImageCache aJImageCache;
	/**
	 * One entry per real friend row, 1 when ticked and 0 otherwise; getFriendsData creates it one
	 * slot shorter than m_listData so the placeholder row has no entry.
	 */
	private byte[] tag;
	/**
	 * Adapter position of the first visible row, kept by the scroll listener so setAllSelected can
	 * map visible child views to tag entries.
	 */
	private int firstItemPosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Resources are looked up by name through AJTools.reflectResouce against the class named
		// in AJGlobalInfo.game_R_className, as everywhere in this class.
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_invitatefriends"));

		SetTitle("邀请好友");
		
		// getData runs before the views and listeners are set up, so m_gameId is already filled in
		// when the friend list is requested.
		getData();

		// UI赋值
		findViewById();

		// 监听赋值
		setListener();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void DoRequests() {
		// 先重置数据
		resetData();
		// Announces the two requests below; each handler answers with ResponseArrived or
		// RequestFailed.
		BeginRequest(2);

		// 第一步获得可邀请的份数。
		DoRequestsForTips();

		// 获得好友列表。
		RequestsForFreinds();

	}

	/**
	 * 请求邀请可邀请份数逻辑处理。
	 */
	private void DoRequestsForTips() {

		AJInvitateFriendsRequest.DoRequestsForTips(new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleRequestsForTips(retMap);
			}
		});
	}

	/**
	 * 在数据显示界面，请求好友列表。
	 */ 
	private void RequestsForFreinds() {
		// Asks for reqNum friends starting at startNum; HandleRequestsForFriends calls this again
		// for each following page.
		AJInvitateFriendsRequest.DoRequestsForFriends(AppleJuice.GetInstance().m_Uin, startNum, reqNum, m_gameId, 0, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleRequestsForFriends(retMap);
			}
		});
	}

	/**
	 * Sends the invite for the given uins with selectedNum as the count; the reply is handled by
	 * HandleInvitateAction.
	 */
	private void InvitateAction(long[] userAarry) {
		BeginRequest(1);
		AJInvitateFriendsRequest.DoRequestsForInvitateFriends(selectedNum, 0, userAarry, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleInvitateAction(retMap);
			}
		});
	}

	/**
	 * 分享可分享数量逻辑处理。
	 * 目前我们只需要知道可以邀请的份数。
	 * @param retMap
	 */
	private void HandleRequestsForTips(HashMap<String, Object> retMap){
		tipRes = new TIgamePlusSendTipsRes();
		// A nonzero result marks the request failed and leaves totalInvitateNum and the text
		// unchanged.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tipRes);
		if (ret != 0) {
			m_failedStatge = FailedState.FAILED_INVITATE;
			RequestFailed(ret);
			return;
		}
		ResponseArrived();

		// 修改份数信息。
		// 根据份数信息修改提示。
		totalInvitateNum = tipRes.iTipsRemnant;// 剩余可分享次数。
		// The selected count is shown as 0 here, since a fresh list starts with no ticks.
		setInvitateText(m_invitateTextView, totalInvitateNum, 0);
		return;
	}

	@SuppressWarnings("unchecked")
	private void HandleRequestsForFriends(HashMap<String, Object> retMap) {

		tfriendsRes = new TIGamePlusGetGameLinksRes();

		int ret = AJNetworkUtils.ProccessRetMap(retMap, tfriendsRes);

		// Besides 0, the result 10092645 is also let through and the page is processed.
		if (ret != 0 && ret != 10092645) {
			m_failedStatge = FailedState.FAILED_INVITATE;
			RequestFailed(ret);
			return;
		}


		// Paging rule: while the friends received so far plus this page are fewer than iTotal,
		// store the page and ask for the next one from the advanced startNum. Example: iTotal 25,
		// pages of 10, so pages one and two (10 and 20) continue and the third page (25) ends the
		// loop. An empty page also ends the loop.
		if (tfriendsRes.iCurReturnNum > 0 && reqfinishedNum + tfriendsRes.iCurReturnNum < tfriendsRes.iTotal) {
			reqfinishedNum += tfriendsRes.iCurReturnNum;
			startNum += tfriendsRes.iCurReturnNum;

			for (int i = 0; i < tfriendsRes.iCurReturnNum; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("headIconUrl", tfriendsRes.astUserArray[i].szLogourl);
				map.put("friendName", tfriendsRes.astUserArray[i].szName);
				map.put("friendUin", tfriendsRes.astUserArray[i].dwUin);

				uinArray.add(tfriendsRes.astUserArray[i].dwUin);			

				m_listData.add(map);
			}

			//继续请求。
			BeginRequest(1);
			RequestsForFreinds();

		} else {
			// Final page: its friends are stored the same way, then the placeholder is appended
			// and the adapter is built, so tag is sized from the complete list.
			for (int i = 0; i < tfriendsRes.iCurReturnNum; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("headIconUrl", tfriendsRes.astUserArray[i].szLogourl);
				map.put("friendName", tfriendsRes.astUserArray[i].szName);
				map.put("friendUin", tfriendsRes.astUserArray[i].dwUin);

				uinArray.add(tfriendsRes.astUserArray[i].dwUin);			

				m_listData.add(map);
			}

			addExtendsData();
			ResponseArrived(false);

			//设置listView的adapter。
			getFriendsData(m_listData);
		}


	}
	/**
	 * Appends a blank row with uin -1; getView keeps this last row invisible and not clickable.
	 */
	private void addExtendsData(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("headIconUrl", "");
		map.put("friendName", "");
		map.put("friendUin", -1);
		m_listData.add(map);
	}
	/**
	 * Clears counters, the paging cursor, the friend lists and the adapter reference, so a
	 * repeated DoRequests starts again at offset 0 instead of appending to the old rows.
	 */
	private void resetData(){
		totalInvitateNum = 0;
		selectedNum = 0;

		startNum = 0;
		reqfinishedNum = 0;
		if(m_listData!=null)
			m_listData.clear();
		if(uinArray!=null)
			uinArray.clear();
		if(myListAdapter!=null)
			myListAdapter = null;
	}
	private void HandleInvitateAction(HashMap<String, Object> retMap) {
		tipRes = new TIgamePlusSendTipsRes();

		int ret = AJNetworkUtils.ProccessRetMap(retMap, tipRes);
		if (ret != 0) {
			m_failedStatge = FailedState.FAILED_INVITATE;
			RequestFailed(ret);
			return;
		}

		ResponseArrived();

		AJTools.makeText(this, "发出邀请成功", Toast.LENGTH_SHORT).show();

		// Subtracts the friends just invited, for example 5 remaining with 2 ticked leaves 3;
		// removeAllSelected below then redraws the text with the new count.
		totalInvitateNum = totalInvitateNum - selectedNum;
		if(AJInviteFriendsService.GetTipDelegate()!=null)
		{
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put("invitedNum", selectedNum);
			AJInviteFriendsService.GetTipDelegate().InviteServiceSuccess(info);
		}
		removeAllSelected();
	}
	private MyListAdapter myListAdapter;
	/**
	 * Creates tag and the adapter from the finished list. For 3 friends plus the placeholder, size
	 * 4 gives a tag of length 3. An empty list only shows a toast, so tag stays null and the
	 * invite and select-all actions report that nothing is available.
	 */
	private void getFriendsData(List<HashMap<String, Object>> list) {

		if (list == null || list.size() == 0) {
			AJTools.makeText(this, "暂无可邀请的好友", Toast.LENGTH_SHORT).show();
			return;
		}
		tag = new byte[list.size() - 1];

		myListAdapter = new MyListAdapter(this, m_listData);
		m_listView.setAdapter(myListAdapter);
	}

	/**
	 * Looks up the views and creates the lists, set and cache references; onCreate runs it before
	 * setListener, which relies on the buttons found here.
	 */
	private void findViewById() {

		// 按钮相关
		m_batchButton = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_batchButton"));
		m_cancelButton = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_cancelButton"));

		// 文字相关
		m_invitateTextView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
				"aj_invitateFriends_invitateTextView"));
		listSelector_layout = (RelativeLayout) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_selectLayout"));
		listSelector_layout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_toppest"));

		setInvitateText(m_invitateTextView, totalInvitateNum, selectedNum);
		m_invitateButton = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_invitateButton"));


		m_imageHashSet = new HashSet<ViewHolder>();
		// 列表相关
		m_listView = (ListView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_list"));
		m_listData = new ArrayList<HashMap<String, Object>>();

		uinArray = new ArrayList<Long>();

		aJImageCache = AJImageCache.GetInstance();
		cacheHashMap = aJImageCache.getHashMap();
		
		downList = new ArrayList<Integer>();

	}

	/**
	 * 给面板赋值文字信息。
	 * @param textView
	 * @param totalNum 总份数
	 * @param selectedNum 选择的份数。
	 */
	private void setInvitateText(TextView textView, int totalNum, int selectedNum) {
		// A null view or a negative count leaves the text as it was.
		if (textView == null || totalNum < 0 || selectedNum < 0) {
			return;
		}
		String m_tempShowText = "今日您还可以邀请" + totalNum + "次/当前已经选择了" + selectedNum + "位好友";
		textView.setText(m_tempShowText);
	}

	/**
	 * 解析传过来的参数数据。
	 */
	private void getData() {
		Bundle b = getIntent().getExtras();

		if (b != null) {
			// The game id comes from the long extra gameId, falling back to appID when that one is
			// missing or 0, and is narrowed to int.
			m_gameId = (int) b.getLong("gameId");
			if(m_gameId == 0)
			{
				m_gameId = (int) b.getLong("appID");
			}
		}	
	}

	/**
	 * Returns early on a null or empty set, otherwise starts an icon load for each holder in
	 * m_imageHashSet.
	 */
	private void getImage(HashSet<ViewHolder> hashSet) {
		if (hashSet == null) {
			return;
		}
		if (hashSet.size() == 0)
			return;

		Iterator<ViewHolder> i = m_imageHashSet.iterator();
		while (i.hasNext()) {
			ViewHolder _viewHolder = i.next();
			_viewHolder.m_headIcon.LoadPersonWithURL(_viewHolder.logoUrl, AJURLService.UpdateStrategy.TIME_INTERVAL, _viewHolder.uin);
		}
	}
	/**
	 * Starts a load only for a position not yet recorded in downList.
	 */
	private void getImage(ViewHolder viewHolder, int currentPostion){
		if(!downList.contains(currentPostion)){
			viewHolder.m_headIcon.LoadPersonWithURL(viewHolder.logoUrl, AJURLService.UpdateStrategy.TIME_INTERVAL, viewHolder.uin);
			
		}
	}

	/**
	 * Walks tag and keeps the uinArray entries at ticked indices, for example tag {1,0,1} with
	 * uins {11,22,33} gives {11,33}. Returns null while tag is null, which happens when no adapter
	 * was built.
	 */
	private long[] getInvitateFriendsUinArray(ArrayList<Long> userUinArray,byte[] tag) {
		if (userUinArray == null || tag == null) {
			return null;
		}
		long[] _userUinArray = null;
		ArrayList<Long> tempList = new ArrayList<Long>();
		for(int i = 0;i<tag.length;i++){
			if (tag[i] == 1) {
				tempList.add(userUinArray.get(i));
			}
		}
		_userUinArray = new long[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			_userUinArray[i] = tempList.get(i);
		}
		return _userUinArray;

	}

	/**
	 * 监听事件封装
	 */
	private void setListener() {

		// If any button is missing, no listener is installed at all, the scroll listener included.
		if (m_batchButton == null || m_cancelButton == null || m_invitateButton == null) {
			return;
		}

		// 邀请点击事件
		m_invitateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null or empty result shows a toast instead of sending a request.
				urlArray = getInvitateFriendsUinArray(uinArray,tag);
				if (urlArray == null || urlArray.length == 0) {
					AJTools.makeText(AJInvitateFriends.this, "对不起,您尚未选择任何要邀请的好友", Toast.LENGTH_SHORT).show();
				} else {
					InvitateAction(urlArray);
				}

			}
		});

		// 全选点击事件
		m_batchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllSelected();
			}
		});

		// 取消全选点击事件
		m_cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeAllSelected();
			}
		});

		// 监听滚动事件
		m_listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItemPosition = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 界面滚动完成后，主动请求下载listitem内容中的头像
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Once scrolling stops, every bound holder reloads its icon, which covers the
					// rows getView skipped while initDown was set.
					getImage(m_imageHashSet);
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING){
					initDown = true;
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					initDown = true;
				}
			}

		});

		m_listView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
			}
		});

	}

	/**
	 * Row views plus the logo URL and uin of the friend the row currently shows; kept as the row
	 * view's tag so recycled rows reuse it.
	 */
	static class ViewHolder {
		AJImageView m_headIcon;
		ImageView m_checkBoxImage;
		TextView m_friendName;
		String logoUrl;
		long uin;
	}

	/**
	 * Adapter over m_listData that shares the activity's tag, selectedNum and totalInvitateNum, so
	 * row clicks change the activity's counters directly.
	 */
	class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<HashMap<String, Object>> item;
		private Context context;
		public MyListAdapter(Context _context,List<HashMap<String, Object>>  _item) {
			this.context = _context;
			this.item = _item;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				mInflater = LayoutInflater.from(this.context);
				convertView = mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_invitatefriendslist_item"),
						null);
				holder = new ViewHolder();

				holder.m_friendName = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_invitatefriendsList_friendsNameTextView"));
				holder.m_checkBoxImage = (ImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_invitatefriendsList_checkIcon"));
				holder.m_headIcon = (AJImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_invitatefriendsList_headIcon"));

				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row size-2 is the last real friend and gets the bottom background; every other row
			// gets the middle one.
			if (position == 0 && (position != item.size()-2)) {
				convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_middle_selector"));
			} else if(position == item.size()-2){
				convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_bottom_selector"));
			}else{
				convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_middle_selector"));
			}
			// The last row is the placeholder, so it is hidden and never indexes tag.
			if(position == item.size()-1)
			{
				convertView.setClickable(false);
				convertView.setVisibility(View.INVISIBLE);
			}
			else
			{
				convertView.setClickable(true);
				convertView.setVisibility(View.VISIBLE);
				// 如果是选中，则显示选中标记
				if (tag[position] == 0) {
					holder.m_checkBoxImage.setVisibility(View.INVISIBLE);
					holder.m_friendName.setTextColor(Color.BLACK);
				} else if(tag[position] == 1) {
					holder.m_checkBoxImage.setVisibility(View.VISIBLE);
					holder.m_friendName.setTextColor(Color.rgb(0, 76, 146));
				}

				// 如果名字为空，设置名字为uin id
				if (item.get(position).get("friendName").toString().equals("")) {
					holder.m_friendName.setText(item.get(position).get("friendUin").toString());
				} else {
					holder.m_friendName.setText(item.get(position).get("friendName").toString());
				}

				holder.logoUrl = (String) item.get(position).get("headIconUrl");
				holder.uin = (Long) item.get(position).get("friendUin");

				final ViewHolder holder1 = holder;
				// The row and its check icon share one toggle: ticking needs selectedNum below
				// totalInvitateNum, unticking is always allowed, and both refresh the counter
				// text.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断选中标记
						if (tag[position] == 0) {
							// 判断是否可选择。
							if (!juageCanAdd(selectedNum,totalInvitateNum)) {
								AJTools.makeText(AJInvitateFriends.this, "您已不能邀请更多好友", Toast.LENGTH_SHORT).show();
								return;
							}// 可以选中。

							tag[position] = 1;
							selectedNum = selectedNum+1;
							holder1.m_checkBoxImage.setVisibility(View.VISIBLE);

						} else {
							tag[position] = 0;
							selectedNum = selectedNum-1;
							holder1.m_checkBoxImage.setVisibility(View.INVISIBLE);
						}
						setInvitateText(m_invitateTextView, totalInvitateNum, selectedNum);

					}
				});

				holder.m_checkBoxImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (tag[position] == 0) {
							// 判断是否可选择。
							if (!juageCanAdd(selectedNum,totalInvitateNum)) {
								AJTools.makeText(AJInvitateFriends.this, "您已不能邀请更多好友", Toast.LENGTH_SHORT).show();
								return;
							}// 可以选中。

							tag[position] = 1;
							selectedNum = selectedNum+1;
							holder1.m_checkBoxImage.setVisibility(View.VISIBLE);

						} else {
							tag[position] = 0;
							selectedNum = selectedNum-1;
							holder1.m_checkBoxImage.setVisibility(View.INVISIBLE);
						}
						setInvitateText(m_invitateTextView, totalInvitateNum, selectedNum);
					}
				});

				// Recorded so the scroll-idle handler can reload this holder's icon.
				m_imageHashSet.add(holder);
				
				// The first time a position is bound its icon load starts, unless the user has
				// already scrolled; either way the position is recorded.
				if(!downList.contains(position)){
					if(initDown == false){
						getImage(holder,position);
					}
					downList.add(position);
				}
				// A cached bitmap is shown only when the image view has no background yet; without
				// a cache entry the image is cleared so a recycled row does not keep an old face.
				if(cacheHashMap.containsKey(holder.logoUrl)){
					Bitmap bt = aJImageCache.LoadImage(holder.logoUrl);
					if(holder.m_headIcon.getImage().getBackground() == null){
						holder.m_headIcon.ShowBitmap(bt);
					}
				}else {
					holder.m_headIcon.getImage().setImageBitmap(null);
				}

			}
			return convertView;
		}
	}

	/**
	 * Ticks as many friends as the remaining count allows, after two toasts that cover no invites
	 * left and no list built.
	 */
	public void setAllSelected(){
		if(totalInvitateNum == 0)
		{
			AJTools.makeText(AJInvitateFriends.this, "您已不能邀请更多好友", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(tag == null){
			AJTools.makeText(AJInvitateFriends.this, "暂时没有好友邀请", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Compares the tag length with the list's row count minus the placeholder; both branches
		// below apply the same ticking rules.
		if(tag.length == m_listView.getCount()-1)//显示了全部列表。
		{
			// Enough invites remain for everyone, so every entry is ticked and selectedNum becomes
			// the tag length.
			if(totalInvitateNum >= tag.length)//还可以邀请好友
			{
				for (int index = 0; index < m_listView.getChildCount(); index++) {
					View view = m_listView.getChildAt(index);
					final ImageView checkBoxImage = (ImageView) view.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_invitatefriendsList_checkIcon"));
					checkBoxImage.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<tag.length;i++){
					tag[i] = 1;			
				}
				selectedNum = tag.length;
			}else{//部份邀请
				// Otherwise the current ticks are counted and the first unticked entries are
				// ticked until the total reaches totalInvitateNum. For example, with 10 friends, 4
				// remaining and only entry 2 ticked, entries 0, 1 and 3 are added.
				int tempCount = 0;
				for(int i=0;i<tag.length;i++){
					if(tag[i] == 1)
						tempCount++;
				}
				int count = 0,addCount = 0;
				while(addCount < totalInvitateNum - tempCount){
					if(tag[count] != 1){
						tag[count] = 1;
						addCount++;
					}
					count++;
				}

				// Redraws the check icons of the visible children, mapping child index to tag
				// index through firstItemPosition.
				for (int index = 0; index < m_listView.getChildCount()-1; index ++) {
					View view = m_listView.getChildAt(index);
					final ImageView checkBoxImage = (ImageView) view.findViewById(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "id",
							"aj_invitatefriendsList_checkIcon"));

					if(tag[firstItemPosition+index] == 1)
					checkBoxImage.setVisibility(View.VISIBLE);
					else
					checkBoxImage.setVisibility(View.INVISIBLE);	
				}
				selectedNum = totalInvitateNum;
			}

		}
		else //显示了部份列表
		{
			// Same rules as above, with the check icons updated by walking child views up to the
			// tag length.
			if(totalInvitateNum >= tag.length)//还可以邀请好友
			{
				for (int index = 0; index < tag.length; index ++) {
					View view = m_listView.getChildAt(index);
					final ImageView checkBoxImage = (ImageView) view.findViewById(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "id",
							"aj_invitatefriendsList_checkIcon"));
					checkBoxImage.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<tag.length;i++){
					tag[i] = 1;			
				}
				selectedNum = tag.length;
			}else{//部份邀请
				int tempCount = 0;
				for(int i=0;i<tag.length;i++){
					if(tag[i] == 1)
						tempCount++;
				}
				int count = 0,addCount = 0;
				while(addCount < totalInvitateNum - tempCount){
					if(tag[count] != 1){
						tag[count] = 1;
						addCount++;
					}
					count++;
				}

				for (int index = 0; index < tag.length; index ++) {
					View view = m_listView.getChildAt(index);
					final ImageView checkBoxImage = (ImageView) view.findViewById(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "id",
							"aj_invitatefriendsList_checkIcon"));

					if(tag[firstItemPosition+index] == 1)
					checkBoxImage.setVisibility(View.VISIBLE);
					else
					checkBoxImage.setVisibility(View.INVISIBLE);
						
				}

				selectedNum = totalInvitateNum;
			}
		}
		
		setInvitateText(m_invitateTextView, totalInvitateNum, selectedNum);
	}
	
	/**
	 * Hides the check icons of the visible children except the last child, zeroes every tag entry,
	 * resets selectedNum and redraws the text; also runs after a successful invite.
	 */
	public void removeAllSelected(){

		if(m_listView!=null){
			for (int index = 0; index < m_listView.getChildCount()-1; index++) {
				View view = m_listView.getChildAt(index);
				final ImageView checkBoxImage = (ImageView) view.findViewById(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "id",
						"aj_invitatefriendsList_checkIcon"));
				checkBoxImage.setVisibility(View.INVISIBLE);
			}
		}
		
		if(tag!=null){
			for(int i=0;i<tag.length;i++){
				tag[i]=0;
			}
		}
		
		selectedNum = 0;
		
		setInvitateText(m_invitateTextView, totalInvitateNum, selectedNum);
	}
	
	/**
	 * True only while selectedNum is strictly below totalNum, for example 3 ticked out of 3
	 * refuses a fourth.
	 */
	private boolean juageCanAdd(int selectedNum,int totalNum){
		if(selectedNum < totalNum)
		{
			return true;
		}
		else
		{
			
			return false;
		}
	}
		
	}
