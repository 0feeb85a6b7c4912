/*
 * Shows the current user's message-center list and lets the user select and delete rows. The list
 * merges messages cached in SharedPreferences with batches fetched from the server. loadData fills
 * contentList from the cache string stored under the user's Uin; pulling the head requests
 * messages from netHeadId and pulling the foot requests them from netFootId, and addData prepends
 * head batches and appends foot batches. A head refresh that does not reach the server's last
 * message continues as footer requests until rquestCount is used up, and isFormHeader tells the
 * footer handler which refresh indicator to end. Placeholder rows with id -1 pad short lists to
 * the screen height and are stripped before each merge and before saving, and onDestroy writes up
 * to LOCALMAXCOUNT rows back to the cache.
 */
package com.welvaRen.newsCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetMsgBatRes;
import com.welvaRen.network.protocol.TIgamePlusUnreadNumRes;
import com.welvaRen.network.requests.AJMessageRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class AJNewsCenterList extends AJActivity {
	/**
	 * Rows shown by the list; each row is a map with keys id, readState, name, time, content,
	 * actionInfo and markState. The adapter holds this same list object, so changes appear after
	 * notifyDataSetChanged. It is public static and rebuilt in each loadData.
	 */
	public static LinkedList<HashMap<String, Object>> contentList;
	private AJNewsListView list;
	private MyListAdapter adapter;
	/**
	 * Staging list for the batch a response handler is parsing; addData copies it into contentList
	 * and then clears it, so it is reused across requests.
	 */
	private ArrayList<HashMap<String, Object>> tempContentList;
	/**
	 * Holds the row map built most recently by a response handler; each message gets a new map, so
	 * reusing the field does not make rows share a map.
	 */
	private HashMap<String, Object> map;
	/**
	 * Rows restored from the cache; the same map objects are also in contentList, which
	 * removeLocalData relies on.
	 */
	private ArrayList<HashMap<String, Object>> localList;

	private TextView titleTextView;
	private Button editBt;
	private Button finishBt;
	private Button allSelectedBt;
	private Button cancelBt;
	private Button deleteBt;
	private LinearLayout bottomEditLayout;

	/**
	 * SharedPreferences file name; inside it the cache string is stored with the user's Uin as
	 * key.
	 */
	private final String DBTAG = "AJNEWSCENTER";
	/**
	 * ITEMTAG separates rows and CONTENTTAG separates fields in the cache string; both are passed
	 * to String.split, which reads them as regular expressions, and neither contains a regex
	 * metacharacter.
	 */
	private final String ITEMTAG = "A@J";
	private final String CONTENTTAG = "A#J";
	/**
	 * Raw cache string read in loadData; null when nothing is stored for this user.
	 */
	private String netResult = null;
	/**
	 * Number of rows marked for deletion, shown on the delete button.
	 */
	private int selectedCount;
	/**
	 * Set by the first head refresh; DoRequests starts the list's loading action only once it is
	 * true.
	 */
	private boolean needRefresh;
	/**
	 * True while a footer request continues a head refresh, so the footer handler ends the head
	 * refresh indicator instead of the foot one.
	 */
	private boolean isFormHeader;
	/**
	 * Rows still wanted in the current refresh; reset to LOCALMAXCOUNT at the start of each pull
	 * and reduced by each batch size.
	 */
	private int rquestCount = 30;
	/**
	 * Cap for one refresh and for the number of rows saved to the cache.
	 */
	private final int LOCALMAXCOUNT = 30;

	// 网络ID
	private long netHeadId;
	/**
	 * Cursors for the next requests: head pulls start at netHeadId, foot pulls at netFootId. Both
	 * start from the cached ids and are 0 when the cache is empty.
	 */
	private long netFootId;

	// 本地ID
	private long localHeadId;
	/**
	 * Ids of the first and last cached rows and the time of the first one, read once in loadData;
	 * all stay 0 with no cache, which the footer handler tests through localHeadTime == 0.
	 */
	private long localFootId;
	private long localHeadTime;

	/**
	 * Id and create time of the last message of the most recent batch; a chained footer request
	 * starts from this id.
	 */
	private long netHeadEndId;
	private long netHeadEndTime;
	/**
	 * Server-reported total of unread messages, set from the unread-count request.
	 */
	private long totalLeftUnreadedCount;
	/**
	 * Count of readState-1 rows ever added from the cache or the server; nothing decreases it, so
	 * notifyLeftNewsInfo subtracts detailUnreadCount to find those no longer unread in the list.
	 */
	private long localTotalLeftUnreadedCount;
	private long detailUnreadCount;// 列表中未读消息的数量
	// 定义状态
	// 0：不可编辑状态 1：可编辑状态
	private int UIState;
	/**
	 * -1 until getMaxListCount measures how many rows fit on screen; addListExpandItem pads up to
	 * this count.
	 */
	private int ListMaxItemCount = -1;
	private RelativeLayout rootLayout;
	private RelativeLayout topLayout;
	/**
	 * Number of placeholder rows added by the last addListExpandItem call that found room.
	 */
	private int expandItemCount;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_newscenter_list"));
		// Order matters: views are looked up before loadData attaches the adapter to list,
		// setTitie reads contentList to decide on the edit button, and setListener needs the
		// buttons setTitie creates.
		findViewById();
		loadData();
		setTitie();
		// 获得列表高度
		getMaxListCount();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the unread title from the current rows and redraws the list each time the
		// screen returns to the foreground.
		notifyLeftNewsInfo();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Persists the leading rows to the cache when the activity is destroyed.
		saveNewsData();
	}

	private void loadData() {
		// The screen-size helpers run here, before getMaxListCount reads AJTools.s_screenHeight.
		AJTools.GetScreenHeight(this);
		AJTools.GetScreenWidth(this);
		// Both lists start empty; localDataAction fills them from the cached string, which may be
		// null.
		contentList = new LinkedList<HashMap<String, Object>>();
		localList = new ArrayList<HashMap<String, Object>>();
		// 首先从本地获得数据放在list中
		netResult = loadNewsData();
		localDataAction(netResult);
		// With a non-empty cache the head id and time come from the first row and the foot id from
		// the last row; cached values are strings, hence toString and parseLong.
		if (contentList.size() > 0) {
			localHeadId = Long
					.parseLong(contentList.get(0).get("id").toString());
			localHeadTime = Long.parseLong(contentList.get(0).get("time")
					.toString());
			localFootId = Long.parseLong(contentList.get(contentList.size() - 1)
					.get("id").toString());
		}
		tempContentList = new ArrayList<HashMap<String, Object>>();

		adapter = new MyListAdapter(this, contentList);
		// Network cursors start at the cached bounds: the first head pull starts at the first
		// cached id, the first foot pull at the last.
		netHeadId = localHeadId;
		netFootId = localFootId;
		list.setAdapter(adapter);
		list.setOnHeadRefreshListener(new AJNewsListView.OnRefreshHeadListener() {

			@Override
			public void onHeadRefresh() {
				// Each pull restarts the quota at LOCALMAXCOUNT before asking for rquestCount
				// messages from netHeadId with type 0.
				resetRequestData();
				if (!needRefresh) {
					needRefresh = true;
				}
				if (contentList.size() == 0) {
					list.hideFootView();
				} else {
					list.showFootView();
				}
				requestHeaderData(netHeadId, 0, 0, rquestCount, 0, "0", 0);
			}
		});
		list.setOnFootRefreshListener(new AJNewsListView.OnRefreshFootListener() {

			@Override
			public void onFootRefresh() {
				// Foot pulls clear isFormHeader so the footer handler ends the foot refresh, and
				// ask for messages from netFootId with type 1.
				resetRequestData();
				isFormHeader = false;
				requestFooterNews(netFootId, 0, rquestCount, 0, "1.0", 0);
			}
		});
	}

	@Override
	public void DoRequests() {
		// The list's loading action only starts once a head refresh has been requested.
		if (needRefresh) {
			list.loadingAction();
		}
	}

	private void resetRequestData() {
		rquestCount = LOCALMAXCOUNT;
	}

	/**
	 * 网络接口获得头部信息,获得头部消息的时候也得到获得尾部消息，因为当放弃本地数据，更新本地数据库的时候，需要去处理尾部数据
	 */
	@SuppressWarnings("unchecked")
	private void requestHeaderData(long startId, final long endMsgId,
			int type, final int count, final int msgBox,
			final String gameVer, final int state) {
		// BeginRequest gets 2 here and 1 in requestFooterNews; two requests follow here, while the
		// footer path issues one.
		BeginRequest(2, false);
		// 获取消息中心的新闻
		AJMessageRequest.RequestGetMsgBat(startId, endMsgId, type, count,
				msgBox, gameVer, state, new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetHeaderData(retMap, endMsgId, msgBox, gameVer,
								state);
					}
				});
		// 获取未读消息数量
		AJMessageRequest
				.RequestUnreadMsg(new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetUnreadNewsCount(retMap);
					}
				});

	}

	private void HandleGetUnreadNewsCount(HashMap<String, Object> retMap) {
		TIgamePlusUnreadNumRes tIgamePlusUnreadNumRes = new TIgamePlusUnreadNumRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap,
				tIgamePlusUnreadNumRes);
		if (ret != 0) {
			RequestFailed(ret);
		}
		ResponseArrived();
		totalLeftUnreadedCount = tIgamePlusUnreadNumRes.dwNum;
		notifyLeftNewsInfo();
	}

	@SuppressWarnings("unchecked")
	private void HandleGetHeaderData(HashMap<String, Object> retMap,
			final long endMsgId, final int msgBox, final String gameVer,
			final int state) {
		TIgamePlusGetMsgBatRes tIgamePlusGetMsgBatRes = new TIgamePlusGetMsgBatRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap,
				tIgamePlusGetMsgBatRes);
		if (ret == 0) {
			list.showFootView();
			ResponseArrived();
			// Each message becomes a row with markState 0 (not selected). The first message's id
			// becomes the new head cursor, and the last message's id and time are kept for
			// chaining.
			for (int i = 0; i < tIgamePlusGetMsgBatRes.astMsg.length; i++) {
				map = new HashMap<String, Object>();
				map.put("id", tIgamePlusGetMsgBatRes.astMsg[i].dwMsgId);
				map.put("readState", tIgamePlusGetMsgBatRes.astMsg[i].dwState);
				map.put("name", tIgamePlusGetMsgBatRes.astMsg[i].szSubject);
				map.put("time", tIgamePlusGetMsgBatRes.astMsg[i].dwCreateTime);
				map.put("content", tIgamePlusGetMsgBatRes.astMsg[i].szBody);
				map.put("actionInfo",
						tIgamePlusGetMsgBatRes.astMsg[i].szActionInfo);
				map.put("markState", 0);
				// State 1 messages raise the fetched-unread count used by notifyLeftNewsInfo.
				if (tIgamePlusGetMsgBatRes.astMsg[i].dwState == 1) {
					localTotalLeftUnreadedCount++;
				}
				if (i == 0) {
					netHeadId = tIgamePlusGetMsgBatRes.astMsg[i].dwMsgId;
				}
				if (i == tIgamePlusGetMsgBatRes.astMsg.length - 1) {
					netHeadEndId = tIgamePlusGetMsgBatRes.astMsg[i].dwMsgId;
					netHeadEndTime = tIgamePlusGetMsgBatRes.astMsg[i].dwCreateTime;
				}
				tempContentList.add(map);
			}
			// Type 0 puts the batch in front of the existing rows, keeping the batch's own order.
			addData(contentList, tempContentList, 0);

			// dwLastMsg == 1 ends the chain here; an empty batch with that flag shows the
			// no-new-messages toast.
			if (tIgamePlusGetMsgBatRes.dwLastMsg == 1) {
				if (tIgamePlusGetMsgBatRes.astMsg.length == 0) {
					AJTools.makeText(this, "您暂时没有最新的消息", 0).show();
				}
				// With a local cache, the footer cursor stays at the oldest cached id; without one,
				// an unset cursor starts at the end of this batch.
				if (localFootId != 0) {
					netFootId = localFootId;
				} else if (netFootId == 0) {
					netFootId = netHeadEndId;
				}
				addListExpandItem();
				notifyLeftNewsInfo();
				adapter.notifyDataSetChanged();
				list.onHeadRefreshComplete();
			} else {
				// Otherwise the batch counts against the quota: with rquestCount 30 and 12
				// messages returned, 18 remain, so a footer request for 18 starts at this batch's
				// last id with isFormHeader set, and the footer handler ends the head refresh.
				rquestCount -= tIgamePlusGetMsgBatRes.astMsg.length;
				if (rquestCount > 0) {
					isFormHeader = true;
					requestFooterNews(netHeadEndId, endMsgId, rquestCount,
							msgBox, gameVer, state);
					// Without a cache the foot cursor follows this batch's last id.
					if (localFootId == 0) {
						netFootId = netHeadEndId;
					}
				} else {
					// Quota used up: if the batch reaches the newest cached time, the foot cursor
					// moves to the batch's last id; the head refresh is ended either way.
					if (netHeadEndTime >= localHeadTime) {
						netFootId = netHeadEndId;
						list.onHeadRefreshComplete();
					}
					notifyLeftNewsInfo();
					addListExpandItem();
					adapter.notifyDataSetChanged();
					list.onHeadRefreshComplete();
				}
			}
		} else {
			// On failure no rows are added and the head refresh indicator is ended.
			RequestFailed(ret);
			adapter.notifyDataSetChanged();
			list.onHeadRefreshComplete();
		}
	}

	/**
	 * 请求尾部消息
	 */
	@SuppressWarnings("unchecked")
	private void requestFooterNews(final long startMsgId, final long endMsgId,
			int count, final int msgBox, final String gameVer, final int state) {
		// Type is fixed to 1; the callback passes the ids and settings through, so a chained
		// request reuses endMsgId, msgBox, gameVer and state.
		BeginRequest(1, false);
		AJMessageRequest.RequestGetMsgBat(startMsgId, endMsgId, 1, count,
				msgBox, gameVer, state, new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetFooterData(retMap, startMsgId, endMsgId, 1,
								msgBox, gameVer, state);
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void HandleGetFooterData(HashMap<String, Object> retMap,
			final long startMsgId, final long endMsgId, final int type,
			final int msgBox, final String gameVer, final int state) {
		TIgamePlusGetMsgBatRes tIgamePlusGetMsgBatRes = new TIgamePlusGetMsgBatRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap,
				tIgamePlusGetMsgBatRes);
		if (ret == 0) {
			ResponseArrived();
			// Rows are built as in HandleGetHeaderData, but only the last message is tracked; its
			// id becomes the start of any chained request.
			for (int i = 0; i < tIgamePlusGetMsgBatRes.astMsg.length; i++) {
				map = new HashMap<String, Object>();
				map.put("id", tIgamePlusGetMsgBatRes.astMsg[i].dwMsgId);
				map.put("readState", tIgamePlusGetMsgBatRes.astMsg[i].dwState);
				map.put("name", tIgamePlusGetMsgBatRes.astMsg[i].szSubject);
				map.put("time", tIgamePlusGetMsgBatRes.astMsg[i].dwCreateTime);
				map.put("content", tIgamePlusGetMsgBatRes.astMsg[i].szBody);
				map.put("actionInfo",
						tIgamePlusGetMsgBatRes.astMsg[i].szActionInfo);
				map.put("markState", 0);
				if (tIgamePlusGetMsgBatRes.astMsg[i].dwState == 1) {
					localTotalLeftUnreadedCount++;
				}
				if (i == tIgamePlusGetMsgBatRes.astMsg.length - 1) {
					netHeadEndId = tIgamePlusGetMsgBatRes.astMsg[i].dwMsgId;
					netHeadEndTime = tIgamePlusGetMsgBatRes.astMsg[i].dwCreateTime;
				}
				tempContentList.add(map);

			}
			// Type 1 appends the batch after the existing rows.
			addData(contentList, tempContentList, 1);
			if (tIgamePlusGetMsgBatRes.dwLastMsg == 1) {
				// When the server reports the last message, this chooses which refresh to end:
				// without a cache, the head refresh if this request continued one; with a cache,
				// the head refresh when the batch's last time is at or after the newest cached
				// time. Otherwise the foot refresh ends, with the no-more-messages toast for an
				// empty batch.
				if (localHeadTime == 0 ? isFormHeader : netHeadEndTime >= localHeadTime) {
					if (tIgamePlusGetMsgBatRes.astMsg.length == 0) {
						AJTools.makeText(this, "您暂时没有最新的消息", 0).show();
					}
					// The footer cursor goes back to the oldest cached id because the fetched
					// range joined the cache. Without a cache it follows the end of the batch.
					netFootId = localFootId != 0 ? localFootId : netHeadEndId;
					notifyLeftNewsInfo();
					addListExpandItem();
					adapter.notifyDataSetChanged();
					list.onHeadRefreshComplete();
				} else {
					if (tIgamePlusGetMsgBatRes.astMsg.length == 0) {
						AJTools.makeText(this, "您暂时没有更多的消息", 0).show();
					}
					netFootId = netHeadEndId;
					notifyLeftNewsInfo();
					addListExpandItem();
					adapter.notifyDataSetChanged();
					list.onFootRefreshComplete();
				}
			} else {
				// Not the last batch: the quota shrinks, e.g. 18 wanted and 10 returned leaves 8
				// for the next chained request from netHeadEndId.
				rquestCount -= tIgamePlusGetMsgBatRes.astMsg.length;
				if (rquestCount > 0) {
					requestFooterNews(netHeadEndId, endMsgId, rquestCount,
							msgBox, gameVer, state);
					netFootId = netHeadEndId;
				} else {
					// The fetched range ends after the newest cached item, so the cached rows are
					// dropped from the list. Without a cache, the refresh that started the chain ends.
					if (localHeadTime == 0 ? isFormHeader : netHeadEndTime > localHeadTime) {
						removeLocalData();
						netFootId = netHeadEndId;
						notifyLeftNewsInfo();
						addListExpandItem();
						adapter.notifyDataSetChanged();
						list.onHeadRefreshComplete();
					} else {
						netFootId = netHeadEndId;
						notifyLeftNewsInfo();
						addListExpandItem();
						adapter.notifyDataSetChanged();
						list.onFootRefreshComplete();
					}
				}
			}
		} else {
			// On failure the placeholders are added back and whichever refresh started the chain
			// is ended; clearing isFormHeader keeps the next foot pull from being taken as a head
			// refresh.
			addListExpandItem();
			adapter.notifyDataSetChanged();
			if (isFormHeader) {
				list.onHeadRefreshComplete();
				isFormHeader = false;
			} else {
				list.onFootRefreshComplete();
			}
			RequestFailed(ret);
		}
	}

	/**
	 * Merges a parsed batch into the shown list. Placeholder rows (id -1) are removed first,
	 * scanning backwards so removals skip nothing, so new rows never land among padding; callers
	 * pad again afterwards. A null or empty batch returns before anything changes.
	 */
	private void addData(LinkedList<HashMap<String, Object>> Flist,
			ArrayList<HashMap<String, Object>> cList, int type) {
		if (cList == null || cList.size() == 0) {
			return;
		}

		for (int i = Flist.size() - 1; i >= 0; i--) {
			if (Long.parseLong(Flist.get(i).get("id").toString()) == -1) {
				Flist.remove(i);
			}
		}

		// For type 0 the batch is walked from its end with addFirst: batch [a,b] in front of [x]
		// gives [a,b,x]. Any other type appends in order.
		if (type == 0) {
			for (int i = cList.size() - 1; i >= 0; i--) {
				Flist.addFirst(cList.get(i));
			}

		} else {
			for (int i = 0; i < cList.size(); i++) {
				Flist.addLast(cList.get(i));
			}
		}
		// Rows now exist, so the edit button is shown unless edit mode has replaced it with the
		// finish button.
		if (UIState == 0) {
			editBt.setVisibility(View.VISIBLE);
		}
		cList.clear();// 清除列表
	}

	/**
	 * 从列表中移除本地缓存的数据
	 */
	private void removeLocalData() {
		// Nothing to do with no rows or no cached rows.
		if (contentList.size() == 0 || localList.size() == 0) {
			return;
		}

		// contentList and localList share the map objects made in localDataAction, so a cached
		// row's id is the same object in both and matches by ==. The backward scan keeps unvisited
		// indices valid after each removal.
		for (int i = contentList.size() - 1; i >= 0; i--) {
			for (int j = 0; j < localList.size(); j++) {
				if (contentList.get(i).get("id") == localList.get(j).get("id")) {
					contentList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 清除本地数据库
	 */
	private void clearLocalDabaBase() {
		// Writing null under the user's Uin key removes the cached string, so the next
		// loadNewsData returns null.
		SharedPreferences share = getSharedPreferences(DBTAG,
				Activity.MODE_PRIVATE);
		if (share != null)
			share.edit()
					.putString(
							new StringBuilder().append(
									AppleJuice.GetInstance().m_Uin).toString()
									.trim(), null).commit();
	}

	private void saveNewsData() {
		int count = LOCALMAXCOUNT;

		// Placeholders are removed first so padding is never written to the cache.
		removeExpandItem();

		// At most LOCALMAXCOUNT rows are kept, taken from the front of the list.
		if (count > contentList.size()) {
			count = contentList.size();
		}
		String data = "";
		if (count != 0) {
			// Each row is written as ITEMTAG, then six fields each followed by CONTENTTAG, so a
			// row splits into seven parts with an empty last one.
			for (int i = 0; i < count; i++) {
				data = data + ITEMTAG + contentList.get(i).get("id")
						+ CONTENTTAG + contentList.get(i).get("readState")
						+ CONTENTTAG + contentList.get(i).get("name")
						+ CONTENTTAG + contentList.get(i).get("time")
						+ CONTENTTAG + contentList.get(i).get("content")
						+ CONTENTTAG + contentList.get(i).get("actionInfo")
						+ CONTENTTAG;
			}

			if (data.trim().equals("")) {
				return;
			}
			// The leading ITEMTAG is cut off, because splitting a string that starts with the
			// separator would give an empty first row in localDataAction.
			data = data.trim().substring(ITEMTAG.length(), data.length());

			// The commit replaces this user's previous cache string in the DBTAG file.
			SharedPreferences share = getSharedPreferences(DBTAG,
					Activity.MODE_PRIVATE);
			if (share != null) {
				share.edit()
						.putString(
								new StringBuilder().append(
										AppleJuice.GetInstance().m_Uin)
										.toString().trim(), data).commit();
			}
		}
	}

	/**
	 * Returns the cache string stored for the current Uin, or null if none is stored.
	 */
	private String loadNewsData() {
		String result = null;
		SharedPreferences share = getSharedPreferences(DBTAG,
				Activity.MODE_PRIVATE);
		if (share != null) {
			result = share.getString(
					new StringBuilder()
							.append(AppleJuice.GetInstance().m_Uin).toString()
							.trim(), null);
		}
		return result;
	}

	private void setTitie() {
		SetTitle("消息中心");
		// The edit and finish buttons share the title bar and are swapped by showEditNewsCenterUI
		// and showViewNewsCenterUI; finish starts hidden.
		editBt = new Button(this);
		editBt.setText(" 编辑 ");
		editBt.setTextColor(Color.BLACK);
		editBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_titlebar_button_selector"));
		// The edit button is hidden when nothing was loaded from the cache.
		if (contentList.size() == 0) {
			editBt.setVisibility(View.GONE);
		}

		finishBt = new Button(this);
		finishBt.setText(" 完成 ");
		finishBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_titlebar_button_selector"));
		finishBt.setVisibility(View.GONE);

		SetTitleView(editBt, (byte) 2, 10);
		SetTitleView(finishBt, (byte) 2, 10);
	}

	/**
	 * Views are found through AJTools.reflectResouce by resource type and name; list must be set
	 * before loadData attaches the adapter.
	 */
	private void findViewById() {
		list = (AJNewsListView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_newscenter_list"));
		bottomEditLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_newscenter_bottom_layout"));

		deleteBt = (Button) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_newscenter_delete_bt"));
		deleteBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_red_button_dark_selector"));
		allSelectedBt = (Button) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_newscenter_allselected_bt"));
		allSelectedBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_invite_button_selector"));
		cancelBt = (Button) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_newscenter_cancel_bt"));
		cancelBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_invite_button_selector"));

		titleTextView = (TextView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_new_title"));
	}

	private void getMaxListCount() {
		if (ListMaxItemCount == -1) {
			// An item view is inflated, added invisibly to the root layout, measured and removed,
			// only to learn one row's height.
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "layout",
					"aj_newscenter_item"), null);
			view.setVisibility(View.INVISIBLE);
			rootLayout = (RelativeLayout) findViewById(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "id",
					"aj_newscenter_list_rootlayout"));
			topLayout = (RelativeLayout) findViewById(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "id", "aj_news_topLayout"));
			rootLayout.addView(view);
			// A spec of 1 carries MeasureSpec mode UNSPECIFIED, so each view reports its own
			// preferred height.
			view.measure(1, 1);
			m_naviBar.measure(1, 1);
			topLayout.measure(1, 1);
			// Rows that fit below the top layout and navigation bar, by integer division: an 800
			// px screen with 100 px and 60 px bars and 90 px rows gives 640 / 90 = 7.
			ListMaxItemCount = (int) (AJTools.s_screenHeight
					- topLayout.getMeasuredHeight() - m_naviBar
						.getMeasuredHeight())
					/ view.getMeasuredHeight();
			rootLayout.removeView(view);
		} else {
			ListMaxItemCount = 7;
		}
	}

	private void setListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first and last list positions are not content rows; position p maps to
				// contentList index p - 1. In view mode a click opens the detail screen; in edit
				// mode it toggles markState between 0 and 1 and keeps selectedCount in step.
				if (position != 0 && position != list.getCount() - 1) {
					if (UIState == 0) {
						showMessageDetailAction(position);
					} else {
						if (Integer.parseInt(contentList.get(position - 1)
								.get("markState").toString()) == 0) {
							contentList.get(position - 1).put("markState", 1);
							selectedCount++;
						} else if (Integer.parseInt(contentList
								.get(position - 1).get("markState").toString()) == 1) {
							contentList.get(position - 1).put("markState", 0);
							selectedCount--;
						}
						notifyDeleteBtInfo();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		editBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditNewsCenterUI();
			}
		});

		finishBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewNewsCenterUI();
			}
		});

		// Select-all marks every row and swaps in the cancel button; selectedCount becomes the
		// full list size.
		allSelectedBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < contentList.size(); i++) {
					contentList.get(i).put("markState", 1);
				}
				allSelectedBt.setVisibility(View.GONE);
				cancelBt.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				selectedCount = contentList.size();
				notifyDeleteBtInfo();
			}
		});

		// Cancel unmarks every row and swaps back; selectedCount returns to 0.
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < contentList.size(); i++) {
					contentList.get(i).put("markState", 0);
				}
				allSelectedBt.setVisibility(View.VISIBLE);
				cancelBt.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				selectedCount = 0;
				notifyDeleteBtInfo();
			}
		});

		// Deletion runs only after the dialog is confirmed; with nothing marked a toast is shown
		// instead.
		deleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSelected()) {
					AJTools.makeText(AJNewsCenterList.this, "您还选择删除的项", 0)
							.show();
				} else {
					new AlertDialog.Builder(AJNewsCenterList.this)
							.setTitle("提示")
							.setMessage("您确定要删除?")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteAction();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});

		// An empty click listener makes the footer clickable with no action, and the touch
		// listener returns false so touch events still reach the normal handling.
		list.getFootView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		list.getFootView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	/**
	 * 删除的具体的动作
	 */
	@SuppressWarnings("unchecked")
	private void deleteAction() {
		// Marked rows are collected and removed walking backwards so unvisited indices stay valid;
		// their ids go into deleList in that reverse order.
		ArrayList<Long> deleList = new ArrayList<Long>();
		for (int i = contentList.size() - 1; i >= 0; i--) {
			if (Integer.parseInt(contentList.get(i).get("markState").toString()) == 1) {
				deleList.add(Long.parseLong(contentList.get(i).get("id")
						.toString()));
				contentList.remove(i);
			}
		}
		// Boxed ids are copied to a long array for the delete request; the callback ignores the
		// response, and the list and cache are updated without waiting for it.
		long[] tempArray = new long[deleList.size()];
		for (int i = 0; i < deleList.size(); i++) {
			tempArray[i] = deleList.get(i);
		}
		AJMessageRequest.RequestDelMsg(tempArray, new IRequestCallBack() {
			@Override
			@SuppressWarnings("unchecked")
			public void RequestFinished(HashMap<String, Object> retMap) {
			}
		});
		// The cached string is dropped; onDestroy writes the remaining rows again.
		clearLocalDabaBase();
		deleList.clear();
		selectedCount = 0;
		notifyLeftNewsInfo();
		notifyDeleteBtInfo();
		allSelectedBt.setVisibility(View.VISIBLE);
		cancelBt.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes the contentList index, position minus one, under the extra key postion.
	 */
	private void showMessageDetailAction(int postion) {
		Intent intent = new Intent();
		intent.putExtra("postion", postion - 1);
		intent.setClass(this, AJMessageDetailsActivity.class);
		startActivity(intent);
	}

	/**
	 * True as soon as any row has markState 1; it reads the rows rather than selectedCount.
	 */
	private boolean isSelected() {
		for (int i = 0; i < contentList.size(); i++) {
			if (Integer.parseInt(contentList.get(i).get("markState").toString()) == 1) {
				return true;
			}
		}
		return false;
	}

	private void notifyDeleteBtInfo() {
		if (selectedCount > 0) {
			deleteBt.setText("删除(" + selectedCount + ")");
		} else {
			deleteBt.setText("删除");
		}
	}

	/**
	 * Title count = server total minus fetched unread rows that are no longer unread in the list:
	 * total 10, 6 fetched unread and 4 still unread in contentList gives 10 - (6 - 4) = 8.
	 */
	private void notifyLeftNewsInfo() {
		detailUnreadCount = 0;
		for (int i = 0; i < contentList.size(); i++) {
			if (Integer.parseInt(contentList.get(i).get("readState").toString()) == 1) {
				detailUnreadCount++;
			}

		}
		titleTextView.setText("您有"
				+ (totalLeftUnreadedCount - (localTotalLeftUnreadedCount - detailUnreadCount))
				+ "条未读消息");
	}

	/**
	 * Entering edit mode clears every mark first so no selection carries over, then shows the
	 * bottom bar and the per-row edit icons.
	 */
	private void showEditNewsCenterUI() {
		this.UIState = 1;
		resetData();
		selectedCount = 0;
		notifyDeleteBtInfo();
		editBt.setVisibility(View.GONE);
		finishBt.setVisibility(View.VISIBLE);
		bottomEditLayout.setVisibility(View.VISIBLE);
		adapter.showEditSatae(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Leaving edit mode keeps markState values; they are cleared on the next entry.
	 */
	private void showViewNewsCenterUI() {
		this.UIState = 0;
		editBt.setVisibility(View.VISIBLE);
		finishBt.setVisibility(View.GONE);
		bottomEditLayout.setVisibility(View.GONE);
		adapter.showEditSatae(false);
		adapter.notifyDataSetChanged();
	}

	private void resetData() {
		for (int i = 0; i < contentList.size(); i++) {
			contentList.get(i).put("markState", 0);
		}
	}

	/**
	 * Rebuilds rows from the cache string: rows split on ITEMTAG, fields on CONTENTTAG, stored as
	 * strings in the key order saveNewsData writes. Each row goes into both contentList and
	 * localList.
	 */
	private void localDataAction(String result) {
		if (result != null) {
			String[] tempArray = result.split(ITEMTAG);
			if (tempArray == null || tempArray.length == 0) {
				return;
			}
			for (int i = 0; i < tempArray.length; i++) {
				// 保留末尾的空字段，避免内容为空时数组长度不足
				String[] tempArray1 = tempArray[i].split(CONTENTTAG, -1);
				if (tempArray1 == null) {
					break;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", tempArray1[0]);
				map.put("readState", tempArray1[1]);
				map.put("name", tempArray1[2]);
				map.put("time", tempArray1[3]);
				map.put("content", tempArray1[4]);
				map.put("actionInfo", tempArray1[5]);
				map.put("markState", 0);
				// cached unread messages count as fetched, as the server's total holds them
				if ("1".equals(tempArray1[1])) {
					localTotalLeftUnreadedCount++;
				}
				contentList.add(map);
				localList.add(map);
			}
			notifyLeftNewsInfo();
		}
	}

	/**
	 * 添加list假选项
	 */
	private void addListExpandItem() {
		// Pads the list to ListMaxItemCount: with room for 7 and 3 rows, 4 placeholders with id -1
		// and readState 2 are appended. Placeholders have no actionInfo key; getView hides them by
		// id, and addData and removeExpandItem strip them.
		if (contentList.size() < ListMaxItemCount) {
			expandItemCount = ListMaxItemCount - contentList.size();
			for (int i = 0; i < expandItemCount; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", "-1");
				map.put("readState", "2");
				map.put("name", "");
				map.put("time", "");
				map.put("content", "");
				map.put("markState", 0);
				contentList.add(map);
			}
		}
	}

	/**
	 * Removes every placeholder (id -1), scanning backwards so removals skip nothing.
	 */
	private void removeExpandItem() {
		for (int i = contentList.size() - 1; i >= 0; i--) {
			if (Long.parseLong(contentList.get(i).get("id").toString()) == -1) {
				contentList.remove(i);
			}
		}
	}

	// ——————————————————————————————List
	// Adapter——————————————————————————————————

	class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * The same LinkedList object as contentList, so the adapter sees every change the activity
		 * makes.
		 */
		private LinkedList<HashMap<String, Object>> m_aJGameModel;
		/**
		 * Chooses whether rows show the selection icon or the arrow icon.
		 */
		private boolean editState;

		public MyListAdapter(Context _context,
				LinkedList<HashMap<String, Object>> _aJGameModel) {
			context = _context;
			this.m_aJGameModel = _aJGameModel;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_aJGameModel.size();
		}

		@Override
		public Object getItem(int position) {
			return m_aJGameModel.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		public void showEditSatae(boolean flag) {
			editState = flag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// views reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "layout",
						"aj_newscenter_item"), null);
				holder = new ViewHolder();
				holder.rootLayout = (RelativeLayout) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_rootlayout"));
				holder.editeIcon = (ImageView) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_editIcon"));
				holder.stateIcon = (ImageView) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_stateIcon"));
				holder.rightIcon = (ImageView) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_rightIcon"));
				holder.newsNameTextView = (TextView) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_title"));
				holder.newsTimeTextView = (TextView) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_time"));
				holder.newsContentTextView = (TextView) convertView
						.findViewById(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "id",
								"aj_news_content"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (Long.parseLong(m_aJGameModel.get(position).get("id")
					.toString()) == -1) {
				// ID为-1表示是补充的Item，设为不可见
				convertView.setVisibility(View.INVISIBLE);
			} else {
				// Real rows are set visible again because a recycled view may come from a hidden
				// placeholder.
				convertView.setVisibility(View.VISIBLE);
				// 判断是否新闻已读状态
				if (Integer.parseInt(m_aJGameModel.get(position)
						.get("readState").toString()) == 1) {
					// readState 1, the value counted as unread by notifyLeftNewsInfo, shows the
					// state icon and colored text; other values use black title and time.
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.newsNameTextView
							.setTextColor(Color.rgb(0x00, 0x4c, 0x92));
					holder.newsTimeTextView
							.setTextColor(Color.rgb(0x75, 0x75, 0x75));
					holder.newsContentTextView
							.setTextColor(Color.rgb(0x3b, 0x73, 0xb3));
				} else {
					holder.stateIcon.setVisibility(View.INVISIBLE);
					holder.newsNameTextView.setTextColor(Color.BLACK);
					holder.newsTimeTextView.setTextColor(Color.BLACK);
					holder.newsContentTextView
							.setTextColor(Color.rgb(0x75, 0x75, 0x75));
				}

				// 判断是否编辑状态
				if (editState) {
					holder.editeIcon.setVisibility(View.VISIBLE);
					holder.rightIcon.setVisibility(View.INVISIBLE);
					// markState 0 shows the unselected icon and normal background, 1 the selected
					// icon and the selected background.
					if (Integer.parseInt(m_aJGameModel.get(position)
							.get("markState").toString()) == 0) {
						holder.editeIcon.setBackgroundResource(AJTools
								.reflectResouce(
										AJGlobalInfo.game_R_className,
										"drawable", "aj_news_edit_bg"));
						convertView
								.setBackgroundResource(AJTools.reflectResouce(
										AJGlobalInfo.game_R_className,
										"drawable",
										"aj_list_item_middle_normal"));
					} else if (Integer.parseInt(m_aJGameModel.get(position)
							.get("markState").toString()) == 1) {
						holder.editeIcon.setBackgroundResource(AJTools
								.reflectResouce(
										AJGlobalInfo.game_R_className,
										"drawable",
										"aj_news_edit_selected_bg"));
						convertView
								.setBackgroundResource(AJTools.reflectResouce(
										AJGlobalInfo.game_R_className,
										"drawable", "aj_news_list_selector"));
					}
				} else {
					holder.rightIcon.setVisibility(View.VISIBLE);
					holder.editeIcon.setVisibility(View.INVISIBLE);
					convertView.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_list_item_middle_selector"));
					holder.editeIcon.setVisibility(View.GONE);
				}

				holder.newsNameTextView.setText(m_aJGameModel.get(position)
						.get("name").toString());
				// The stored time string is formatted by AJTools.getCurrentTime.
				holder.newsTimeTextView.setText(""
						+ AJTools.getCurrentTime(m_aJGameModel.get(position)
								.get("time").toString()));
				holder.newsContentTextView.setText(m_aJGameModel.get(position)
						.get("content").toString());
			}
			return convertView;
		}

		/**
		 * Child views of one row, found once when the row is inflated.
		 */
		class ViewHolder {
			RelativeLayout rootLayout;
			ImageView editeIcon;
			ImageView stateIcon;
			TextView newsNameTextView;
			TextView newsTimeTextView;
			TextView newsContentTextView;
			ImageView rightIcon;
		}

	}
}
