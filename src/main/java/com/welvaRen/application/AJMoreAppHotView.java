/*
 * Shows recommended applications as a horizontally scrolling row of up to four pictures.
 * initImageView builds the four image views once, each placed right of the one before. setResource
 * shows one view per item, attaches its tap handler and hides the rest. downloadImage and
 * cancelDownloadImage start and stop loading for the shown items, so setResource must run first. A
 * tap launches the installed app or offers a download, and is logged like the activity's list
 * taps.
 */
package com.welvaRen.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.garbelix.ledou.R;

import java.util.Vector;

public class AJMoreAppHotView extends HorizontalScrollView {

	/* Basic View */
	private RelativeLayout mRLContent; // 布局
	/**
	 * Views get IDs VIEW_ID to VIEW_ID+3, which the RIGHT_OF rules refer to.
	 */
	private final int VIEW_ID = R.string.hello; // 布局ID
	private final int VIEW_COUNT = 4; // 图片个数

	private Vector<AJImageView> mImageViewMap; // 显示图片列表

	/**
	 * Width of each picture slot, derived from the screen width and orientation.
	 */
	private Long mImageWidth; // 图片宽度

	/* Data */
	private Vector<AJApplicationData> mRecommendMap; // 猜你喜欢列表数据
	/**
	 * Sets how many views are shown, loaded and stopped; it stays 0 until setResource runs.
	 */
	private int mRecommendCount; // 猜你喜欢个数

	private boolean mIsClick = false; // 是否点击

	public AJMoreAppHotView(Context context) {
		super(context);
		initImageView();
	}

	public void setResource(Vector<AJApplicationData> moreAppHotMap) {
		mRecommendMap = moreAppHotMap;

		// At most VIEW_COUNT items can be given, since only that many views exist.
		mRecommendCount = mRecommendMap.size();

		for (int i = 0; i < mRecommendCount; i++) {
			// The final copy lets each listener log its own position j.
			final int j = i;
			mImageViewMap.get(i).setVisibility(View.VISIBLE);
			final AJApplicationData moreAppInfo = mRecommendMap.get(i);

			mImageViewMap.get(i).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (mIsClick) {
						return;
					}

					mIsClick = true;

					if (checkInstall(moreAppInfo.m_packageName)) {

						startApp(moreAppInfo.m_packageName);

						reportLog(AppleJuice.GetInstance().m_gameID,
								mRecommendMap.get(j).gameId,
								System.currentTimeMillis(),
								AppleJuice.GetInstance().m_Uin, j, (short) 1);

						mIsClick = false;
					} else {

						// The stored download URL is used as it is.
						downloadApp(moreAppInfo.m_appDownUrl);
						reportLog(AppleJuice.GetInstance().m_gameID,
								mRecommendMap.get(j).gameId,
								System.currentTimeMillis(),
								AppleJuice.GetInstance().m_Uin, j, (short) 0);
					}

				}
			});

		}

		// For example, with 2 items, i runs from 3 down to 2 and both views are hidden.
		if (mRecommendCount < VIEW_COUNT) {
			for (int i = VIEW_COUNT - 1; i > mRecommendCount - 1; i--) {
				mImageViewMap.get(i).setVisibility(View.GONE);
			}
		}

	}

	public void downloadImage() {
		for (int i = 0; i < mRecommendCount; i++) {
			mImageViewMap.get(i).LoadGameWithURL(
					mRecommendMap.get(i).m_bigPicUrl,
					AJURLService.UpdateStrategy.FORCE_UPDATE, i);
		}
	}

	public void cancelDownloadImage() {
		for (int i = 0; i < mRecommendCount; i++) {
			mImageViewMap.get(i).StopLoading();
		}
	}

	/**
	 * 初始化图片
	 * */
	private void initImageView() {

		mRLContent = new RelativeLayout(getContext());

		setHorizontalScrollBarEnabled(false);

		if ("portrait".equals(AJUserConfig.getInstance().getOrientation())) {

			// Portrait shows two pictures per screen width, for example 720 / 2 = 360. Landscape
			// uses 10/25 of the width, for example 1280 * 10 / 25 = 512. Any other orientation
			// value, or none, gets the landscape width.
			mImageWidth = AJTools.GetScreenWidth(AJGlobalInfo.currentActivity)
					/ 2L;
		} else {
			mImageWidth = AJTools.GetScreenWidth(AJGlobalInfo.currentActivity)
					* 10L / 25L;
		}

		mImageViewMap = new Vector<AJImageView>();

		for (int i = 0; i < VIEW_COUNT; i++) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mImageWidth.intValue() - 8, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 10, 4, 10);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			AJImageView imageView = new AJImageView(getContext());
			imageView.setIsMoreApp(true, mImageWidth.intValue());
			imageView.setId(VIEW_ID + i);

			// The first view has no RIGHT_OF rule, so it sits at the left edge.
			if (i > 0) {
				lp.addRule(RelativeLayout.RIGHT_OF, VIEW_ID + i - 1);
			}

			mRLContent.addView(imageView, lp);
			mImageViewMap.add(imageView);
		}

		// The relative layout is the scroll view's single child.
		addView(mRLContent);

	}


	private boolean checkInstall(String packageName) {
		String status = AJTools.isInstalledApp(getContext(),
				packageName, true);
		if (status.equals("installed")) {
			return true;
		} else {
			return false;
		}
	}

	private void startApp(String packageName) {
		if (packageName == null) {
			AJTools.makeText(getContext(), "获取游戏信息有误，不能启动该应用",
					Toast.LENGTH_SHORT).show();
		} else {
			final PackageManager packageManager = getContext()
					.getPackageManager();
			Intent intent = new Intent();
			intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				AJTools.makeText(getContext(), "获取游戏信息有误，不能启动该应用",
						Toast.LENGTH_SHORT).show();
			} else {
				getContext().startActivity(intent);
			}
		}
	}

	private void downloadApp(final String url) {

		if (url == null || !URLUtil.isNetworkUrl(url)) {
			AJTools.makeText(getContext(), "下载地址有误", Toast.LENGTH_SHORT).show();
			mIsClick = false;
		} else {
			new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setMessage("您还未安装此应用，是否下载")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Every URL opens with ACTION_VIEW here; the browser marker is
									// not checked.
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);

									try {
										getContext().startActivity(intent);
									} catch (Exception e) {
										AJTools.makeText(getContext(),
												"浏览器异常,请检查浏览器是否安装或启用",
												Toast.LENGTH_SHORT).show();
									}

									mIsClick = false;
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
	// 上报点击数据
	private void reportLog(long gameId, long appId, long clickTime, long uin,
			int pos, short state) {
		// Fields are added only for a positive log ID; EndLog is called either way.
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
