/*
 * Base activity of the SDK's screens. onCreate builds a root layout holding the navigation bar,
 * the optional bottom bar and the content area that every setContentView call fills, and adds the
 * screen to AJGlobalInfo's stack until back or onDestroy takes it off. On the first onResume it
 * calls ActivityFirstAppear and DoRequests. Subclasses call BeginRequest with the number of
 * answers, AddRequest with each request id and ResponseArrived once per answer, so that
 * ClearAllRequests can cancel them and the loading screen hides when the count reaches zero.
 */
package com.welvaRen.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJBottomBar;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.customItem.AJNaviBar;
import com.welvaRen.downManager.AJGameDownManager;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJHomePage;

import java.util.Vector;

/**
 * Base screen of the SDK: navigation bar on top, the bottom bar unless the screen was opened with
 * "singlePage", and between them the content that setContentView fills. It counts the pending
 * requests of a screen (BeginRequest / ResponseArrived) and shows the loading screen meanwhile,
 * keeps the SDK's screen stack and handles the back and menu keys.
 */
public class AJActivity extends Activity {

	/**
	 * Id of the ActivityWillAppear call scheduled by the first screen to resume; static so that
	 * the last back press, on whatever screen, can cancel it.
	 */
	public static int m_callMethodID = -1;

	protected AJNaviBar m_naviBar;
	protected AJBottomBar m_bottomBar;
	protected RelativeLayout m_contentView;
	/**
	 * False while counted answers are pending; BeginRequest clears it, and reaching a count of
	 * zero or clearing the requests sets it again.
	 */
	protected boolean allResponseArrived = true;
	protected View menuView;
	protected PopupWindow pop;

	private RelativeLayout m_rootView;
	private View m_loadingView;
	private int m_requestCount = 0;
	private Vector<Integer> m_requestIDs = new Vector<Integer>();
	/**
	 * Makes DoRequests run on the first resume only, not when the screen comes back from another
	 * one; DoRefresh asks again later.
	 */
	private boolean m_isFirstAppear = true;
	private boolean m_canShowGameManager = false;

	private static final int NAVI_BAR_ID = 0x7e000001;
	private static final int BOTTOM_BAR_ID = 0x7e000002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AJGlobalInfo.m_pushedActivities.add(this);

		m_rootView = new RelativeLayout(this);
		m_naviBar = new AJNaviBar(this);
		m_naviBar.setId(NAVI_BAR_ID);
		RelativeLayout.LayoutParams naviLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		naviLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_rootView.addView(m_naviBar, naviLp);

		// Screens opened with singlePage get no bottom bar, and their content then reaches the
		// bottom edge.
		if (!getIntent().getBooleanExtra("singlePage", false)) {
			m_bottomBar = new AJBottomBar(this, getIntent().getIntExtra("tabIndex", 0));
			m_bottomBar.setId(BOTTOM_BAR_ID);
			RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			m_rootView.addView(m_bottomBar, bottomLp);
		}

		m_contentView = new RelativeLayout(this);
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLp.addRule(RelativeLayout.BELOW, NAVI_BAR_ID);
		if (m_bottomBar != null) {
			contentLp.addRule(RelativeLayout.ABOVE, BOTTOM_BAR_ID);
		}
		m_rootView.addView(m_contentView, contentLp);
		// super is called because the override below adds views into m_contentView instead of
		// replacing the root.
		super.setContentView(m_rootView);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated against m_contentView so the layout's own width and height are read, then added
		// through the method below.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, m_contentView, false));
	}

	@Override
	public void setContentView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only width and height are kept; a view without params fills the content area.
		RelativeLayout.LayoutParams rlp = (lp == null)
				? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				: new RelativeLayout.LayoutParams(lp.width, lp.height);
		m_contentView.addView(view, rlp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AJGlobalInfo.currentActivity = this;
		// m_firstLaunchView lets only the first screen to resume schedule ActivityWillAppear.
		if (AppleJuice.GetInstance().m_firstLaunchView) {
			m_callMethodID = AJMethodUtils.sPerformSelector(AppleJuice.GetInstance(), "ActivityWillAppear", 0.4f);
			AppleJuice.GetInstance().m_firstLaunchView = false;
		}
		if (m_isFirstAppear) {
			m_isFirstAppear = false;
			ActivityFirstAppear();
			DoRequests();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests still registered through AddRequest before the screen goes.
		ClearAllRequests();
		AJGlobalInfo.m_pushedActivities.remove(this);
		super.onDestroy();
	}

	/** Called once, before the first DoRequests. */
	public void ActivityFirstAppear() {
	}

	/** Sends the requests of the screen. */
	public void DoRequests() {
	}

	public void DoRefresh() {
		// Cancelling first also resets the count, so the new requests start from a clean count.
		ClearAllRequests();
		DoRequests();
	}

	/** Called when every request begun with BeginRequest has been answered. */
	public void AllResponseArrived() {
	}

	public void OnTitlePressed() {
	}

	public void SetTitle(String title) {
		m_naviBar.SetTitle(title);
	}

	public void SetTitleView(View view, byte position, int margin) {
		m_naviBar.SetTitleView(view, position, margin);
	}

	public void SetRightButton(View view) {
		m_naviBar.SetRightView(view);
	}

	public void SetRightButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setTextColor(0xffffffff);
		button.setBackgroundResource(AJTools.GetDrawableByName("aj_titlebar_button_selector"));
		button.setOnClickListener(listener);
		m_naviBar.SetRightView(button);
	}

	/**
	 * Starts cls with the extras, keeping this screen's bottom bar (tabIndex / singlePage).
	 */
	public void PushActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Extras given by the caller win; otherwise the new screen keeps this screen's tab and
		// singlePage setting, e.g. the game manager opened from the menu passes singlePage true
		// and gets no bottom bar.
		if (!intent.hasExtra("tabIndex")) {
			intent.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
		}
		if (!intent.hasExtra("singlePage")) {
			intent.putExtra("singlePage", getIntent().getBooleanExtra("singlePage", false));
		}
		startActivity(intent);
	}

	public void BeginRequest(int count) {
		BeginRequest(count, true);
	}

	/**
	 * Sets (does not add to) the number of answers the screen waits for.
	 */
	public void BeginRequest(int count, boolean showLoading) {
		// Calling it while answers are pending overwrites the count, e.g. AJRankActivity sets 2
		// for a total ranking and later 1 for each further page.
		m_requestCount = count;
		allResponseArrived = false;
		if (showLoading) {
			ShowLoadingScreen();
		}
	}

	public void BeginSendBlog(int count) {
		BeginRequest(count, true);
	}

	public void AddRequest(int requestID) {
		// Ids are kept only for cancelling; answers are counted by ResponseArrived, not matched to
		// ids.
		m_requestIDs.add(requestID);
	}

	public void ResponseArrived() {
		ResponseArrived(false);
	}

	/**
	 * lastResponse: true for the last answer the screen waits for (AJGameFriendActivity's one
	 * request), false while others may still come (AJInvitateFriends' last friends page beside the
	 * tips request). The loading screen goes once all have arrived.
	 */
	public void ResponseArrived(boolean lastResponse) {
		if (lastResponse) {
			m_requestCount = 0;
		} else if (m_requestCount > 0) {
			m_requestCount--;
		}
		if (m_requestCount == 0) {
			allResponseArrived = true;
			m_requestIDs.clear();
			HideLoadingScreen(true);
			AllResponseArrived();
		}
	}

	public boolean IsResponseArrived() {
		return allResponseArrived;
	}

	public void RequestFailed(int errorCode) {
		// The count and allResponseArrived stay as they are; only the message is shown and the
		// loading screen hidden.
		AJTools.makeText(this, AJErrorNo.sGetErrorDescription(errorCode), Toast.LENGTH_SHORT).show();
		HideLoadingScreen(true);
	}

	/**
	 * Cancels the requests given to AddRequest and resets the count.
	 */
	protected void ClearAllRequests() {
		for (int i = 0; i < m_requestIDs.size(); i++) {
			AJTconndService.GetInstance().CancelRequest(m_requestIDs.get(i));
		}
		m_requestIDs.clear();
		m_requestCount = 0;
		allResponseArrived = true;
		HideLoadingScreen(true);
	}

	public void ShowLoadingScreen() {
		// Created on first use and added to the root, so it covers bars and content alike;
		// bringToFront keeps it above views added later.
		if (m_loadingView == null) {
			m_loadingView = new AJLoadingView(this, null).getView();
			m_rootView.addView(m_loadingView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		m_loadingView.setVisibility(View.VISIBLE);
		m_loadingView.bringToFront();
	}

	public void HideLoadingScreen(boolean hide) {
		// With hide false nothing changes.
		if (m_loadingView != null && hide) {
			m_loadingView.setVisibility(View.GONE);
		}
	}

	public void setCanShowGameManager(boolean canShow) {
		m_canShowGameManager = canShow;
	}

	public void initPopupWindow() {
		// The layout is chosen when the popup is first built, so setCanShowGameManager matters
		// only before the first menu key press.
		menuView = getLayoutInflater().inflate(AJTools.GetLayoutByName(
				m_canShowGameManager ? "aj_menu_main" : "aj_menu_nomanager"), null);
		menuView.measure(1, 1);
		// The height comes from the measure call above, and the popup spans the whole width.
		pop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, menuView.getMeasuredHeight());
		pop.setOutsideTouchable(true);
		setMenuAction();
	}

	public void setMenuAction() {
		setMenuItem("aj_menu_back_layout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Back from the menu goes through onKeyDown, so it does exactly what the back key
				// does.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		setMenuItem("aj_menu_refresh_layout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				DoRefresh();
			}
		});
		setMenuItem("aj_menu_gameManager_layout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				Bundle bundle = new Bundle();
				bundle.putBoolean("singlePage", true);
				PushActivity(AJGameDownManager.class, bundle);
			}
		});
		setMenuItem("aj_menu_logout_layout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				AppleJuice.GetInstance().Logout();
			}
		});
	}

	private void setMenuItem(String idName, View.OnClickListener listener) {
		View item = menuView.findViewById(AJTools.GetIDByName(idName));
		// Items absent from the inflated layout are skipped.
		if (item != null) {
			item.setOnClickListener(listener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the popup, building it on the first press, and the key is
			// always consumed.
			if (pop == null) {
				initPopupWindow();
			}
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation(m_rootView, Gravity.BOTTOM, 0, 0);
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels pending requests and takes the screen off the stack before deciding
			// where to go; if no SDK screen remains, the scheduled ActivityWillAppear call is
			// cancelled and ActivityWillDisappear is called.
			ClearAllRequests();
			boolean withHomePage = getIntent().getBooleanExtra("WithHomePage", false);
			AJGlobalInfo.m_pushedActivities.remove(this);
			// Screens opened with WithHomePage open AJHomePage with "request" set to true instead.
			if (withHomePage) {
				Intent intent = new Intent(this, AJHomePage.class);
				intent.putExtra("request", true);
				startActivity(intent);
			} else if (AJGlobalInfo.m_pushedActivities.size() == 0) {
				AJMethodUtils.sCancelPerformSelector(m_callMethodID);
				AppleJuice.GetInstance().ActivityWillDisappear();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
