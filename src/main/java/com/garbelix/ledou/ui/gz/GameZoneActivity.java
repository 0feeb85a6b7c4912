/*
 * Runs the game-zone screen, in which a GameZoneMenu tab click calls back into showPage, which
 * swaps the home, game or more page into mainLayout, building each page lazily and keeping it for
 * reuse. cacheSid ties the pages to an account. switchAccount drops the home and game pages and
 * re-selects the home tab, and it runs at creation, on a new intent, and on resume when AppEngine
 * reports a different session id. Back on another tab returns home, while on home two presses
 * within four seconds finish and quit the app. notifyNew posts to a handler that offers the update
 * dialog and refreshes the new-version markers of the menu and the more page.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.update.GameZoneUpdate;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.Logger;

/**
 * 
 * GZ(GameZone)
 * 
 */
public class GameZoneActivity extends BaseActivity {

	private final static String TAG = "GameZoneActivity";

	/**
	 * Window in milliseconds (4000) within which a second back press on the home page quits.
	 */
	private static final long MAX_CLICK_TIME = 4 * 1000;
	/**
	 * Zero means no back press has been recorded yet; otherwise it holds the start of the current
	 * quit window.
	 */
	private long firstClickTime;
	private long secondClickTime;

	/**
	 * Session id the current pages were built for, compared in onResume to detect an account
	 * change.
	 */
	private String cacheSid;

	private GameZoneMenu gzMenu;
	private LinearLayout mainLayout;

	private HomePage netgamePage;

	private GamePage gamePage;
	private MorePage morePage;

	/**
	 * Set once the update dialog has been started, so later notifyNew calls do not start it again.
	 */
	private boolean bAlreadyPromptDialog = false;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.gamezone);

		gzMenu = (GameZoneMenu) findViewById(R.id.gz_menu);
		mainLayout = (LinearLayout) findViewById(R.id.gz_main);

		// Must come after the two lookups, because it clicks the home tab, which reaches showPage
		// and needs mainLayout.
		switchAccount();

		Logger.i(TAG, "come here by the way of check record");

		PromptUpdateDialog();
	}

	protected void onResume() {
		super.onResume();

		// Rebuild the pages when the logged-in account changed
		if (!cacheSid.equals(AppEngine.getInstance().getAppSid()))
			switchAccount();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		switchAccount();
	}

	private void switchAccount() {
		cacheSid = AppEngine.getInstance().getAppSid();
		Logger.d(TAG, "[switchAccount] cacheSid=" + cacheSid);

		// Nulling these makes showPage build fresh pages for the new account; morePage is kept and
		// reused.
		netgamePage = null;
		gamePage = null;

		// Go back to the home tab without counting it in the statistics
		gzMenu.clearCurrentView();
		gzMenu.setNeedUpdate_k19(false);
		// The click goes through GameZoneMenu.onClick, which calls showPage; clearing currentView
		// first keeps the menu from ignoring a click on an already selected home tab.
		gzMenu.findViewById(R.id.gamezone_menu_index).performClick();
	}

	/**
	 * Called by GameZoneMenu after it restyles the tabs, with v the clicked tab. Removing all
	 * views first leaves the chosen page as the only child, and onKeyDown checks child 0.
	 */
	protected void showPage(View v) {
		mainLayout.removeAllViews();

		switch (v.getId()) {
		case R.id.gamezone_menu_index: {
			if (netgamePage == null)
				netgamePage = new HomePage(this);
			// Runs on every showing of the home tab, not only when the page is first built.
			netgamePage.notifyGameIdList();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mainLayout.addView(netgamePage, lp);
		}
			break;

		case R.id.gamezone_menu_game:
			if (gamePage == null)
				gamePage = new GamePage(this);
			gamePage.notifyGameIdList();
			mainLayout.addView(gamePage);
			break;

		case R.id.gamezone_menu_more_layout: {
			if (morePage == null)
				morePage = new MorePage(this);
			LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mainLayout.addView(morePage, chilidLp);
		}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "[onKeyDown] keyCode=" + keyCode + " currentPage="
				+ mainLayout.getChildAt(0));

		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Compares by reference with the cached home page, so any other tab goes back to home;
			// ret stays true in both branches, marking the back key as handled.
			if (mainLayout.getChildAt(0) != netgamePage) {
				gzMenu.setNeedUpdate_k19(false);
				gzMenu.findViewById(R.id.gamezone_menu_index).performClick();
			} else {
				doubleClick();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void doubleClick() {
		// Example: a press at 0 ms shows the toast, a press at 5000 ms exceeds 4000 and restarts
		// the window at 5000, and a press at 7000 ms is within 4000 and quits.
		if (firstClickTime == 0) {
			firstClickTime = System.currentTimeMillis();
			Toast.makeText(GameZoneActivity.this, R.string.webview_quit,
					Toast.LENGTH_LONG).show();
		} else {
			secondClickTime = System.currentTimeMillis();
			if ((secondClickTime - firstClickTime) > MAX_CLICK_TIME) {
				firstClickTime = secondClickTime;
				Toast.makeText(GameZoneActivity.this, R.string.webview_quit,
						Toast.LENGTH_LONG).show();
			} else {
				finish();
				AppEngine.getInstance().quitApplication();
			}
		}
	}

	public byte activityId() {
		return 5;
	}

	protected LinearLayout getMainLayout() {
		return mainLayout;
	}

	/**
	 * Clears only the home page's id list, while the game page is told to update.
	 */
	public void updateList() {
		if (netgamePage != null)
			netgamePage.clearGameIdList();

		if (gamePage != null)
			gamePage.update();
	}

	public void notifyNew() {
		// The handler ignores the message contents, so only the posting matters.
		mHandler.sendEmptyMessage(0);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			Logger.i(TAG, "come to by the way of sending wup");

			// 弹框更新
			PromptUpdateDialog();

			gzMenu.notifyNew();
			if (morePage != null)
				morePage.notifyNew();
		}
	};

	/**
	 * Sets the flag before starting GameZoneUpdate, so each activity instance prompts at most
	 * once; if no new version exists the flag stays false and a later call can still prompt.
	 */
	public void PromptUpdateDialog() {
		if (bAlreadyPromptDialog) {
			Logger.e(TAG, "bAlreadyPromptDialog");
		} else {
			Logger.e(TAG, "not bAlreadyPromptDialog");
			if (AppEngine.getInstance().isHasNewVersion()) {
				bAlreadyPromptDialog = true;

				GameZoneUpdate pUpdate = new GameZoneUpdate(
						GameZoneActivity.this);
				pUpdate.update();
			}
		}
	}
}
