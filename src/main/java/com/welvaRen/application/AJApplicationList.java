/*
 * Shows a paged grid of other apps, first from a local database cache and then from the network
 * when the server reports a newer list version. onCreate builds the views, works out how many
 * items fit on a page from measured heights, and loads cached rows into pages whose taps go to
 * localListener. The first onResume shows a loading overlay and asks the server for its version;
 * HandleCheckVersion either stops there or starts a chain of paged list requests through
 * getNetWorkForLastestData and HandleRequestApp. On the last page, showUpdateView rewrites the
 * database and rebuilds the pages with listener. A tap launches an installed app or offers its
 * download and logs the click, and the menu key opens a popup whose refresh item restarts the
 * version check.
 */
package com.welvaRen.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;
import com.welvaRen.customItem.AJAppIndexItem;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.customItem.AJNaviBar;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSMoreAppGetVerRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppRes;
import com.welvaRen.network.requests.AJApplicationRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageCache;
import com.welvaRen.web.AJWebActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AJApplicationList extends Activity implements
		AJPageChangeInterface {
	private int m_appPageCount;
	/**
	 * Number of grid cells per page, set in doLocalAction; it is both the page size for
	 * AJAppAdapter and the stride used to turn a page-local tap position into a list index.
	 */
	private int m_maxCountPerPage;
	private int m_NumColumns = 4;
	/**
	 * Default cell height in pixels, kept when the measured item layout reports a height of zero.
	 */
	private int m_itemHeight = 100;
	/**
	 * Fixed height allowed for the page-index strip when working out how many rows fit on screen.
	 */
	private int m_indexLayoutHeight = 50;
	/**
	 * Stays false until the first onResume, so the loading overlay and version check run once per
	 * instance and later resumes only nudge the scroll.
	 */
	private boolean m_firstAppear;
	private LinearLayout m_indexLayout;
	private LinearLayout m_titleLayout;

	private RelativeLayout m_rootLayout;
	private LinearLayout m_loadingLayout;

	protected AJNaviBar m_naviBar = null;
	private boolean m_isShowLoading = false;

	private AJAppScroll m_aJAppScroll;
	private AJAppIndexItem m_aJAppIndexItem;
	public static int screenWidth;
	public int screenHeight;
	private String screenOrientTag;
	/**
	 * Paging state for the network list: startNum is the next entry to request, reqNum the batch
	 * size, and reqfinishedNum the running count of entries returned. DoRefresh resets all three
	 * through initRuestPara.
	 */
	private int startNum = 1;
	private int reqNum = 10;
	private int reqfinishedNum = 0;
	/**
	 * Set once a list has been shown, either from the database or after a network update;
	 * HandleCheckVersion uses it to decide whether an up-to-date server still needs a full
	 * download.
	 */
	private boolean hasLocalData;
	/**
	 * 引入sqldb
	 */
	private AJAppManager aJAppManager;

	private ArrayList<Integer> gameIdList;
	private ArrayList<String> appIconUrlList;
	private ArrayList<String> appNameList;
	private ArrayList<String> appPackageList;
	private ArrayList<String> appDownUrlList;
	private ArrayList<Integer> appVersionList;
	/**
	 * localAppList holds the rows read from the database at start-up and backs the pages wired to
	 * localListener; netDataAppList collects entries across network batches and backs the pages
	 * wired to listener.
	 */
	private ArrayList<AJApplicationData> localAppList;
	private ArrayList<AJApplicationData> netDataAppList;
	/**
	 * fixCount counts resumes and ScrollX alternates between 0 and 1 from it, see onResume.
	 */
	private int fixCount;
	private int ScrollX;
	/** 本地版本号 **/
	private long localVersion;
	/**
	 * Key under which the list version is stored in the database, taken from the game ID when the
	 * activity object is constructed.
	 */
	private long localVersionKey = AppleJuice.GetInstance().m_gameID;
	/**
	 * Server version seen in the latest version reply, kept until showUpdateView commits it as
	 * localVersion.
	 */
	private long tempLocalVersion;

	// Menu Definitions
	protected PopupWindow pop;
	protected View menuView;
	/** menu中refresh **/
	protected RelativeLayout menuRefreshLayout;
	protected ImageView menuRefreshImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: the layout must be set before any view lookup, the
		// navi bar is created before doLocalAction measures it, and m_maxCountPerPage must be set
		// before setLocalView divides by it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取屏幕高度和宽度
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenOrientTag = AJUserConfig.getInstance().getOrientation();
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_application_list"));

		AJTools.GetScreenHeight(this);
		AJTools.GetScreenWidth(this);
		findViewById();
		setContentView();
		initPopupWindow();
		setMenuAction();
		doLocalAction();
		setLocalView();// 载入本地数据并显示

	}

	@SuppressWarnings("deprecation")
	private void findViewById() {
		// The scroll container reports page changes back through setIndexChange, because this
		// activity is passed as its AJPageChangeInterface.
		m_aJAppScroll = (AJAppScroll) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_application_layout"));
		m_aJAppScroll.setIndexUI(this);
		m_indexLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_application_indexLayout"));
		m_rootLayout = (RelativeLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_application_rootLayout"));
		m_titleLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_application_titleLayout"));
	}

	private void initPopupWindow() {
		menuView = getLayoutInflater().inflate(
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
						"aj_menu_application"), null);
		// The popup takes its height from the measured menu layout and spans the full width;
		// outside touches are allowed so the popup can be dismissed by tapping elsewhere.
		menuView.measure(1, 1);
		pop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				menuView.getMeasuredHeight());
		pop.setOutsideTouchable(true);
	}

	private void setMenuAction() {
		menuRefreshLayout = (RelativeLayout) menuView
				.findViewById(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "id",
						"aj_app_menu_refresh_layout"));
		menuRefreshImage = (ImageView) menuView.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_app_menu_refresh_gameManager_icon"));
		// Swaps to the pressed icon on ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL,
		// and a refresh runs in both of those last two cases. Returning true consumes every touch
		// on the item.
		menuRefreshLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					menuRefreshImage.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_menu_refresh_pressed"));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					menuRefreshImage.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_menu_refresh"));
					DoRefresh();
				}
				return true;
			}
		});
	}

	/**
	 * Resets paging so a refresh requests from entry 1 again; without it startNum would continue
	 * from where the previous download ended.
	 */
	private void initRuestPara() {
		startNum = 1;
		reqNum = 10;
		reqfinishedNum = 0;
	}

	/**
	 * Adds the navi bar to the title strip, locks the orientation and sets a background tiled to
	 * the display width. Only the exact string "portrait" selects portrait; any other value, null
	 * included, selects landscape.
	 */
	private void setContentView() {
		// 加顶部title
		m_naviBar = new AJNaviBar(this);
		m_naviBar.setNaviBarBg(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable", "aj_navbar_bg"));
		m_naviBar.SetActivityTitle("更多应用");
		m_titleLayout.addView(m_naviBar);
		if ("portrait".equals(screenOrientTag)) {

			// 方向为竖向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Bitmap bg = AJImageCache.GetInstance().LoadImage("aj_app_pbg");
			// 创建平铺后的匹配图片
			Bitmap backgroundBt = AJTools.createRepeater(getWindowManager()
					.getDefaultDisplay().getWidth(), bg);
			BitmapDrawable drawable = new BitmapDrawable(backgroundBt);
			SoftReference<BitmapDrawable> sf = new SoftReference<BitmapDrawable>(
					drawable);
			m_rootLayout.setBackgroundDrawable(sf.get());
		} else {
			// 方向为横向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Bitmap bg = AJImageCache.GetInstance().LoadImage("aj_app_lbg");
			// 创建平铺后的匹配图片
			Bitmap backgroundBt = AJTools.createRepeater(getWindowManager()
					.getDefaultDisplay().getWidth(), bg);
			BitmapDrawable drawable = new BitmapDrawable(backgroundBt);
			SoftReference<BitmapDrawable> sf = new SoftReference<BitmapDrawable>(
					drawable);
			m_rootLayout.setBackgroundDrawable(sf.get());
		}
	}

	private void doLocalAction() {
		// 初始条目的宽度与高度
		m_naviBar.measure(1, 1);
		int m_naviBarHeight = m_naviBar.getMeasuredHeight();
		int m_screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Inflates one grid item only to measure its height.
		View view = LayoutInflater
				.from(AJApplicationList.this)
				.inflate(
						AJTools.reflectResouce(AJGlobalInfo.game_R_className,
								"layout", "aj_app_item"), null);
		AJAppItem aJAppItem = new AJAppItem();
		aJAppItem.mAppIcon = (ImageView) view.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_appIcon"));
		aJAppItem.mAppName = (TextView) view.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_appText"));
		view.measure(1, 1);
		if (view.getMeasuredHeight() != 0) {
			m_itemHeight = view.getMeasuredHeight();
		}

		int statusBarHeight = AJTools.getStatusBarHeight();
		// Cells per page are the column count times the number of whole rows that fit below the
		// navi bar, index strip and status bar. Example: a height of 800 with a 60 navi bar, 50
		// index strip and 40 status bar leaves 650, and 650 / 100 gives 6 rows, so 4 × 6 = 24
		// cells.
		m_maxCountPerPage = m_NumColumns
				* ((m_screenHeight - m_naviBarHeight - m_indexLayoutHeight - statusBarHeight) / m_itemHeight);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the overlay and asks for the server version only on the first resume.
		if (!m_firstAppear) {
			ShowLoadingScreen();
			checkVersion();
			m_firstAppear = true;
		}
		fixCount++;
		// Resumes alternate the scroll offset: the first resume gives fixCount 1 and ScrollX 0,
		// the second gives 2 and 1, and so on, so each resume scrolls to a different x than the
		// last and redraws.
		ScrollX = fixCount % 2 == 0 ? 1 : 0;
		m_aJAppScroll.scrollTo(ScrollX, 0);
		m_aJAppScroll.invalidate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closing the database here is what makes late list replies return early in
		// getNetWorkForLastestData.
		if (aJAppManager != null) {
			aJAppManager.closeDB();
		}
	}

	/**
	 * Opens the database, which stays open until onDestroy, and reads each column as a separate
	 * list. The lists are combined by position, so row i of every column must describe the same
	 * app.
	 */
	private void setLocalView() {

		localAppList = new ArrayList<AJApplicationData>();
		aJAppManager = new AJAppManager(AJApplicationList.this);
		aJAppManager.openDB();
		appNameList = aJAppManager.getGameStringSet("APPNAME");
		gameIdList = aJAppManager.getGameIntSet("GAMEID");
		appPackageList = aJAppManager
				.getGameStringSet("PACKAGENAME");
		appDownUrlList = aJAppManager
				.getGameStringSet("DOWNURL");
		appVersionList = aJAppManager.getGameIntSet("VERSION");
		appIconUrlList = aJAppManager
				.getGameStringSet("ICONURL");

		localVersion = aJAppManager.getVersion(localVersionKey);

		// 若数据库中有数据存储
		if (appNameList != null && appNameList.size() > 0) {
			hasLocalData = true;
			int i;
			for (i = 0; i < appNameList.size(); i++) {
				AJApplicationData ad = new AJApplicationData();
				ad.gameId = (Integer) gameIdList.get(i);
				ad.m_appVersion = ((Integer) appVersionList.get(i));
				ad.m_packageName = ((String) appPackageList.get(i));
				ad.m_appName = ((String) appNameList.get(i));
				ad.m_appDownUrl = ((String) appDownUrlList.get(i));
				ad.m_iconUrl = ((String) appIconUrlList.get(i));
				localAppList.add(ad);
			}

			/**
			 * 设置appPageCount
			 */
			int m_appTotalCount = appNameList.size();
			m_appPageCount = 0;
			// Pages are rounded up. With 30 apps and 24 per page, 30 % 24 is 6, so the count is 30
			// / 24 + 1 = 2.
			if (m_appTotalCount % m_maxCountPerPage == 0) {
				m_appPageCount = (int) (m_appTotalCount / m_maxCountPerPage);
			} else {
				m_appPageCount = m_appTotalCount / m_maxCountPerPage + 1;
			}

			/**
			 * 将page加入到ajAppScroll中
			 */
			for (i = 0; i < m_appPageCount; i++) {
				GridView gridView = new GridView(AJApplicationList.this);
				// Each page gets its own adapter with its page index, so every grid shows its own
				// part of localAppList.
				gridView.setAdapter(new AJAppAdapter(AJApplicationList.this, i,
						m_maxCountPerPage, localAppList, false));
				gridView.setNumColumns(m_NumColumns);
				gridView.setFocusable(false);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setOnItemClickListener(localListener);
				m_aJAppScroll.addView(gridView);
			}

			// The index strip is only created here if none exists yet; showUpdateView and
			// setIndexChange later replace it.
			if (m_aJAppIndexItem == null) {
				m_aJAppIndexItem = new AJAppIndexItem(AJApplicationList.this,
						m_appPageCount, 0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				m_indexLayout.addView(m_aJAppIndexItem.getView(), lp);
			}

		}
	}

	/**
	 * The m_isShowLoading flag makes repeated calls harmless, and the loading view is built and
	 * added only the first time.
	 */
	public void ShowLoadingScreen() {
		if (!m_isShowLoading) {
			m_isShowLoading = true;

			if (m_loadingLayout == null) {
				m_loadingLayout = (LinearLayout) findViewById(AJTools
						.reflectResouce(AJGlobalInfo.game_R_className, "id",
								"aj_application_loadingLayout"));
				View loadingView = new AJLoadingView(AJApplicationList.this,
						"正在载入中...").getView();
				m_loadingLayout.addView(loadingView);
			}
			m_loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the overlay if it was ever created and clears the flag that makes onTrackballEvent
	 * swallow input.
	 */
	private void closeLoading() {
		if (m_loadingLayout != null)
			m_loadingLayout.setVisibility(View.GONE);
		m_isShowLoading = false;
	}

	/**
	 * When neither list has entries, only a toast is shown and the stored version is left
	 * unchanged.
	 */
	private void showUpdateView() {

		if (netDataAppList.size() == 0 && localAppList.size() == 0) {
			AJTools.makeText(AJApplicationList.this, "对不起，暂时没有更多应用数据",
					0).show();
			return;
		}
		// Commits the version first, then drops and recreates the table and writes every network
		// entry, so the database then holds only the latest download. If only the local list has
		// entries, the network list is empty, so the table ends up empty and no pages are added.
		localVersion = tempLocalVersion;
		aJAppManager.saveAppVersion(localVersionKey, localVersion);
		aJAppManager.deleteTable();
		aJAppManager.CreateAppTable();
		int i;
		for (i = 0; i < netDataAppList.size(); i++) {
			AJApplicationData ap = (AJApplicationData) netDataAppList.get(i);
			aJAppManager.saveAppData(ap.gameId, ap.m_appName, ap.m_appDownUrl,
					ap.m_packageName, ap.m_appVersion, ap.m_iconUrl,
					ap.m_recommend, ap.m_bigPicUrl, ap.m_appDesc);
		}

		/**
		 * 设置m_appPageCount
		 */
		m_appPageCount = 0;
		// Same round-up as in setLocalView, here over the network list.
		if (netDataAppList.size() % m_maxCountPerPage == 0) {
			m_appPageCount = (int) (netDataAppList.size() / m_maxCountPerPage);
		} else {
			m_appPageCount = netDataAppList.size() / m_maxCountPerPage + 1;
		}
		// Old pages and the old index strip are removed before the new set is added, so pages from
		// the database list are not mixed with network pages.
		m_aJAppScroll.removeAllViews();
		m_indexLayout.removeAllViews();
		m_aJAppIndexItem = new AJAppIndexItem(AJApplicationList.this,
				m_appPageCount, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		m_indexLayout.addView(m_aJAppIndexItem.getView(), lp);

		for (i = 0; i < m_appPageCount; i++) {
			GridView gridView = new GridView(AJApplicationList.this);
			gridView.setAdapter(new AJAppAdapter(AJApplicationList.this, i,
					m_maxCountPerPage, netDataAppList, true));
			gridView.setNumColumns(m_NumColumns);
			gridView.setFocusable(false);
			gridView.setVerticalScrollBarEnabled(false);
			// These pages use listener, so taps now index into netDataAppList rather than
			// localAppList.
			gridView.setOnItemClickListener(listener);
			m_aJAppScroll.addView(gridView);
		}

		hasLocalData = true;

	}

	private void checkVersion() {
		// The reply is handled in HandleCheckVersion with the version read from the database, or
		// the last committed one after an update.
		AJApplicationRequest.RequestAppVersion(0,
				AppleJuice.GetInstance().m_gameID, 3, localVersion,
				new IRequestCallBack() {
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleCheckVersion(retMap);
					}
				});
	}

	/**
	 * 根据checkVersion返回的结果,调用此方法获取最新的应用数据
	 */
	private void getNetWorkForLastestData() {
		if (netDataAppList == null) {
			netDataAppList = new ArrayList<AJApplicationData>();
		}
		// Requests reqNum entries starting at startNum; HandleRequestApp advances startNum and
		// calls back here until the list is complete.
		AJApplicationRequest.RequestAppList(0,
				AppleJuice.GetInstance().m_gameID, 3, startNum, reqNum,
				new IRequestCallBack() {
					public void RequestFinished(HashMap<String, Object> retMap) {
						// The database is closed once onDestroy has run, so a late reply is dropped.
						if (aJAppManager.aJAppleJuiceDatabase == null) {
							return;
						}
						HandleRequestApp(retMap);
					}
				});
	}

	/**
	 * Used so that error and status toasts are only shown while this screen is on top.
	 */
	public boolean checkIsShowAppActivity(String activityName) {
		if (activityName == null)
			return false;

		boolean isShowing = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked, and only by a class-name
		// suffix. An empty task list counts as not showing.
		java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty())
			return false;
		ComponentName cn = tasks.get(0).topActivity;
		isShowing = cn.getClassName().endsWith(activityName);

		return isShowing;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// While the loading overlay is up, trackball input is consumed and not passed on.
		if (m_isShowLoading)
			return true;
		else
			return super.onTrackballEvent(event);
	}

	private void HandleCheckVersion(HashMap<String, Object> retMap) {
		// 先从retMap中解出数据
		Integer errorNo = (Integer) retMap.get("errorNo");
		// 判断是否错误
		if (errorNo != null && errorNo != 0) {
			// 错误号
			int ret = (Integer) retMap.get("errorNo");
			if (ret != 0) {
				// 返回错误的处理
				closeLoading();
				if (checkIsShowAppActivity(AJApplicationList.class.getName())) {
					String errorDesc = AJErrorNo.sGetErrorDescription(ret);
					AJTools.makeText(AJApplicationList.this, errorDesc,
							1).show();
				}
				return;
			}
		}
		// 有回应包,处理成需要的格式
		TCSMoreAppGetVerRes tCSMoreAppGetVerRes = new TCSMoreAppGetVerRes();
		TCSMoreAppPkg tCSMoreAppPkg = (TCSMoreAppPkg) retMap
				.get("data");
		tCSMoreAppGetVerRes.UnPack(tCSMoreAppPkg.stBody.szData);
		// A newer server version starts a fresh download into a cleared list. If the version is
		// not newer but nothing is cached, the list is downloaded anyway; in that branch
		// tempLocalVersion is not updated, so showUpdateView saves whatever value it held before.
		if (tCSMoreAppGetVerRes.dwServerVer > localVersion) {
			// 准备取数据
			tempLocalVersion = tCSMoreAppGetVerRes.dwServerVer;
			if (null != netDataAppList) {
				netDataAppList.clear();
			}
			getNetWorkForLastestData();
		} else {
			// 无可更新数据
			if (hasLocalData) {
				// 如果有本地数据
				if (this
						.checkIsShowAppActivity(AJApplicationList.class.getName())) {
					AJTools.makeText(AJApplicationList.this,
									"您现在的应用已经是最新的了",
									0).show();
				}
				closeLoading();
			} else {
				// 如果无本地数据
				if (null != netDataAppList) {
					netDataAppList.clear();
				}
				getNetWorkForLastestData();
			}
		}
	}

	/**
	 * Handles one batch of the paged download. For example, with a total of 25 and batches of 10:
	 * 10 + 0 < 25 so reqfinishedNum becomes 10 and startNum 11; then 10 + 10 < 25 so they become
	 * 20 and 21; then 5 + 20 is not below 25, so the last batch is stored and the view is updated.
	 */
	private void HandleRequestApp(HashMap<String, Object> retMap) {
		// 先从retMap中解出数据
		Integer errorNo = (Integer) retMap.get("errorNo");
		// 判断是否错误, errorNo为空或者是0 都表示当前无错误
		if (errorNo != null && errorNo != 0) {
			int ret = (Integer) retMap.get("errorNo");
			if (ret != 0) {
				// 返回错误的处理
				closeLoading();
				if (checkIsShowAppActivity(AJApplicationList.class.getName())) {
					String errorDesc = AJErrorNo.sGetErrorDescription(ret);
					AJTools.makeText(AJApplicationList.this, errorDesc,
							1).show();
				}
				return;
			}
		}
		// 有回应包
		TCSMoreAppRes tCSMoreAppRes = new TCSMoreAppRes();
		TCSMoreAppPkg tCSMoreAppPkg = (TCSMoreAppPkg) retMap
				.get("data");
		tCSMoreAppRes.UnPack(tCSMoreAppPkg.stBody.szData);
		// Pages are requested until the count returned so far reaches the server's total or a
		// page comes back empty. Each batch advances startNum by the number of entries returned,
		// including filtered ones.
		if (tCSMoreAppRes.dwRetCount > 0 && tCSMoreAppRes.dwRetCount + reqfinishedNum < tCSMoreAppRes.dwTotalCount) {
			reqfinishedNum += tCSMoreAppRes.dwRetCount;
			startNum += tCSMoreAppRes.dwRetCount;
			int j = 0;
			// i counts returned entries and j indexes astAppLists, and both advance together.
			// Entries with dwRecommend equal to 1 are skipped, so netDataAppList can end up
			// shorter than the number of entries returned.
			for (int i = 0; i < tCSMoreAppRes.dwRetCount; i++) {
				if (tCSMoreAppRes.astAppLists[j].dwRecommend == 1) { // 如果是精品游戏，则过滤
					j++;
					continue;
				}
				AJApplicationData aj = new AJApplicationData();
				aj.gameId = tCSMoreAppRes.astAppLists[j].dwAppID;
				aj.m_appDownUrl = tCSMoreAppRes.astAppLists[j].szUrl;
				aj.m_packageName = tCSMoreAppRes.astAppLists[j].szSchema;
				aj.m_appName = tCSMoreAppRes.astAppLists[j].szAppName;
				aj.m_iconUrl = tCSMoreAppRes.astAppLists[j].szIcon;
				aj.m_recommend = tCSMoreAppRes.astAppLists[j].dwRecommend;
				aj.m_bigPicUrl = tCSMoreAppRes.astAppLists[j].szBigPicUrl;
				aj.m_appDesc = tCSMoreAppRes.astAppLists[j].szDesc;
				netDataAppList.add(aj);
				j++;
			}
			getNetWorkForLastestData();
		} else {
			int j = 0;
			for (int i = 0; i < tCSMoreAppRes.dwRetCount; i++) {
				if (tCSMoreAppRes.astAppLists[j].dwRecommend == 1) { // 如果是精品游戏，则过滤
					j++;
					continue;
				}
				AJApplicationData aj = new AJApplicationData();
				aj.gameId = tCSMoreAppRes.astAppLists[j].dwAppID;
				aj.m_appDownUrl = tCSMoreAppRes.astAppLists[j].szUrl;
				aj.m_packageName = tCSMoreAppRes.astAppLists[j].szSchema;
				aj.m_appName = tCSMoreAppRes.astAppLists[j].szAppName;
				aj.m_iconUrl = tCSMoreAppRes.astAppLists[j].szIcon;
				aj.m_recommend = tCSMoreAppRes.astAppLists[j].dwRecommend;
				aj.m_bigPicUrl = tCSMoreAppRes.astAppLists[j].szBigPicUrl;
				aj.m_appDesc = tCSMoreAppRes.astAppLists[j].szDesc;
				netDataAppList.add(aj);
				j++;
			}
			// Only the final batch closes the overlay and rebuilds the view; earlier batches only
			// add to netDataAppList.
			closeLoading();
			this.showUpdateView();
		}
	}

	/** 以下为listener */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {// 在线点击item
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// The grid reports a position within its own page, so the page's index in the scroll
			// container times the page size is added. Example: the fourth cell (3) on the second
			// page (1) with 24 per page gives 27.
			position += m_aJAppScroll.indexOfChild(parent) * m_maxCountPerPage;
			// An installed app is launched and logged with 1, otherwise its download link is
			// offered and the click is logged with 0. The logged position is the list-wide index.
			if (checkInstall(netDataAppList.get(position).m_packageName)) {
				callLocalApp(netDataAppList.get(position).m_packageName);
				reportLog(AppleJuice.GetInstance().m_gameID,
						netDataAppList.get(position).gameId,
						System.currentTimeMillis() / 1000,
						AppleJuice.GetInstance().m_Uin, position, (short) 1);
			} else {
				callDownApp(AJTools.resetLink(AJApplicationList.this,
						netDataAppList.get(position).m_appDownUrl));
				reportLog(AppleJuice.GetInstance().m_gameID,
						netDataAppList.get(position).gameId,
						System.currentTimeMillis() / 1000,
						AppleJuice.GetInstance().m_Uin, position, (short) 0);
			}
		}
	};

	public AdapterView.OnItemClickListener localListener = new AdapterView.OnItemClickListener() {// 离线点击item

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Same as listener but indexes localAppList, which backs the pages built from the
			// database.
			position += m_aJAppScroll.indexOfChild(parent) * m_maxCountPerPage;
			if (checkInstall(localAppList.get(position).m_packageName)) {
				callLocalApp(localAppList.get(position).m_packageName);
				reportLog(AppleJuice.GetInstance().m_gameID,
						localAppList.get(position).gameId,
						System.currentTimeMillis() / 1000,
						AppleJuice.GetInstance().m_Uin, position, (short) 1);
			} else {
				callDownApp(AJTools.resetLink(AJApplicationList.this,
						localAppList.get(position).m_appDownUrl));
				reportLog(AppleJuice.GetInstance().m_gameID,
						localAppList.get(position).gameId,
						System.currentTimeMillis() / 1000,
						AppleJuice.GetInstance().m_Uin, position, (short) 0);
			}
		}
	};

	/** 以下为私有方法 **/

	private boolean checkInstall(String pakageName) {
		// 根据包名判断应用是否已安装
		boolean isInstall = (AJTools.isInstalledApp(AJApplicationList.this,
				pakageName, true).equals("installed"));
		// True only when the helper returns exactly "installed".
		return isInstall;
	}

	private void callDownApp(final String url) {
		if (url != null || URLUtil.isNetworkUrl(url)) {
			// Asks before leaving the app and cannot be dismissed with back; cancelling does
			// nothing.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您还未安装此应用，是否下载")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Links with this marker open in AJWebActivity as a single
									// page; any other link goes to an ACTION_VIEW intent, and a
									// failure to start one shows a toast instead of throwing.
									if (url.indexOf("pull_browser=1") > -1) {
										Intent intent = new Intent(
												AJApplicationList.this,
												AJWebActivity.class);
										intent.putExtra("url", url);
										intent.putExtra(
												"singlePage",
												true);
										startActivity(intent);
									} else {
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										try{
										startActivity(intent);
										}catch(Exception e){
											AJTools.makeText(AJApplicationList.this,
															"浏览器异常,请检查浏览器是否安装或启用",
															0).show();
										}
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							}).setCancelable(false).show();
		} else {
			AJTools.makeText(AJApplicationList.this, "下载地址有误", 0)
					.show();
		}

	}

	private void callLocalApp(String packageName) {
		/**
		 * 利用startActivity(Intent)函数启动应用
		 */
		if (packageName != null) {
			PackageManager packageManager = null;
			Intent intent = null;
			// 获取packageManager
			packageManager = getPackageManager();
			intent = new Intent();
			// 通过包管理器获得指定包名包含的android.intent.category.LAUNCHER类型的Activity
			intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				AJTools.makeText(AJApplicationList.this,
						"获取游戏信息有误，不能启动该应用", 0).show();
			} else {
				startActivity(intent);
			}
		} else {
			AJTools.makeText(AJApplicationList.this,
					"获取游戏信息有误，不能启动该应用", 0).show();
		}
	}

	/** 接口方法 **/

	public void setIndexChange(int currentIndex) {
		// Called by the scroll container on page changes; the indicator is rebuilt from scratch
		// with the new current page and the current page count.
		m_indexLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_aJAppIndexItem = new AJAppIndexItem(AJApplicationList.this,
				m_appPageCount, currentIndex);
		m_indexLayout.addView(m_aJAppIndexItem.getView(), lp);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 监听menu键，弹出menu菜单条
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!pop.isShowing()) {
				pop
						.setAnimationStyle(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "style",
								"aj_menu"));
				pop.update();
				pop.showAtLocation((View) findViewById(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "id",
						"aj_application_rootLayout")), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			} else {
				pop.dismiss();
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 内部类 */
	class AJAppItem {
		ImageView mAppIcon;
		TextView mAppName;

	}

	/**
	 * Resets paging, shows the overlay and starts again from the version check, so a refresh only
	 * downloads when the server version is newer or nothing has been shown yet.
	 */
	private void DoRefresh() {
		initRuestPara();
		ShowLoadingScreen();
		checkVersion();

	}
	
	/**
	 * Same text as the marker tested in callDownApp.
	 */
	private final String NEEDJUMPURL = "pull_browser=1";
	
	private final int ACTION_LOG_TYPE = 10002;
	private void reportLog(long gameId, long appId, long clickTime,
			long uin, int position, short lauchGame) {
		// StartLog returns a handle; fields are added only when it is positive, in the order game,
		// app, click time in seconds, user, position and launch flag, and EndLog is called with
		// whatever handle was returned.
		long reportResult = AJLogService.StartLog(Short.valueOf("1"),
				AJGlobalInfo.AJGAMEID, ACTION_LOG_TYPE);
		if (reportResult > 0) {
			AJLogService.AddLong(gameId, reportResult);
			AJLogService.AddLong(appId, reportResult);
			AJLogService.AddLong(clickTime, reportResult);
			AJLogService.AddLong(uin, reportResult);
			AJLogService.AddInt(position, reportResult);
			AJLogService.AddShort(lauchGame, reportResult);
			
		}
		AJLogService.EndLog(reportResult);
	}
}
