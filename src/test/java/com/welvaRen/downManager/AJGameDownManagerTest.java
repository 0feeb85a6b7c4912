/*
 * Runs the game download manager end to end through the UI. The test signs in with external
 * storage mounted, downloads a game from its introduction screen, then opens the manager from the
 * home page's menu. Rows are read as joined text and buttons are tapped by label. Results are
 * checked on the package file under localPath and on the game's state in the shared file manager.
 * A paused download is faked by cutting the file to a length and recording that size, after which
 * continuing must rebuild the exact package.
 */
package com.welvaRen.downManager;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.signIn;
import static com.welvaRen.ui.AJScreenTestSupport.tap;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.ui.AJGame;
import com.welvaRen.ui.AJGameInfo;
import com.welvaRen.ui.AJHomePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AJGameDownManagerTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/**
	 * Sends a menu key press straight to the activity's handler and returns the popup the
	 * application showed last, which is the menu that press opened.
	 */
	private static PopupWindow menu(android.app.Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The home page, signed in, with the SD card mounted. */
	private static AJHomePage signedInHome() throws Exception {
		// Mounted storage, the download folder and an empty file manager are all set before
		// sign-in, since these statics outlive a single test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AJGameDownManager.localPath = AJImageTools.getSDPath() + "/appleJuice/downLoad";
		AJGameDownManager.m_ajGameFileManager = null;
		Start start = signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.launchMain).performClick();
		return next(AJHomePage.class);
	}

	/** Racing Game (1042) downloaded from its introduction; returns the game list. */
	private static AJGame downloadRacingGame(AJHomePage home) throws Exception {
		home.findViewById(R.id.aj_bottomBar_gameImage).performClick();
		AJGame games = next(AJGame.class);
		// The first tab's list must hold its first game before the other tab is picked, so the tap
		// does not race the first answer.
		waitFor(() -> games.IsResponseArrived() && texts(games).contains("Puzzle Game"));
		tap(games.findViewById(R.id.aj_gameTopButton_button1));
		waitFor(() -> games.IsResponseArrived() && texts(games).contains("Racing Game"));
		((ListView) games.findViewById(R.id.aj_gameList)).performItemClick(null, 2, 2);
		AJGameInfo info = next(AJGameInfo.class);
		waitFor(() -> info.IsResponseArrived() && info.findViewById(R.id.aj_gameinfo_Button).getVisibility() == View.VISIBLE);
		tap(info.findViewById(R.id.aj_gameinfo_Button));
		// The install button becoming visible is taken as the end of the download.
		waitFor(() -> info.findViewById(R.id.aj_gameinfo_installButton).getVisibility() == View.VISIBLE);
		return games;
	}

	/** The home page's menu holds the game manager, which lists a downloaded game to install. */
	@Test
	public void homeMenuOpensTheManagerOfDownloads() throws Exception {
		AJHomePage home = signedInHome();
		// a game downloaded from its introduction
		AJGame games = downloadRacingGame(home);

		// the game screens' menu has no manager; the home page's has
		assertNull(menu(games).getContentView().findViewById(R.id.aj_menu_gameManager_layout));
		menu(home).getContentView().findViewById(R.id.aj_menu_gameManager_layout).performClick();
		AJGameDownManager manager = next(AJGameDownManager.class);
		// The expected strings show each visible text followed by a bar, so the header, and a
		// game's name with its state, each read as one run.
		assertTrue(texts(manager), texts(manager).contains("游戏管理|") && texts(manager).contains("Racing Game|下载完毕|"));

		// Tapping 安装 must hand the downloaded package to the system viewer.
		tap(withText(manager.getWindow().getDecorView(), "安装"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data must be a file URI for localPath/1042.apk, the file the download wrote.
		assertEquals(Uri.fromFile(new File(AJGameDownManager.localPath, "1042.apk")), intent.getData());
	}

	/** The game downloaded to 100000 bytes and paused in an earlier run (a new run holds no tasks); the manager lists it. */
	private static AJGameDownManager pausedInManager(AJHomePage home, File apk) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// setLength cuts the downloaded file to 100000 bytes and keeps those first bytes, as a
			// partial download would.
			file.setLength(100000);
		}
		// With this size recorded and the task list dropped, the row must come from stored state
		// alone; 100000 of the 262144-byte package is 38.1%, shown as 38%.
		AJGameDownManager.m_ajGameFileManager.updateDownSize(1042, 100000, 0);
		AJGameDownManager.m_ajGameDownTaskList = null;
		menu(home).getContentView().findViewById(R.id.aj_menu_gameManager_layout).performClick();
		AJGameDownManager manager = next(AJGameDownManager.class);
		assertTrue(texts(manager), texts(manager).contains("Racing Game|暂停下载38%|"));
		return manager;
	}

	/** 继续 finishes a paused download: also when its partial file was removed while paused, and when the server answers the range with the whole package. */
	@Test
	public void continueFinishesAPausedDownload() throws Exception {
		AJHomePage home = signedInHome();
		downloadRacingGame(home);
		File apk = new File(AJGameDownManager.localPath, "1042.apk");
		byte[] whole = Files.readAllBytes(apk.toPath());
		AJGameFileManager db = AJGameDownManager.m_ajGameFileManager;

		// paused again while it goes on; its partial file is removed; 继续 downloads it anew
		AJGameDownManager manager = pausedInManager(home, apk);
		tap(withText(manager.getWindow().getDecorView(), "继续"));
		waitFor(() -> texts(manager).contains("下载中"));
		tap(withText(manager.getWindow().getDecorView(), "暂停"));
		// Waiting for the stored state to turn 0 after the pause means the download has stopped
		// before its file is deleted below.
		waitFor(() -> db.getGameState(1042) == 0);
		assertTrue(apk.delete());
		tap(withText(manager.getWindow().getDecorView(), "继续"));
		waitFor(() -> texts(manager).contains("Racing Game|下载完毕|"));
		// State 2 goes with the finished row, and the rebuilt bytes must equal the first download
		// exactly.
		assertEquals(2, db.getGameState(1042));
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));

		// from 100000 bytes the stand-in answers 200 with the whole package: the file holds it once
		AJGameDownManager again = pausedInManager(home, apk);
		tap(withText(again.getWindow().getDecorView(), "继续"));
		waitFor(() -> texts(again).contains("Racing Game|下载完毕|"));
		// 262144 is the whole package; if the full answer were appended to the 100000 bytes
		// already kept, the file would hold 362144.
		assertEquals(262144, apk.length());
		assertEquals(2, db.getGameState(1042));
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
	}
}
