package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garbelix.ledou.R;
import applejuice.server.AJStandInData;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AJGameTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	private static AJGame allGames() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.launchMain).performClick();
		AJHomePage home = next(AJHomePage.class);
		home.findViewById(R.id.aj_bottomBar_gameImage).performClick();
		final AJGame games = next(AJGame.class);
		waitFor(() -> games.IsResponseArrived() && texts(games).contains("Puzzle Game"));
		assertTrue(texts(games), texts(games).contains("1.|Demo Game|Example Studio|2.|Puzzle Game|") && !texts(games).contains("Racing"));
		tap(games.findViewById(R.id.aj_gameTopButton_button1));
		waitFor(() -> games.IsResponseArrived() && texts(games).contains("Racing Game"));
		return games;
	}

	/** The game tab: my games, all games, a game's introduction and the friends who play it. */
	@Test
	public void gamesThenGameInfoThenItsPlayers() throws Exception {
		AJGame games = allGames();
		ListView list = games.findViewById(R.id.aj_gameList);
		list.performItemClick(null, 2, 2);

		final AJGameInfo info = next(AJGameInfo.class);
		waitFor(() -> info.IsResponseArrived() && texts(info).contains("Racing Game by Sample Games"));
		// Bob plays it; nobody has a rank or an honour in it
		assertTrue(texts(info), texts(info).contains("Racing Game|Sample Games|1人|"));
		info.findViewById(R.id.aj_mainGameInfo_friendsRelayout).performClick();

		final AJGameFriendActivity players = next(AJGameFriendActivity.class);
		waitFor(() -> players.IsResponseArrived() && texts(players).contains("Bob|"));
		assertTrue(texts(players), texts(players).contains("Bob|刚刚在玩Racing Game|") && !texts(players).contains("Carol"));
	}

	/** A game the server no longer knows: the introduction shows the failure and stops loading. */
	@Test
	public void gameInfoShowsTheServersError() throws Exception {
		AJGame games = allGames();
		Map<Long, AJStandInData.Game> known = AJScreenTestSupport.servers().data.games;
		AJStandInData.Game racing;
		synchronized (AJScreenTestSupport.servers().data) {
			racing = known.remove(1042L);
		}
		try {
			((ListView) games.findViewById(R.id.aj_gameList)).performItemClick(null, 2, 2);
			final AJGameInfo info = next(AJGameInfo.class);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(AJErrorNo.sGetErrorDescription(0x9a0005), ShadowToast.getTextOfLatestToast());
			assertTrue(texts(info), !texts(info).contains("加载中"));
		} finally {
			synchronized (AJScreenTestSupport.servers().data) {
				known.put(1042L, racing);
			}
		}
	}
}
