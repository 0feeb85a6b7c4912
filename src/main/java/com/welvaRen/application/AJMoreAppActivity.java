/*
 * Shows a list of other applications, first from a local database and then refreshed from the
 * server when the server reports a newer version. onCreate reads the stored version and rows and
 * displays them. DoRequests asks for the server version, and handleCheckVersion either keeps the
 * local list or resets paging and calls getNetworkData. getNetworkData chains page requests
 * through handleGetMoreApp until the total is reached, then saves everything and rebuilds the
 * list. Rows with recommend 1 form one combined hot resource at the top, rows with recommend 0
 * become normal cells, and each tap either launches the installed app or offers a download, then
 * is logged.
 */
package com.welvaRen.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSMoreAppGetVerRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppRes;
import com.welvaRen.network.requests.AJApplicationRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJMoreAppHotResource;
import com.welvaRen.ui.cells.AJMoreAppNormalCell;
import com.welvaRen.ui.cells.AJMoreAppNormalResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;
import com.welvaRen.web.AJWebActivity;

import java.util.HashMap;
import java.util.Vector;

public class AJMoreAppActivity extends AJListActivity {

	/**
	 * Page size sent with each list request; each reply can add at most this many rows.
	 */
	private final int REQUEST_NUM = 10; // 请求个数
	/**
	 * Marker substring in a download URL; when present, the download page opens in AJWebActivity
	 * instead of an ACTION_VIEW intent.
	 */
	private final String NEEDJUMPURL = "pull_browser=1"; // 跳转标示

	/**
	 * Read from the database in getLocalData, replaced by the server version only when that is
	 * larger, and written back in saveMoreApp.
	 */
	private long mLocalVersion; // 本地版本
	/**
	 * Holds every row shown; filled from the database, then rebuilt page by page from the network;
	 * handleCheckVersion treats null as nothing stored locally.
	 */
	private Vector<AJApplicationData> mMoreAppInfoMap; // 更多应用列表信息

	/**
	 * One-based index of the first item in the next page request, advanced by each page's returned
	 * count.
	 */
	private int mStartNum = 1; // 当前拉取开始游戏编号
	/**
	 * Items received so far in the current paging run, compared with the server total to decide
	 * whether another page is needed.
	 */
	private int mGetCount; // 已获取应用个数

	private AJAppManager mAppManager; // 数据库操作类

	/**
	 * Blocks a second tap on a normal cell until the first finishes; cleared after a launch, a
	 * rejected URL or either dialog button.
	 */
	private boolean mIsClick = false; // 是否点击

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Locks orientation to the configured value; any other value leaves the default
		// orientation.
		if ("portrait".equals(AJUserConfig.getInstance().getOrientation())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("landscape".equals(AJUserConfig.getInstance()
				.getOrientation())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);

		requestListView();
		SetTitle("更多应用");
		SetTemplateCells(AJMoreAppNormalCell.class);

		// The database must be open before getLocalData, which reads through mAppManager.
		initMoreAppDB();
		initPopupWindow();

		// Shows the stored list at once; the server version check runs separately in DoRequests.
		getLocalData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing also nulls mAppManager, which lets page replies arriving later be dropped.
		closeMoreAppDB();
	}

	@Override
	public void DoRequests() {

		// Sends the local version; the reply is handled in handleCheckVersion.
		AJApplicationRequest.RequestAppVersion(0L,
				AppleJuice.GetInstance().m_gameID, 3L, mLocalVersion,
				new IRequestCallBack() {
					public void RequestFinished(HashMap<String, Object> retMap) {
						// Every path through handleCheckVersion and handleGetMoreApp ends by
						// hiding this again, except while more pages are still being fetched.
						ShowLoadingScreen();
						handleCheckVersion(retMap);
					}
				});

	}

	@Override
	public void initPopupWindow() {
		// The layout ID is looked up by name through the game's R class.
		menuView = getLayoutInflater().inflate(
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
						"aj_menu_application"), null);
		// Gives the view a measured height, which sizes the popup below.
		menuView.measure(1, 1);

		/**
		 * PopupWindow 大小一定要和菜单布局的大小一致
		 * */
		pop = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
				menuView.getMeasuredHeight());
		pop.setOutsideTouchable(true);

		setMenuAction();
	}

	@Override
	public void setMenuAction() {

		final RelativeLayout menuRefreshLayout = (RelativeLayout) menuView
				.findViewById(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "id",
						"aj_app_menu_refresh_layout"));
		final ImageView menuRefreshImage = (ImageView) menuView
				.findViewById(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "id",
						"aj_app_menu_refresh_gameManager_icon"));

		// Swaps the icon to its pressed image on down and back on up or cancel; refresh runs on
		// either up or cancel, and returning true consumes every event.
		menuRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					menuRefreshImage.setBackgroundResource(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"drawable", "aj_menu_refresh_pressed"));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					menuRefreshImage.setBackgroundResource(AJTools
							.reflectResouce(AJGlobalInfo.game_R_className,
									"drawable", "aj_menu_refresh"));
					DoRefresh();
				}
				return true;
			}
		});
	}

	/**
	 * 列表点击响应
	 * */
	@Override
	protected void OnCellClick(AJResource res, int pos) {

		// Only normal cells are handled here; any other resource type goes straight to the super
		// call.
		if (!mIsClick && res.getClass() == AJMoreAppNormalResource.class) {
			mIsClick = true;
			AJMoreAppNormalResource clickRes = (AJMoreAppNormalResource) res;
			if (checkInstall(clickRes.mPackageName)) {
				startApp(clickRes.mPackageName);

				reportLog(AppleJuice.GetInstance().m_gameID,
						clickRes.m_resourceID, System.currentTimeMillis(),
						AppleJuice.GetInstance().m_Uin, pos, (short) 1);

				// Launching finishes at once, so the guard is cleared here; the download path
				// leaves it set until the dialog is closed.
				mIsClick = false;
			} else {
				// The stored link is passed through AJTools.resetLink before downloadApp checks
				// it.
				downloadApp(AJTools.resetLink(this, clickRes.mAppDownUrl));

				reportLog(AppleJuice.GetInstance().m_gameID,
						clickRes.m_resourceID, System.currentTimeMillis(),
						AppleJuice.GetInstance().m_Uin, pos, (short) 0);
			}

		}
		super.OnCellClick(res, pos);
	}

	/**
	 * 修改列表样式
	 * */
	private void requestListView() {
		// Transparent background and zero margins so the list fills its parent layout.
		m_listView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_listView
				.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		m_relativeLayout.requestLayout();
	}

	/**
	 * 数据库操作
	 * */

	private void initMoreAppDB() { // 打开数据库

		mAppManager = new AJAppManager(this);
		mAppManager.openDB();

	}

	private void closeMoreAppDB() { // 关闭数据库

		if (mAppManager != null) {
			mAppManager.closeDB();
			mAppManager = null;
		}

	}

	private void getLocalData() { // 获取本地数据数据版本及数据列表

		// The version is stored per game ID.
		mLocalVersion = mAppManager.getVersion(AppleJuice.GetInstance().m_gameID); // 获取本地版本
		mMoreAppInfoMap = mAppManager.getMoreAppInfo(); // 获取table相关信息map
		showMoreApp(); // 显示列表

	}

	
	/**
	 * Requests REQUEST_NUM items starting at mStartNum; replies continue in handleGetMoreApp.
	 */
	private void getNetworkData() { // 拉分页列表
		AJApplicationRequest.RequestAppList(0L,
				AppleJuice.GetInstance().m_gameID, 3L, mStartNum, // 起始编号
				REQUEST_NUM, new IRequestCallBack() {

					public void RequestFinished(HashMap<String, Object> retMap) { // 拉列表回调函数
						// The database is closed once onDestroy has run, so a late reply is dropped.
						if (mAppManager == null) {
							return;
						}
						handleGetMoreApp(retMap);
					}
				});
	}

	/**
	 * 显示更多应用
	 * */
	private void showMoreApp() {

		// With no rows, no resources are added and Reload is not called.
		if (mMoreAppInfoMap == null || mMoreAppInfoMap.size() == 0) {
			return;
		}

		// The first pass collects recommend 1 rows, added as one hot resource with ID 0 ahead of
		// the normal cells; rows with any other value than 0 or 1 appear in neither pass.
		Vector<AJApplicationData> recommendMap = null;

		for (int i = 0; i < mMoreAppInfoMap.size(); i++) {

			// 数据库对应table信息
			AJApplicationData moreAppInfo = mMoreAppInfoMap.get(i);

			// 猜你喜欢列表数据
			if (moreAppInfo.m_recommend == 1) {
				if (recommendMap == null) {
					recommendMap = new Vector<AJApplicationData>();
				}
				recommendMap.add(moreAppInfo);
			}
		}

		// 添加猜你喜欢资源
		if (null != recommendMap && recommendMap.size() > 0) {
			AJMoreAppHotResource res = new AJMoreAppHotResource();
			res.m_resourceID = 0;
			res.mMoreAppHotMap = recommendMap;

			AddResouce(res);
		}

		// 添加普通应用
		for (int i = 0; i < mMoreAppInfoMap.size(); i++) {
			AJApplicationData moreAppInfo = mMoreAppInfoMap.get(i);
			if (moreAppInfo.m_recommend == 0) {
				AJMoreAppNormalResource res = new AJMoreAppNormalResource();
				res.m_resourceID = moreAppInfo.gameId;
				res.mAppName = moreAppInfo.m_appName;
				res.mPackageName = moreAppInfo.m_packageName;
				res.mAppDownUrl = moreAppInfo.m_appDownUrl;
				res.mAppVersion = moreAppInfo.m_appVersion;
				res.mAppDesc = moreAppInfo.m_appDesc;
				res.mIconUrl = moreAppInfo.m_iconUrl;

				AddResouce(res);
			}
		}

		Reload();

	}

	/**
	 * 保存更多应用信息
	 * */
	private void saveMoreApp() {

		// 保存版本iD
		mAppManager.saveAppVersion(AppleJuice.GetInstance().m_gameID,
				mLocalVersion);

		// 云端有更新，删除table；table不存在则创建
		mAppManager.deleteTable();
		// Dropping and recreating the table makes the saved rows replace the old set entirely
		// rather than merge with it.
		mAppManager.CreateAppTable();

		// 保存列表信息
		for (int i = 0; i < mMoreAppInfoMap.size(); i++) {

			// 数据库对应table信息
			AJApplicationData moreAppInfo = mMoreAppInfoMap.get(i);

			mAppManager.saveAppData(moreAppInfo.gameId, moreAppInfo.m_appName,
					moreAppInfo.m_appDownUrl, moreAppInfo.m_packageName,
					moreAppInfo.m_appVersion, moreAppInfo.m_iconUrl,
					moreAppInfo.m_recommend, moreAppInfo.m_bigPicUrl,
					moreAppInfo.m_appDesc);

		}
	}

	/**
	 * 处理拉版本号回调
	 * */
	private void handleCheckVersion(HashMap<String, Object> retMap) {

		// A missing errorNo is treated as success.
		Integer errorNo = (Integer) retMap.get("errorNo");
		if (errorNo == null || errorNo == 0) {
			TCSMoreAppGetVerRes tcsMoreAppGetVerRes = new TCSMoreAppGetVerRes();
			TCSMoreAppPkg tcsMoreAppPkg = (TCSMoreAppPkg) retMap.get("data");
			tcsMoreAppGetVerRes.UnPack(tcsMoreAppPkg.stBody.szData);

			// Only a strictly newer server version forces a reload; paging restarts at 1 with
			// count 0, and the list and resources are cleared so pages append to an empty list.
			if (tcsMoreAppGetVerRes.dwServerVer > mLocalVersion) { // 更新版本
				mLocalVersion = tcsMoreAppGetVerRes.dwServerVer;
				mStartNum = 1;
				mGetCount = 0;

				if (mMoreAppInfoMap != null) {
					mMoreAppInfoMap.clear();
				}

				ClearResources();
				getNetworkData();

			} else {
				// Same version but nothing read locally, so the list is fetched anyway.
				if (mMoreAppInfoMap == null) {
					// 本地无数据，需要拉取网络数据
					mStartNum = 1;
					mGetCount = 0;
					ClearResources();
					getNetworkData();
				} else {
					// 本地有数据，无需更新
					HideLoadingScreen(true);
				}
			}

		} else {
			// On error the toast shows the description and the list already shown stays.
			String errorDesc = AJErrorNo.sGetErrorDescription(errorNo);
			AJTools.makeText(this, errorDesc, Toast.LENGTH_SHORT).show();
			HideLoadingScreen(true);
		}
	}

	/**
	 * 处理拉更多应用列表回调函数
	 * */
	private void handleGetMoreApp(HashMap<String, Object> retMap) {

		Integer errorNo = (Integer) retMap.get("errorNo");
		// 初始化列表数据
		if (errorNo == null || errorNo == 0) {

			// Created here when no local rows were read.
			if (mMoreAppInfoMap == null) {
				mMoreAppInfoMap = new Vector<AJApplicationData>();
			}

			// 赋值list
			TCSMoreAppRes tcsMoreAppRes = new TCSMoreAppRes();
			TCSMoreAppPkg tcsMoreAppPkg = (TCSMoreAppPkg) retMap.get("data");
			tcsMoreAppRes.UnPack(tcsMoreAppPkg.stBody.szData);

			// Paging example, with a total of 25 and pages of 10: 10+0<25 gives count 10 and start
			// 11. Then 10+10<25 gives count 20 and start 21. The last page returns 5, and 5+20=25
			// is not less than 25, so the else branch finishes. An empty page also finishes there.
			if (tcsMoreAppRes.dwRetCount > 0 && tcsMoreAppRes.dwRetCount + mGetCount < tcsMoreAppRes.dwTotalCount) { // 未获取所有
				// Both counters grow by the same amount, so mStartNum stays one past the items
				// received.
				mGetCount += tcsMoreAppRes.dwRetCount;
				mStartNum += tcsMoreAppRes.dwRetCount;
				for (int i = 0; i < tcsMoreAppRes.dwRetCount; i++) {
					AJApplicationData moreAppInfo = new AJApplicationData();
					moreAppInfo.gameId = tcsMoreAppRes.astAppLists[i].dwAppID;
					moreAppInfo.m_appDownUrl = tcsMoreAppRes.astAppLists[i].szUrl;
					// The schema string is stored as the package name that checkInstall and
					// startApp use.
					moreAppInfo.m_packageName = tcsMoreAppRes.astAppLists[i].szSchema;
					moreAppInfo.m_appName = tcsMoreAppRes.astAppLists[i].szAppName;
					moreAppInfo.m_iconUrl = tcsMoreAppRes.astAppLists[i].szIcon;
					moreAppInfo.m_recommend = tcsMoreAppRes.astAppLists[i].dwRecommend;
					moreAppInfo.m_bigPicUrl = tcsMoreAppRes.astAppLists[i].szBigPicUrl;
					moreAppInfo.m_appDesc = tcsMoreAppRes.astAppLists[i].szDesc;

					mMoreAppInfoMap.add(moreAppInfo);
				}

				// Another page is requested; the loading screen stays until the last page.
				getNetworkData();
			} else { // 已获取所有
				// The final page, possibly empty, is copied before the whole list is saved and
				// displayed.
				for (int i = 0; i < tcsMoreAppRes.dwRetCount; i++) {
					AJApplicationData moreAppInfo = new AJApplicationData();
					moreAppInfo.gameId = tcsMoreAppRes.astAppLists[i].dwAppID;
					moreAppInfo.m_appDownUrl = tcsMoreAppRes.astAppLists[i].szUrl;
					moreAppInfo.m_packageName = tcsMoreAppRes.astAppLists[i].szSchema;
					moreAppInfo.m_appName = tcsMoreAppRes.astAppLists[i].szAppName;
					moreAppInfo.m_iconUrl = tcsMoreAppRes.astAppLists[i].szIcon;
					moreAppInfo.m_recommend = tcsMoreAppRes.astAppLists[i].dwRecommend;
					moreAppInfo.m_bigPicUrl = tcsMoreAppRes.astAppLists[i].szBigPicUrl;
					moreAppInfo.m_appDesc = tcsMoreAppRes.astAppLists[i].szDesc;

					mMoreAppInfoMap.add(moreAppInfo);
				}
				HideLoadingScreen(true);

				// 保存数据并显示列表
				saveMoreApp();
				showMoreApp();
			}

		} else {
			String errorDesc = AJErrorNo.sGetErrorDescription(errorNo);
			AJTools.makeText(this, errorDesc, Toast.LENGTH_SHORT).show();
			HideLoadingScreen(true);
		}

	}

	private boolean checkInstall(String packageName) {
		String status = AJTools.isInstalledApp(this,
				packageName, true);
		// Any status other than the exact string "installed" counts as not installed.
		if (status.equals("installed")) {
			return true;
		} else {
			return false;
		}
	}

	private void startApp(String packageName) {
		if (packageName == null) {
			AJTools.makeText(this, "获取游戏信息有误，不能启动该应用",
					Toast.LENGTH_SHORT).show();
		} else {
			final PackageManager packageManager = getPackageManager();
			Intent intent = new Intent();
			// getLaunchIntentForPackage returns null when the package has no launchable activity.
			intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				AJTools.makeText(this, "获取游戏信息有误，不能启动该应用",
						Toast.LENGTH_SHORT).show();
			} else {
				startActivity(intent);
			}
		}
	}

	private void downloadApp(final String url) {

		// A rejected URL gets no dialog, so the guard is cleared here instead.
		if (url == null || !URLUtil.isNetworkUrl(url)) {
			AJTools.makeText(this, "下载地址有误", Toast.LENGTH_SHORT).show();
			mIsClick = false;
		} else {
			// Not cancelable, so only the two buttons close it and each clears mIsClick.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您还未安装此应用，是否下载")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mIsClick = false;
									if (url.indexOf(NEEDJUMPURL) > -1) { // URL包含需跳转给浏览器下载标志

										Intent intent = new Intent(
												AJMoreAppActivity.this,
												AJWebActivity.class);
										intent.putExtra("url", url);
										intent.putExtra("singlePage", true);
										startActivity(intent);

									} else { // 正常跳转

										Uri uri = Uri.parse(url);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);

										// startActivity throws when no application can handle the
										// URL, which the toast reports.
										try {
											startActivity(intent);
										} catch (Exception e) {
											AJTools.makeText(
													AJMoreAppActivity.this,
													"浏览器异常,请检查浏览器是否安装或启用",
													Toast.LENGTH_SHORT).show();
										}

									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									mIsClick = false;

								}
							}).setCancelable(false).show();
		}

	}
	/**
	 * @param gameId 游戏ID
	 * @param appId 应用ID
	 * @param clickTime 点的时间
	 * @param uin 用户UIN
	 * @param pos 点击位置
	 * @param state 是否启动游戏（0：否；1：是）*/
	// 上报点击数据
	private void reportLog(long gameId, long appId, long clickTime, long uin,
			int pos, short state) {
		// Fields are added only for a positive log ID, in the order gameId, appId, clickTime, uin,
		// pos, state; EndLog is called either way.
		long logId = AJLogService.StartLog(1, 1000L, 10002L);
		if (logId > 0) {
			AJLogService.AddLong(gameId, logId);
			AJLogService.AddLong(appId, logId);
			AJLogService.AddLong(clickTime, logId);
			AJLogService.AddLong(uin, logId);
			AJLogService.AddInt(pos, logId);
			AJLogService.AddShort(state, logId);
		}
		AJLogService.EndLog(logId);
	}

}
