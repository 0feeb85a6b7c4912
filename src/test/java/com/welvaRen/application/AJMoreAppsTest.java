/*
 * Checks the more-apps screens in their two launch modes against the more-apps server, plus the
 * server's version check shown as toasts. The icon mode reads game names from the grid's adapter;
 * the list mode follows a row through its confirm dialog into AJWebActivity and reads the page its
 * WebView loaded. A third case points the more-apps server out of reach and checks that only the
 * network toast appears.
 */
package com.welvaRen.application;

import static com.welvaRen.ui.AJScreenTestSupport.click;
import static com.welvaRen.ui.AJScreenTestSupport.freshConfigManagers;
import static com.welvaRen.ui.AJScreenTestSupport.list;
import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.rows;
import static com.welvaRen.ui.AJScreenTestSupport.serverOutOfReach;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJApplicationService;
import com.welvaRen.manager.config.AJConfigInfoManager;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;
import com.welvaRen.ui.cells.AJMoreAppNormalResource;
import com.welvaRen.web.AJWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AJMoreAppsTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
		freshConfigManagers();
	}

	/**
	 * Depth-first search of the view tree for the first WebView; null when there is none. A view
	 * that is not a ViewGroup ends the loop at once.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	/** Start's "more apps" (mode 1): the other games of the more-apps server, as icons. */
	@Test
	public void iconModeShowsOtherGames() throws Exception {
		AJScreenTestSupport.servers();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.applicationbt).performClick();
		AJApplicationList apps = next(AJApplicationList.class);
		AJAppScroll scroll = apps.findViewById(R.id.aj_application_layout);
		// The single page and both of its items must be there, since the list arrives from the
		// server after the screen opens.
		waitFor(() -> scroll.getChildCount() == 1 && ((GridView) scroll.getChildAt(0)).getCount() == 2);
		GridView page = (GridView) scroll.getChildAt(0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < page.getCount(); i++) {
			// Each cell is built through the adapter with no convert view, so the names are read
			// without relying on the grid having laid out its children.
			names.append(((TextView) page.getAdapter().getView(i, null, page).findViewById(R.id.aj_appText)).getText())
					.append('|');
		}
		assertEquals("Puzzle Game|Racing Game|", names.toString());

		// the server's version is kept: the version check then finds nothing new
		start.findViewById(R.id.getAppVersionBt).performClick();
		waitFor(() -> "当前更多应用不需要更新".equals(ShadowToast.getTextOfLatestToast()));

		// opened again on top: the stored list at once, and the server has nothing newer
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(apps, AJApplicationList.class);
		shadowOf((ActivityManager) apps.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		start.findViewById(R.id.applicationbt).performClick();
		AJApplicationList again = next(AJApplicationList.class);
		AJAppScroll stored = again.findViewById(R.id.aj_application_layout);
		// No wait precedes this check: the stored list is shown at once, and only the server's
		// answer comes later as the already-latest toast.
		assertEquals(2, ((GridView) stored.getChildAt(0)).getCount());
		waitFor(() -> "您现在的应用已经是最新的了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** GuideActivity's "more apps" (mode 2): the list; a game's download page opens in AJWebActivity. */
	@Test
	public void listModeOpensDownloadPage() throws Exception {
		AJScreenTestSupport.servers();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.getAppVersionBt).performClick();
		// In a fresh test nothing is stored yet, so the version check reports that an update is
		// needed.
		waitFor(() -> "当前更多应用需要更新".equals(ShadowToast.getTextOfLatestToast()));
		AJApplicationService.LaunchApplicationView(AJApplicationService.LAUNCH_MODE_LIST);
		AJMoreAppActivity apps = next(AJMoreAppActivity.class);
		waitFor(() -> rows(apps, AJMoreAppNormalResource.class).size() == 2);
		AJMoreAppNormalResource racing = rows(apps, AJMoreAppNormalResource.class).get(1);
		assertEquals("Racing Game", racing.mAppName);

		click(list(apps), racing);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending main-looper tasks run before the web screen is looked up.
		ShadowLooper.idleMainLooper();
		AJWebActivity web = next(AJWebActivity.class);
		// The WebView's last URL is the local server's download page for game 1042 with
		// pull_browser=1 appended.
		assertEquals("http://127.0.0.1:28408/download/1042.html?pull_browser=1",
				shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** The config server names a more-apps server out of reach: the screen says so, shows no list. */
	@Test
	public void serverOutOfReachShown() throws Exception {
		serverOutOfReach(AJConfigInfoManager.SERVER_MORE_APP);
		AJApplicationService.LaunchApplicationView(AJApplicationService.LAUNCH_MODE_LIST);
		AJMoreAppActivity apps = next(AJMoreAppActivity.class);
		waitFor(() -> "您的网络状况不稳定，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Checked right after the toast, with no wait: no rows were ever added.
		assertEquals(0, rows(apps, AJMoreAppNormalResource.class).size());
	}
}
