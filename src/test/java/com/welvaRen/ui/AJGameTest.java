package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.tap;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import applejuice.server.AJStandInData;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.downManager.AJGameDownManager;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.test.Start;
import com.welvaRen.tools.AJImageTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AJGameTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	private static AJGame allGames() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.launchMain).performClick();
		AJHomePage home = next(AJHomePage.class);
		home.findViewById(R.id.aj_bottomBar_gameImage).performClick();
		final AJGame games = next(AJGame.class);
		// The first list shows only the account's own games: the order and the absence of the
		// racing game are both checked.
		waitFor(() -> games.IsResponseArrived() && texts(games).contains("Puzzle Game"));
		assertTrue(texts(games), texts(games).contains("1.|Demo Game|Example Studio|2.|Puzzle Game|") && !texts(games).contains("Racing"));
		// Button1 switches to all games; the wait ends only when the racing game appears in the
		// list.
		tap(games.findViewById(R.id.aj_gameTopButton_button1));
		waitFor(() -> games.IsResponseArrived() && texts(games).contains("Racing Game"));
		return games;
	}

	/** The game tab: my games, all games, a game's introduction and the friends who play it. */
	@Test
	public void gamesThenGameInfoThenItsPlayers() throws Exception {
		AJGame games = allGames();
		ListView list = games.findViewById(R.id.aj_gameList);
		// The row at position 2 opens the racing game, as the next wait for its introduction text
		// shows.
		list.performItemClick(null, 2, 2);

		final AJGameInfo info = next(AJGameInfo.class);
		waitFor(() -> info.IsResponseArrived() && texts(info).contains("Racing Game by Sample Games"));
		// Bob plays it; nobody has a rank or an honour in it
		assertTrue(texts(info), texts(info).contains("Racing Game|Sample Games|1人|"));
		TextView noRank = info.findViewById(R.id.aj_mainGameInfo_rankTextView);
		// With no rank in this game, the rank text keeps the default color of the cell detail
		// selector.
		assertEquals(info.getResources().getColorStateList(R.color.aj_cell_detail_color_selector).getDefaultColor(),
				noRank.getCurrentTextColor());
		info.findViewById(R.id.aj_mainGameInfo_friendsRelayout).performClick();

		// Tapping the friends area opens the list of friends who play the game; only the one
		// friend who plays it appears.
		final AJGameFriendActivity players = next(AJGameFriendActivity.class);
		waitFor(() -> players.IsResponseArrived() && texts(players).contains("Bob|"));
		assertTrue(texts(players), texts(players).contains("Bob|5小时前在玩Racing Game|") && !texts(players).contains("Carol"));
	}

	/** A game the server no longer knows: the introduction shows the failure and stops loading. */
	@Test
	public void gameInfoShowsTheServersError() throws Exception {
		AJGame games = allGames();
		Map<Long, AJStandInData.Game> known = AJScreenTestSupport.servers().data.games;
		AJStandInData.Game racing;
		// The game map is part of the shared data object, so it is changed only while holding that
		// object's lock, both on removal and on the restore below.
		synchronized (AJScreenTestSupport.servers().data) {
			racing = known.remove(1042L);
		}
		// The finally block puts the game back even when an assertion fails, so the other tests
		// still find it.
		try {
			((ListView) games.findViewById(R.id.aj_gameList)).performItemClick(null, 2, 2);
			final AJGameInfo info = next(AJGameInfo.class);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The toast text must equal AJErrorNo's description for 0x9a0005, the code the
			// introduction reports for the removed game.
			assertEquals(AJErrorNo.sGetErrorDescription(0x9a0005), ShadowToast.getTextOfLatestToast());
			// After the failure, the loading text must be gone, so the screen does not stay
			// loading forever.
			assertTrue(texts(info), !texts(info).contains("加载中"));
		} finally {
			synchronized (AJScreenTestSupport.servers().data) {
				known.put(1042L, racing);
			}
		}
	}

	/** A game's package: downloaded from the server's address, paused and continued, installed. */
	@Test
	public void gamePackageDownloadedAndInstalled() throws Exception {
		// packages go to the SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Packages are written under the external storage path, which counts as mounted only after
		// the state set above.
		AJGameDownManager.localPath = AJImageTools.getSDPath() + "/appleJuice/downLoad";
		// This field is static, so it is cleared here; otherwise a file manager left by an earlier
		// test in the same process would carry over.
		AJGameDownManager.m_ajGameFileManager = null;
		AJGame games = allGames();
		((ListView) games.findViewById(R.id.aj_gameList)).performItemClick(null, 2, 2);
		final AJGameInfo info = next(AJGameInfo.class);
		waitFor(() -> info.IsResponseArrived() && info.findViewById(R.id.aj_gameinfo_Button).getVisibility() == View.VISIBLE);

		tap(info.findViewById(R.id.aj_gameinfo_Button));
		final TextView progress = info.findViewById(R.id.aj_gameinfo_downProgress);
		// The text starts with "下载中 " once bytes are flowing; pausing before that point would test
		// nothing.
		waitFor(() -> progress.getText().toString().startsWith("下载中 "));
		View pauseOrGoOn = info.findViewById(R.id.aj_gameinfo_downStateBg_relativelayout);
		pauseOrGoOn.performClick();
		assertEquals("暂停下载", progress.getText().toString());
		Thread.sleep(300);
		File apk = new File(AJGameDownManager.localPath, "1042.apk");
		long paused = apk.length();
		Thread.sleep(300);
		// The file is measured twice, 300 ms apart. Its size is the same both times and below the
		// full 256 KiB, which proves the download stopped part-way.
		assertTrue(paused < 256 * 1024 && apk.length() == paused);
		pauseOrGoOn.performClick();
		final View install = info.findViewById(R.id.aj_gameinfo_installButton);
		waitFor(() -> install.getVisibility() == View.VISIBLE);
		// After continuing, the install button appears only once the file is complete at 256 *
		// 1024 = 262144 bytes.
		assertEquals(256 * 1024, apk.length());

		tap(install);
		// Installing starts an ACTION_VIEW activity on the file's URI, which Robolectric records
		// and returns here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
	}
}
