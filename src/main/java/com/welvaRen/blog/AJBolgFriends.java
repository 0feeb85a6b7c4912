/*
 * Shows a searchable, letter-indexed list of microblog friends; tapping a row passes "@" plus that
 * friend's account to AJBlogEditShare and closes the screen. On create, names, accounts and pinyin
 * are read from the local database as delimited strings. If the data is absent or any of the three
 * parts is missing, a network fetch is flagged instead. That fetch pages through friends until the
 * last page, drops entries with a blank name or account, sorts them by pinyin and builds the list.
 * Building the indexed ListAdapter fills pyList, alphaIndexer and sections, which the side letter
 * bar and the search rely on. On destroy the three arrays are joined back into strings and saved.
 */
package com.welvaRen.blog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetTwitFriendRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.tools.AJBlogPYTools;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AJBolgFriends extends AJActivity {

	public static String localPath = "/sdcard/appleJuice/blog";

	private AJSQLLite aJSQLLite;// 数据库;
	private EditText searchEdit;
	private ListView personList;
	private BaseAdapter allDataAdapter;
	private List<HashMap<String, String>> nameList;// 原始list;
	/**
	 * Built by the indexed ListAdapter from nameList in the same order, so index i here describes
	 * nameList entry i; addContainContent depends on that alignment.
	 */
	private List<HashMap<String, String>> pyList;// 转化成拼音的list;
	private List<HashMap<String, String>> noResultList;// 搜索结果为空的list;
	private ArrayList<HashMap<String, String>> tempResultList;// 搜索结果list;
	private AJBlogFriendsIndexListView letterListView;// 右侧A-Z侧边栏;
	private HashMap<String, Integer> alphaIndexer;// 头部字母与位置的哈希表;
	/**
	 * Sized to the whole list. Only the index where a new head letter starts gets a value; every
	 * other slot stays null.
	 */
	private String[] sections;// 头部字母list;
	private String lastInput;// 用于比较上一次输入的内容;
	private String tempInput;// 用于记录当前输入的内容;
	private AJBlogPYTools ajpyTools;// 汉字转拼音工具;
	/**
	 * These three arrays are parallel by index. Names and accounts are persisted joined with "@",
	 * and pinyin is joined with "#".
	 */
	private String[] blogFriendsName;// 微博好友昵称;
	private String[] blogFriendsAccount;// 微博好友账号;
	private String[] blogFriendsNamePy;// 微博好友拼音;
	private ArrayList<String> blogFriendsNameList;// 微博好友昵称;
	private ArrayList<String> blogFriendsAccountList;// 微博好友账号;

	private String localFriendName;// 存放本地好友昵称;
	private String localFriendAccount;// 存放本地好友账号;
	private String localFriendNamePy;// 存放本地好友拼音;
	private String[] localBlogData;

	/**
	 * friendType selects both the database row and the request. startRequest is the paging offset
	 * and grows by each page's returned count. requestNum is the page size.
	 */
	private int friendType = 1;
	private int startRequest = 0;
	private int requestNum = 50;

	/**
	 * Set when local data is incomplete or a refresh starts. It also decides whether
	 * initPersonList sorts, and it is cleared once the list is built.
	 */
	private boolean needRequestNewData = false;

	private boolean mCanClick;// 刷新按钮是否可点击;
	
	private Button m_flushBt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id, like every resource id in this class, is resolved by type and name
		// through AJTools.reflectResouce against the class name held in AJGlobalInfo.
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_blog_friends"));
		
		this.SetTitle("@微博好友");//设置顶部标题;
		
		// Without an SD card nothing is loaded and no views or listeners are set up. onDestroy
		// checks the same flag, so it never touches the unopened database.
		if (AJGlobalInfo.hasSDCard) {
			loadData();
			findViewById();
			setListener();
		} else {
			AJTools.makeText(this, "请检查SD卡是否安装", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the blog database, makes sure the table exists, and reads a three-element array for
	 * the current user and friendType. Each part is split on its delimiter, for example "a@b"
	 * becomes {"a","b"}. A value with no delimiter becomes a one-element array.
	 */
	private void loadData() {
		aJSQLLite = new AJSQLLite();
		aJSQLLite.openBlogDB();
		aJSQLLite.CreateBlogInfoTable();
		localBlogData = aJSQLLite.loadUserBlogInfo(
				AppleJuice.GetInstance().m_Uin, friendType);
		if (localBlogData != null) {
			localFriendName = localBlogData[0];
			localFriendAccount = localBlogData[1];
			localFriendNamePy = localBlogData[2];

			if (localFriendName != null) {
				if (localFriendName.indexOf("@") != -1)
					blogFriendsName = localFriendName.split("@");
				else {
					blogFriendsName = new String[1];
					blogFriendsName[0] = localFriendName;
				}

			}
			if (localFriendAccount != null) {
				if (localFriendAccount.indexOf("@") != -1)
					blogFriendsAccount = localFriendAccount.split("@");
				else {
					blogFriendsAccount = new String[1];
					blogFriendsAccount[0] = localFriendAccount;
				}

			}
			if (localFriendNamePy != null) {
				if (localFriendNamePy.indexOf("#") != -1)
					blogFriendsNamePy = localFriendNamePy.split("#");
				else {
					blogFriendsNamePy = new String[1];
					blogFriendsNamePy[0] = localFriendNamePy;
				}

			}

			// If any part is missing, the stored data is unusable as a set, so a fetch is flagged;
			// findViewById then skips building the list.
			if (blogFriendsName == null || blogFriendsAccount == null
					|| blogFriendsNamePy == null) {
				needRequestNewData = true;
			}
		} else {
			needRequestNewData = true;
		}

	}

	/**
	 * Ignored while a fetch is running. resetData runs first so the offset restarts at 0 and pages
	 * from an earlier fetch are not appended to.
	 */
	public void DoRefresh() {
		if (!mCanClick)
			return;
		mCanClick = false;
		needRequestNewData  = true;
		resetData();
		DoRequests(needRequestNewData);
	}

	/**
	 * Starts a fetch only when loading marked the local data as incomplete. The BeginRequest call
	 * is balanced by ResponseArrived on the last page or by RequestFailed in
	 * HandlePlusGetTwitFriends.
	 */
	public void DoRequests() {
		if (needRequestNewData) {
			mCanClick = false;
			BeginRequest(1);
			requestData();
		}

	}

	public void DoRequests(boolean flag) {
		if (flag) {
			BeginRequest(1);
			requestData();
		}
	}

	/**
	 * Saves before closing because savaData writes through aJSQLLite.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (AJGlobalInfo.hasSDCard) {
			savaData();
			aJSQLLite.closeBlogDB();
		}
	}

	/**
	 * Asks for requestNum friends starting at startRequest. HandlePlusGetTwitFriends calls this
	 * again for each further page, so the paging loop runs through this callback.
	 */
	private void requestData() {
		AJBlogRequest.TIgamePlusGetTwitFriendReq(friendType, startRequest,
				requestNum, new IRequestCallBack() {

					public void RequestFinished(
							HashMap<String, Object> retMap) {
						HandlePlusGetTwitFriends(retMap);
					}

				});
	}

	/**
	 * A ret of 0 from ProccessRetMap is treated as success and means the response object was
	 * filled. Each page's nicknames and accounts are appended to the two lists, which stay aligned
	 * by index.
	 */
	private void HandlePlusGetTwitFriends(HashMap<String, Object> retMap) {
		TIgamePlusGetTwitFriendRes tIgamePlusGetTwitFriendRes = new TIgamePlusGetTwitFriendRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetTwitFriendRes);
		// Re-enables the refresh button once the last page arrives or the request fails.
		mCanClick = ret != 0 || tIgamePlusGetTwitFriendRes.iIsLastPage != 0;
		if (ret == 0) {
			for (int i = 0; i < tIgamePlusGetTwitFriendRes.astFriendInfoArray.length; i++) {
				blogFriendsNameList.add(tIgamePlusGetTwitFriendRes.astFriendInfoArray[i].szNick);
				blogFriendsAccountList.add(tIgamePlusGetTwitFriendRes.astFriendInfoArray[i].szAccount);
			}
			
			int islastPage = tIgamePlusGetTwitFriendRes.iIsLastPage;
			int retFriendsNum = tIgamePlusGetTwitFriendRes.iRetFriendNum;
			
			// Example: a first page of 50 with iIsLastPage 0 moves the offset from 0 to 50 and
			// requests again. A following page of 30 with iIsLastPage 1 ends the loop. Any other
			// iIsLastPage value adds the page and stops without building the list.
			if (islastPage == 0) {
				startRequest += retFriendsNum;
				requestData();
				return ;
			}
			
			else if (islastPage == 1) {
				ResponseArrived();
				// The scan runs only when an exactly empty name exists, but trim also removes
				// whitespace-only names in that pass. Removing the same index from both lists
				// keeps them paired, and i-- rechecks the element that moved into slot i. For
				// example, ["a","","b"] drops index 1, and "b" is then checked at index 1.
				if (blogFriendsNameList.indexOf("") > -1) {
					for (int i = 0; i < blogFriendsNameList.size(); i++) {
						if (blogFriendsNameList.get(i).trim().equals("")) {
							blogFriendsNameList.remove(i);
							blogFriendsAccountList.remove(i);
							i--;
						}
					}
				}

				if (blogFriendsAccountList.indexOf("") > -1) {
					for (int i = 0; i < blogFriendsAccountList.size(); i++) {
						if (blogFriendsAccountList.get(i).trim().equals("")) {
							blogFriendsNameList.remove(i);
							blogFriendsAccountList.remove(i);
							i--;
						}
					}
				}

				// The pinyin array is new and all null, so the indexed ListAdapter computes pinyin
				// for every non-ASCII name.
				blogFriendsName = new String[blogFriendsNameList.size()];
				blogFriendsAccount = new String[blogFriendsNameList.size()];
				blogFriendsNamePy = new String[blogFriendsNameList.size()];

				for (int i = 0; i < blogFriendsNameList.size(); i++) {
					blogFriendsName[i] = blogFriendsNameList.get(i);
					blogFriendsAccount[i] = blogFriendsAccountList.get(i);
				}
				initPersonList();
			}
		} else {
			RequestFailed(ret);
			AJTools.makeText(this, "读取数据有误，请稍候再试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds nameList from the arrays. Only freshly fetched data is sorted; locally loaded data
	 * keeps its saved order, which was already the sorted list order. The indexed adapter built by
	 * setAdapter writes names, accounts and pinyin back into the arrays in list order, so savaData
	 * persists what is displayed.
	 */
	private void initPersonList() {
		nameList.clear();
		for (int i = 0; i < blogFriendsName.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("blogFriendsName", blogFriendsName[i]);
			map.put("blogFriendsAccount", blogFriendsAccount[i]);
			nameList.add(map);
		}
		if (needRequestNewData)
			Collections.sort(nameList, blogComparator);
		setAdapter(nameList);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		needRequestNewData = false;
	}

	/**
	 * 数据存储
	 */
	private void savaData() {
		// Saves only when all three arrays are present and non-empty. Each item is followed by its
		// delimiter and the trailing one is stripped, so {"a","b"} becomes "a@b@" and then "a@b",
		// matching how loadData splits it.
		if (blogFriendsName != null && blogFriendsAccount != null
				&& blogFriendsNamePy != null && blogFriendsName.length > 0
				&& blogFriendsAccount.length > 0 && blogFriendsNamePy.length > 0) {
			localFriendName = "";
			localFriendAccount = "";
			localFriendNamePy = "";
			for (int i = 0; i < blogFriendsName.length; i++) {
				localFriendName = localFriendName + blogFriendsName[i] + "@";
				localFriendAccount = localFriendAccount + blogFriendsAccount[i]
						+ "@";
				localFriendNamePy = localFriendNamePy + blogFriendsNamePy[i]
						+ "#";
			}
			if (localFriendName.endsWith("@"))
				localFriendName = localFriendName.substring(0, localFriendName
						.length() - 1).trim();
			if (localFriendAccount.endsWith("@"))
				localFriendAccount = localFriendAccount.substring(0,
						localFriendAccount.length() - 1).trim();
			if (localFriendNamePy.endsWith("#"))
				localFriendNamePy = localFriendNamePy.substring(0,
						localFriendNamePy.length() - 1).trim();
			aJSQLLite.saveUserBlogInfo(AppleJuice.GetInstance().m_Uin,
					friendType, localFriendName, localFriendAccount,
					localFriendNamePy);
		}
	}

	/**
	 * 获取页面控件
	 */
	private void findViewById() {
		//顶部刷新按钮;
		m_flushBt = new Button(this);
		// The refresh button is created in code and placed in the title bar through SetTitleView.
		// This no-argument findViewById overloads the framework's findViewById(int), which the
		// calls below that take an id still reach.
		m_flushBt.setText(" 刷新 ");
		m_flushBt.setTextColor(Color.BLACK);
		m_flushBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_button_submit"));
		this.SetTitleView(m_flushBt, (byte) 2, 2);
		
		//搜索框;
		searchEdit = (EditText) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_blogFriends_searchEt"));
		searchEdit.setSingleLine();
		
		//微博好友列表;
		personList = (ListView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_blogfreinds_list"));
		
		// A-Z右侧侧边栏;
		letterListView = (AJBlogFriendsIndexListView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_blogFriendsIndexListView"));
		
		//存放头部字母与位置的哈希表;
		alphaIndexer = new HashMap<String, Integer>();
		
		//存放原始名字跟账号的list;
		nameList = new ArrayList<HashMap<String, String>>();
		
		//存放转换后拼音跟原始账号的list; 
		pyList = new ArrayList<HashMap<String, String>>();
		
		//搜索后的结果list;
		tempResultList = new ArrayList<HashMap<String, String>>();
		
		//存放原始的名字;
		blogFriendsNameList = new ArrayList<String>();
		
		//存放原始的账号;
		blogFriendsAccountList = new ArrayList<String>();
		
		// All the collections above are allocated only here, so they must exist before
		// initPersonList or a fetch response uses them.
		ajpyTools = new AJBlogPYTools(this);
		
		mCanClick = true;

		// With complete local data, the list is built at once from the stored arrays. Otherwise it
		// waits for the fetched last page.
		if (!needRequestNewData)
			initPersonList();
	}

	/**
	 * 设置adapter
	 */
	private void setAdapter(List<HashMap<String, String>> list) {
		// The full-list adapter is kept so showAllDataList can restore it after a search without
		// recomputing pinyin or the index.
		allDataAdapter = new ListAdapter(this, list,true);
		personList.setAdapter(allDataAdapter);
	}

	/**
	 * 
	 * @info name转化成拼音并生成顶部字母和右侧字母索引
	 */

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<HashMap<String, String>> list;
		private boolean needShowIndex;

		public ListAdapter(Context context,
				List<HashMap<String, String>> _list , boolean _needShowIndex) {
			inflater = LayoutInflater.from(context);
			list = _list;
			needShowIndex = _needShowIndex;

			// Only the full list is built with the index flag. Search and placeholder adapters
			// pass false and leave the arrays, pyList, alphaIndexer and sections untouched. In
			// indexed mode the arrays must be at least as long as the list.
			if (needShowIndex) {
				pyList.clear();
				alphaIndexer.clear();
				String preAlpha = "";
				String currentAlpha = "";

				sections = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {

					blogFriendsName[i] = list.get(i).get("blogFriendsName");
					blogFriendsAccount[i] = list.get(i).get("blogFriendsAccount");

					currentAlpha = ajpyTools.getSellingHeadChar(
							list.get(i).get("blogFriendsName")).toLowerCase();
					if (i - 1 >= 0) {
						preAlpha = ajpyTools.getSellingHeadChar(
								list.get(i - 1).get("blogFriendsName")).toLowerCase();
					} else {
						preAlpha = "";
					}

					// Names made only of the ASCII characters in this pattern serve as their own
					// pinyin. Other names use stored pinyin if present, or getSelling of the
					// lowercased name otherwise.
					if (list.get(i).get("blogFriendsName").matches("^[\\a-zA-Z0-9_\\-]+")) {
						blogFriendsNamePy[i] = list.get(i).get("blogFriendsName");
						pyList.add(list.get(i));
					} else {
						String namePy = "";
						if (blogFriendsNamePy[i] != null)
							namePy = blogFriendsNamePy[i];
						else
							namePy = ajpyTools.getSelling(
									list.get(i).get("blogFriendsName").toLowerCase());
						// addContainContent splits this pinyin on "@", so a leading "@" would
						// produce an empty first piece; it is removed here.
						if (new StringBuilder(String.valueOf(namePy.charAt(0)))
								.toString().equals("@"))
							namePy = namePy.substring(1, namePy.length());
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("blogFriendsName", namePy);
						map.put("blogFriendsAccount", list.get(i).get("blogFriendsAccount").toLowerCase());
						blogFriendsNamePy[i] = namePy;
						pyList.add(map);
					}

					// Records the first index of each run of equal head letters. For example,
					// heads a, a, b give alphaIndexer {a:0, b:2} and sections [a, null, b]. If a
					// letter reappears later in a separate run, the later index overwrites the
					// earlier one.
					if (!preAlpha.equals(currentAlpha)) {
						String name = ajpyTools.getSellingHeadChar(
								list.get(i).get("blogFriendsName")).toLowerCase();
						alphaIndexer.put(name, i);
						sections[i] = name;
					}

				}

			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view tag. A header letter is shown
		 * only when this row's head letter differs from the previous row's, which is the same rule
		 * the constructor uses for alphaIndexer.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "layout",
						"aj_blog_friends_item"), null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(AJTools
						.reflectResouce(AJGlobalInfo.game_R_className, "id",
								"aj_blogAlpha"));
				holder.name = (TextView) convertView.findViewById(AJTools
						.reflectResouce(AJGlobalInfo.game_R_className, "id",
								"aj_blogFriendName"));
				holder.account = (TextView) convertView.findViewById(AJTools
						.reflectResouce(AJGlobalInfo.game_R_className, "id",
								"aj_blogFriendAccount"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText((String) list.get(position).get("blogFriendsName"));
			holder.account.setText((String) list.get(position).get("blogFriendsAccount"));

			if (needShowIndex) {
				String currentAlpha = ajpyTools.getSellingHeadChar(
						list.get(position).get("blogFriendsName")
								.toLowerCase());
				String preAlpha = "";
				if (position - 1 >= 0) {
					preAlpha = ajpyTools.getSellingHeadChar(
							list.get(position - 1).get("blogFriendsName")
									.toLowerCase());
				}
				if (!preAlpha.equals(currentAlpha)) {

					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentAlpha);
				} else {

					holder.alpha.setVisibility(View.GONE);
				}
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView account;
		}
	}

	/**
	 * 设置监听--实现主要功能
	 */
	private void setListener() {
		personList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		personList
				.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					public void onChildViewAdded(View parent, View child) {

					}

					public void onChildViewRemoved(View parent, View child) {

					}
				});
		
		//刷新按钮监听;
		m_flushBt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// While a refresh is running, touches are consumed (true) so the button does
				// nothing. The release of a touch starts the refresh and blocks further clicks
				// until the last page arrives.
				if (mCanClick) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_flushBt
								.setBackgroundResource(AJTools
										.reflectResouce(
												AJGlobalInfo.game_R_className,
												"drawable",
												"aj_button_submit_pressed"));

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						m_flushBt.setBackgroundResource(AJTools
								.reflectResouce(
										AJGlobalInfo.game_R_className,
										"drawable",
										"aj_button_submit"));
						mCanClick = false;
						flushAction();
					}
					// Returning false leaves the event to the button's default handling.
					return false;
				}
				return true;
			}
		});
		
		//搜索框内容监听;
		searchEdit.addTextChangedListener(new TextWatcher() {

			// The comparison uses the text captured in beforeTextChanged. Divider and clickability
			// are restored because showNoSearchResultList turns them off.
			public void afterTextChanged(Editable s) {
				if (lastInput == null
						|| !lastInput.equals(searchEdit.getText().toString())) {
					personList.setDividerHeight(2);
					personList.setClickable(true);
					tempInput = searchEdit.getText().toString().trim();
					notifyList(tempInput);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastInput = "" + s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		
		//好友列表点击监听;
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The placeholder row is matched by identity against noResultList's single map, so
			// tapping it does nothing.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (noResultList != null
						&& arg0.getItemAtPosition(arg2) == noResultList.get(0))
					return;
				AJBlogEditShare.setAccount("@"
						+ (String) ((HashMap<?, ?>) arg0.getItemAtPosition(arg2)).get("blogFriendsAccount"));
				AJBolgFriends.this.finish();
			}

		});
	}
	
	/**
	 * 刷新操作
	 */
	private void flushAction(){
		// The touch handler has already set mCanClick to false, and resetData runs before the
		// request so paging starts again from offset 0.
		resetData();
		needRequestNewData  = true;
		DoRequests(needRequestNewData);
	}
	
	/**
	 * 刷新时，重置原始数据
	 */
	private void resetData(){
		// Restores the paging start and size and empties the accumulating lists so a refresh does
		// not append to earlier pages.
		startRequest = 0;
		requestNum = 50;
		if(blogFriendsNameList != null)
			blogFriendsNameList.clear();
		if(blogFriendsAccountList != null)
			blogFriendsAccountList.clear();
		if(blogFriendsNamePy !=null){
			for(String string : blogFriendsNamePy){
				string = "";
			}
		}
		
	}

	/**
	 * 处理搜索的内容
	 * 
	 * @info 根据输入框中的值来过滤数据并更新ListView
	 */
	private void notifyList(String searchContent) {
		// A blank or whitespace-only query shows the full indexed list again.
		if (searchContent != null && searchContent.trim().length() != 0) {
			addContainContent(searchContent);
			showSearchResultList(tempResultList);
		}
		else {
			showAllDataList();
		}
	}

	/**
	 * 添加tempResultList,加入包含搜索内容的字串
	 * 
	 * @param searchContent
	 *            搜索内容
	 */
	private void addContainContent(String searchContent) {
		// Matching is case-insensitive. A friend matches on a substring of the name, then on a
		// substring of the account, then on pinyin. Pinyin is tried only when it has several
		// "@"-separated syllables, first as a prefix of any single syllable.
		searchContent = searchContent.toLowerCase();
		tempResultList.clear();

		for (int i = 0; i < nameList.size(); i++) {
			if (nameList.get(i).get("blogFriendsName")
					.toLowerCase().indexOf(searchContent) != -1) {
				tempResultList.add(nameList.get(i));
			}else if(nameList.get(i).get("blogFriendsAccount").toLowerCase().indexOf(searchContent) != -1){
				tempResultList.add(nameList.get(i));
			}
			else if (pyList.get(i).get("blogFriendsName").indexOf("@") != -1) {
				String[] tempArray = pyList.get(i).get("blogFriendsName").toLowerCase()
						.split("@");
				boolean isMatch = false;
				for (int m = 0; m < tempArray.length; m++) {
					if (tempArray[m].startsWith(searchContent)) {
						tempResultList.add(nameList.get(i));
						isMatch = true;
						break;
					}
				}

				// This greedily matches the query across consecutive syllable prefixes. For
				// example, with "zhang@san" and query "zs", 'z' matches "zhang". Then "zs" fails,
				// so the remainder becomes "s" and the loop moves to "san", where 's' matches.
				// inputTemp becomes "zs", which equals the query, so the friend matches.
				if (!isMatch) {
					String inputStrTmp = searchContent;
					String name = "";
					String inputTemp = "";
					for (int j = 0; j < tempArray.length; j++) {
						for (int k = 0; k < inputStrTmp.length(); k++) {
							if (tempArray[j].startsWith(name
									+ inputStrTmp.charAt(k))) {
								inputTemp = inputTemp + inputStrTmp.charAt(k);
								name = name + inputStrTmp.charAt(k);
							} else {
								name = "";
								inputStrTmp = inputStrTmp.substring(k,
										inputStrTmp.length());
								break;
							}
						}
					}
					if (inputTemp.equals(searchContent))
						tempResultList.add(nameList.get(i));
				}
			}
		}
	}

	/**
	 * 界面更新 显示搜索后的list
	 * 
	 * @param resultList
	 */
	private void showSearchResultList(ArrayList<HashMap<String, String>> resultList) {
		// Results use a non-indexed adapter, and the letter bar is hidden because its positions
		// refer to the full list.
		if (resultList.size() == 0) {
			showNoSearchResultList();
		} else if (resultList != null && resultList.size() != 0) {
			personList.removeAllViewsInLayout();
			personList.setAdapter(new ListAdapter(this, resultList ,false));
			letterListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索框文字为空时，显示原始list
	 */
	private void showAllDataList() {
		personList.removeAllViewsInLayout();
		personList.setAdapter(allDataAdapter);
		letterListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示搜索结果为空时候的界面
	 */
	private void showNoSearchResultList() {
		// The placeholder list is created once and reused, which keeps the identity check in
		// onItemClick valid. Its divider and clickability are switched off until the next text
		// change.
		if (noResultList == null) {
			noResultList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("blogFriendsName", "没有记录");
			map.put("blogFriendsAccount", "");
			noResultList.add(map);
		}
		personList.setAdapter(new ListAdapter(this, noResultList,false));
		letterListView.setVisibility(View.GONE);
		personList.setDividerHeight(0);
		personList.setClickable(false);
	}

	/**
	 * 
	 * @info 实现A-Z右边的字母辅助列的监听
	 */
	private class LetterListViewListener implements
			AJBlogFriendsIndexListView.IndexListener {

		/**
		 * "#" jumps to the top. Other letters jump to the first row recorded for them, and letters
		 * with no friend are ignored. alphaIndexer keys are lowercase, so only lowercase letters
		 * find a row.
		 */
		public void onTouchingLetterChanged(final String s) {
			if (s.equals("#")) {
				personList.setSelection(0);
			} else if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
			}
		}
	}

	public class ChineseCharComp implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			// Uses the CHINA-locale Collator and reduces its result to -1, 0 or 1.
			// Collator.compare on Objects expects Strings.
			Collator myCollator = Collator.getInstance(Locale.CHINA);
			if (myCollator.compare(object1, object2) < 0) {
				return -1;
			} else if (myCollator.compare(object1, object2) > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Orders friends by String.compareTo on the tagless pinyin of the lowercased names, which
	 * means UTF-16 code order. It is applied only after a fresh fetch.
	 */
	private Comparator<HashMap<String, String>> blogComparator = new Comparator<HashMap<String, String>>() {
		public int compare(HashMap<String, String> arg0,
				HashMap<String, String> arg1) {

			return ajpyTools.getSellingWithoutTag(
					arg0.get("blogFriendsName").toLowerCase()).compareTo(
					ajpyTools.getSellingWithoutTag(arg1.get("blogFriendsName")
							.toLowerCase()));
		}
	};
	
	/************************ 汉字转拼音首字母 *************************/
	private char[] alphatable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z' };

	/**
	 * Holds 27 boundary characters. The constructor stores their GBK values in table, and
	 * Char2Alpha returns alphatable[i] when a character's value falls in the range that starts at
	 * entry i.
	 */
	private char[] chartable = { '啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '哈',
			'击', '喀', '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌', '塌',
			'塌', '挖', '昔', '压', '匝', '座', };

	private int[] table = new int[27];
	
	/**
	 * A blank input gives "". Otherwise the result is the letter of the first character only, or a
	 * space when no range matches, or "" if conversion throws.
	 */
	public String String2FirstAlpha(String SourceStr) {
		String Result = "";
		if (SourceStr.trim().length() < 1)
			return "";
		
		try
		{
			Result = Result + Char2Alpha(SourceStr.charAt(0));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Result = "";
		}
		return Result;
	}
	
	/**
	 * ASCII letters come back uppercase, for example 'b' gives 'B'. Other characters are looked up
	 * by GBK value. Single-byte characters get value 0, fall below table[0] and return a space, as
	 * do values past the last range.
	 */
	public char Char2Alpha(char ch)
	{		 
		 if(ch>='a'&&ch<='z')
	            return (char)(ch-'a'+'A');

	        if((ch>='A')&&(ch<='Z'))
	            return ch;

	        int gb = gbValue(ch);

	        // 不在汉字编码范围内时返回空格;
	        if(gb<table[0])
	            return ' ';

	        int i;
	        for (i = 0; i < 26; ++i) {
	            if (match(i, gb))
	                break;
	        }
	        if(i>=26)
	            return ' ';
	        else
	            return alphatable[i];
	}
		
	/**
	 * table must be filled before any Char2Alpha call, so it is built here in the no-argument
	 * constructor the platform uses to create the activity.
	 */
	public AJBolgFriends(){
	   for (int i = 0; i < 27; ++i) {
        	table[i] = gbValue(chartable[i]);
        }
	}
	
	/**
	 * Tests whether gb lies in [table[i], table[j]), where j is the next index holding a different
	 * value. Indices 19 to 21 share one character, so a value in that range matches at 19 first.
	 * The last range, ending at table[26], includes its upper bound.
	 */
	private boolean match(int i, int gb) {
        if (gb < table[i])
            return false;
        int j = i + 1;
        if (j >= 26){
        	j = 26;
        }else{
            while (table[j] == table[i] && j < 26){
            	j++;
            }
        }
        if (j == 26){
        	return gb <= table[j];
        }else{
        	return gb < table[j];
        }
    }
	
	/**
	 * Encodes the character as GBK and packs its first two bytes, masked to unsigned, into one
	 * number. For example, bytes 0x81 and 0x40 give 0x8140. A single byte or an encoding error
	 * gives 0.
	 */
	private int gbValue(char ch) {
        String str = new String();
        str += ch;
        try {
            byte[] bytes = str.getBytes("GBK");
            if (bytes.length < 2)
                return 0;
            return (bytes[0] << 8 & 0xff00) + (bytes[1] & 0xff);
        } catch (Exception e) {
            return 0;
        }
    }
}
