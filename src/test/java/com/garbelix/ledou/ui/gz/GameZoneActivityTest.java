/*
 * Runs GameZoneActivity and its pages against a PortalGate HTTP server, checking lists, downloads,
 * categories, the account header and the More page. setUp clears AppEngine's singleton by
 * reflection and initialises a new one, so each test's managers start from its own files rather
 * than state left by an earlier test. Network work finishes on other threads, so the tests poll
 * with waitFor and lay the window out before reading rows, because ListView children exist only
 * after a layout pass. listRequests counts the requests the portal recorded for one list type,
 * which is how paging and category loads are checked.
 */
package com.garbelix.ledou.ui.gz;

import static com.garbelix.ledou.PortalGate.nextStarted;
import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.GameZoneApplication;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.ui.ForumActivity;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.SplashActivity;
import com.garbelix.ledou.ui.SublistActivity;
import com.garbelix.ledou.ui.account.AccountManagerActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garbelix.ledou.start.StartApp;

/**
 * The game centre against the portal stand-in: game lists by type with paging and icons, a
 * row's download and play, a category's list, Home with the signed-in account, More's entries, a
 * list request answered with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class GameZoneActivityTest {
	/**
	 * Receives downloaded game files in the download test, so its file count shows what was
	 * written.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private PortalGate gate;
	private Application app;

	@Before
	public void setUp() throws Exception {
		gate = new PortalGate(false);
		app = RuntimeEnvironment.getApplication();
		StartApp.giveThePhoneAnImei();
		// a fresh engine: its managers (config, lists, accounts) start from this test's files
		ReflectionHelpers.setStaticField(AppEngine.class, "mInstance", null);
		// initApp must follow the reset; getInstance then builds a new engine for it to
		// initialise.
		AppEngine.getInstance().initApp((GameZoneApplication) app);
	}

	@After
	public void tearDown() {
		gate.close();
	}

	/**
	 * Re-measures the window at its current size, unlike the fixed 480x800 used in the account
	 * test; rows() calls it every time, so polling loops see rows for data that arrived since the
	 * last check.
	 */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	/** Games the list holds (its rows less the loading footer). */
	private static int games(ListView list) {
		// A list with 6 games and its loading footer counts 7, so this gives 6; once paging ends
		// the footer is removed and getCount alone equals the games.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Names of the rows the list shows, after a layout pass. */
	private static List<String> rows(Activity a, ListView list) {
		layout(a);
		List<String> names = new ArrayList<String>();
		// Only children with a name view are counted, so a footer row is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.super_list);
	}

	/**
	 * Counts recorded requests containing both iAjaxType=33 and iType= followed by the given type,
	 * for example "1007" for the single-game list paged in the first test.
	 */
	private int listRequests(String type) {
		int n = 0;
		for (String r : gate.portal.requests()) {
			if (r.contains("iAjaxType=33") && r.contains("iType=" + type)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void gameListsByTypeWithPagingAndIcons() throws Exception {
		GameZoneActivity a = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		// Home lists the net games (1008)
		ListView home = list(a.getMainLayout().getChildAt(0));
		// The first page holds 6 games, and the first row shows game 880.
		waitFor(() -> games(home) == 6);
		assertEquals("游戏880", rows(a, home).get(0));

		// The Game menu replaces the main layout's first child with a GamePage whose
		// recommend_page holds the single-game list.
		a.findViewById(R.id.gamezone_menu_game).performClick();
		GamePage games = (GamePage) a.getMainLayout().getChildAt(0);
		ListView single = list(games.findViewById(R.id.recommend_page));
		waitFor(() -> games(single) == 6);
		assertEquals("游戏881", rows(a, single).get(0));
		// the icons come from the server after the list
		ImageView icon = (ImageView) single.getChildAt(0).findViewById(R.id.icon);
		// Each poll lays the list out again and waits until the first row's icon is a decoded
		// bitmap 72 pixels wide.
		waitFor(() -> { rows(a, single); return icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 72; });

		// scrolled to the end: the next page starts after the 6 games, and an empty page ends paging
		single.setSelection(5);
		layout(a);
		shadowOf(single).getOnScrollListener().onScroll(single, 0, single.getCount(), single.getCount());
		shadowOf(single).getOnScrollListener().onScrollStateChanged(single, 0);
		// The next page request starts at iStart=6, the number of games already held.
		waitFor(() -> gate.portal.requests().stream().anyMatch(r -> r.contains("iType=1007") && r.contains("iStart=6")));
		// The empty page removes the footer; a second scroll at the end then sends no request, so
		// the 1007 count stays at 2, the first page and the empty one, and the games stay at 6.
		waitFor(() -> single.getFooterViewsCount() == 0);
		shadowOf(single).getOnScrollListener().onScroll(single, 0, single.getCount(), single.getCount());
		shadowOf(single).getOnScrollListener().onScrollStateChanged(single, 0);
		assertEquals(2, listRequests("1007"));
		assertEquals(6, games(single));
	}

	@Test
	public void aRowDownloadsItsGameThenPlaysIt() throws Exception {
		// Mounted external storage and a download path inside the temporary folder let the
		// download run and its file be counted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadManager.mFlashDownPath = dir.getRoot().getPath() + "/";
		GameZoneActivity a = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		ListView home = list(a.getMainLayout().getChildAt(0));
		waitFor(() -> rows(a, home).size() > 1);
		assertEquals("游戏882", rows(a, home).get(1));
		TextView button = (TextView) home.getChildAt(1).findViewById(R.id.btn_text);
		// A game not yet downloaded shows the download label on its button.
		assertEquals("下载", button.getText().toString());
		home.getChildAt(1).findViewById(R.id.btn).performClick();
		// The label turns to the start label once the download finishes, leaving exactly one file
		// in the folder.
		waitFor(() -> { rows(a, home); return "开始".equals(((TextView) home.getChildAt(1).findViewById(R.id.btn_text)).getText().toString()); });
		assertEquals(1, dir.getRoot().list().length);

		// Earlier starts are cleared so nextStarted returns the one this click makes.
		shadowOf(app).clearNextStartedActivities();
		home.getChildAt(1).findViewById(R.id.btn).performClick();
		Intent play = nextStarted();
		assertEquals(LoadingActivity.class.getName(), play.getComponent().getClassName());
		// Playing starts LoadingActivity with a play URL ending in the game's id, 882.
		assertTrue(play.getStringExtra("playUrl").endsWith("iGameID=882"));
	}

	@Test
	public void categoriesFromTheConfigOpenTheirList() throws Exception {
		GameZoneActivity a = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		a.findViewById(R.id.gamezone_menu_game).performClick();
		// The category list is ClassifyPage's first child.
		ListView classify = (ListView) ((ClassifyPage) a.findViewById(R.id.classify_page)).getChildAt(0);
		// the app's own categories, without pictures, until the config comes
		layout(a);
		// Three rows come from the app's built-in categories before any config arrives.
		assertEquals(3, classify.getChildCount());

		// the launcher fetches the config: the categories with their pictures reach the open list,
		// the config and the splash picture are stored
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Polling for a stored splash blob shows that the config fetch started by SplashActivity
		// has got as far as storing the picture; the cursor is closed on every poll, including
		// when moveToFirst finds no row.
		DBManager db = (DBManager) AppEngine.getInstance().getManager((byte) 4);
		waitFor(() -> {
			Cursor c = db.rawQuery("SELECT picture_content FROM splash_pic", null);
			try {
				return c.moveToFirst() && c.getBlob(0) != null;
			} finally {
				c.close();
			}
		});
		// The config is also written to network.ini in the app's files directory.
		assertTrue(new java.io.File(app.getFilesDir(), "network.ini").exists());
		waitFor(() -> {
			layout(a);
			// Each poll lays out again and checks the third category's picture, while the row
			// count must still be 3.
			ImageView pic = (ImageView) classify.getChildAt(2).findViewById(R.id.category_icon);
			return classify.getChildCount() == 3 && ((BitmapDrawable) pic.getDrawable()).getBitmap() != null;
		});
		TextView second = (TextView) classify.getChildAt(1).findViewById(R.id.category_name);
		assertEquals("益智", second.getText().toString());
		shadowOf(app).clearNextStartedActivities();
		second.performClick();

		Intent intent = nextStarted();
		assertEquals(SublistActivity.class.getName(), intent.getComponent().getClassName());
		// The intent from the category click is replayed into a new SublistActivity, which shows
		// the category name and loads its games with type 1009.
		SublistActivity sub = Robolectric.buildActivity(SublistActivity.class, intent).setup().get();
		assertEquals("益智", ((TextView) sub.findViewById(R.id.classify_name)).getText().toString());
		ListView list = list(sub.findViewById(R.id.classify_sublist_content));
		// That category holds two games, 883 and 889, in that order.
		waitFor(() -> games(list) == 2);
		assertEquals("[游戏883, 游戏889]", rows(sub, list).toString());
		assertTrue(listRequests("1009") > 0);
		sub.findViewById(R.id.list_back).performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void homeShowsTheSignedInAccountAndItsPicture() throws Exception {
		// The account and sid are set before the activity is built, so the header shows them as
		// soon as setup returns.
		UserInfoTableManager users = (UserInfoTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 4))
				.getTableManager("user_info");
		UserInfo u = new UserInfo();
		u.sid = "sid-10001";
		u.qq = "10001";
		u.nickname = "玩家10001";
		users.insertUserInfo(u);
		AppEngine.getInstance().setAppSid("sid-10001");

		GameZoneActivity a = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		assertEquals("玩家10001", ((TextView) a.findViewById(R.id.qq_name)).getText().toString());
		assertEquals("10001", ((TextView) a.findViewById(R.id.qq_num)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.no_login).getVisibility());
		// the picture is fetched, shown and kept with the account
		ImageView icon = (ImageView) a.findViewById(R.id.qq_icon);
		// The picture arrives asynchronously; once its bytes are saved on the account as imgArr,
		// the header's image is expected to be a bitmap 64 pixels wide.
		waitFor(() -> users.queryUserInfo("sid-10001").imgArr != null);
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void moreOffersItsEntries() throws Exception {
		// The clear-cache step below runs with external storage reported mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameZoneActivity a = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		a.findViewById(R.id.gamezone_menu_more_layout).performClick();
		MorePage more = (MorePage) a.getMainLayout().getChildAt(0);
		// Labels and ids are paired by index, and each entry must be visible; help and capture are
		// expected hidden.
		String[] shown = { "切换帐号", "清除缓存", "检查更新", "意见反馈", "退出" };
		int[] ids = { R.id.more_change_account, R.id.more_clear, R.id.more_update, R.id.more_feedback, R.id.more_quit };
		for (int i = 0; i < ids.length; i++) {
			View item = more.findViewById(ids[i]);
			assertEquals(View.VISIBLE, item.getVisibility());
			assertEquals(shown[i], ((TextView) item.findViewById(R.id.gz_more_item_name)).getText().toString());
		}
		assertEquals(View.GONE, more.findViewById(R.id.more_help).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_capture).getVisibility());

		shadowOf(app).clearNextStartedActivities();
		more.findViewById(R.id.more_change_account).performClick();
		assertEquals(AccountManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
		more.findViewById(R.id.more_feedback).performClick();
		Intent forum = nextStarted();
		assertEquals(ForumActivity.class.getName(), forum.getComponent().getClassName());
		assertNotNull(forum.getStringExtra("forumUrl"));

		// Clearing asks first; dialog_left confirms, and the done toast appears once the clearing
		// completes.
		more.findViewById(R.id.more_clear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要清除缓存吗？", ((TextView) confirm.findViewById(R.id.extra_text)).getText().toString());
		confirm.findViewById(R.id.dialog_left).performClick();
		waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));

		more.findViewById(R.id.more_update).performClick();
		// The update check is seen only through the portal's request log, which must come to
		// contain a WUP checkPlugin request.
		waitFor(() -> gate.portal.requests().toString().contains("WUP checkPlugin"));

		// The test expects quit to end in a SecurityException while blockExit is set; reaching
		// fail means quit returned normally, and finally clears the block for later tests.
		StartApp.blockExit(true);
		try {
			more.findViewById(R.id.more_quit).performClick();
			fail("the app goes on");
		} catch (SecurityException quit) {
			assertTrue(a.isFinishing());
		} finally {
			StartApp.blockExit(false);
		}
	}

	@Test
	public void aListAnsweredWithAnErrorShowsTheErrorViewAndRetries() throws Exception {
		// 503 at first, then 200 with this text and type when set
		String[] text = {null, "text/html"};
		// Port 0 lets the system pick a free port; the handler answers every path and reads text
		// on each request, so the test changes the answer between retries.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			if (text[0] == null) {
				exchange.sendResponseHeaders(503, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", text[1]);
				// A length of -1 with the 503 sends no body; with 200 the length given must match
				// the bytes written, which holds here because the text is ASCII.
				exchange.sendResponseHeaders(200, text[0].length());
				exchange.getResponseBody().write(text[0].getBytes());
			}
			exchange.close();
		});
		broken.start();
		// The previous property is saved so it can be restored mid-test to reach the PortalGate
		// server again.
		String portal = System.getProperty(HttpUtils.PORTAL);
		// Activities built after this call fetch their lists from the new server.
		System.setProperty(HttpUtils.PORTAL, "http://127.0.0.1:" + broken.getAddress().getPort());
		try {
			GameZoneActivity a = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
			View home = a.getMainLayout().getChildAt(0);
			View error = home.findViewById(R.id.loading_error_view);
			waitFor(() -> error.getVisibility() == View.VISIBLE);
			// While the error view shows, the list is hidden.
			assertEquals(View.GONE, list(home).getVisibility());

			// a list answered with a text that is not JSON shows it too
			text[0] = "error";
			// Clicking the error view retries: it hides at once and shows again when the non-JSON
			// answer fails.
			error.performClick();
			assertEquals(View.GONE, error.getVisibility());
			waitFor(() -> error.getVisibility() == View.VISIBLE);
			// and so does a WAP page, once the retries are spent
			text[1] = "text/vnd.wap.wml";
			// The WML content type makes the answer fail again, and the error view returns.
			error.performClick();
			waitFor(() -> error.getVisibility() == View.VISIBLE);

			// With the property restored, the next retry reaches the working server, which fills
			// the list with 6 games and keeps the error view hidden.
			System.setProperty(HttpUtils.PORTAL, portal);
			error.performClick();
			assertEquals(View.GONE, error.getVisibility());
			waitFor(() -> games(list(home)) == 6);
			assertFalse(error.getVisibility() == View.VISIBLE);
		} finally {
			// stop(0) shuts the server without waiting for open exchanges.
			broken.stop(0);
		}
	}
}
