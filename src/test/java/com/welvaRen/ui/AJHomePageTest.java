/*
 * Signs in, opens the home page from Start's main button and checks the profile card and game
 * lines it shows. It then leaves the page so its cache is written, and checks that the home tab,
 * reopened from the friends screen, shows the cached data.
 */
package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHomePageInfo;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AJHomePageTest {

	/**
	 * The AppleJuice singleton keeps its session from one test to the next, so every test ends
	 * signed out.
	 */
	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/** Start's main button: profile card, current and recent games; the page's cache keeps them. */
	@Test
	public void homePageShowsTheUserAndHerGamesAndCachesThem() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.launchMain).performClick();
		final AJHomePage home = next(AJHomePage.class);
		// Polls until the screen reports its answers in and the last game's title is among the
		// shown texts, idling the main looper between checks. It fails after 15 seconds.
		waitFor(() -> home.IsResponseArrived() && texts(home).contains("Puzzle Game"));
		String shown = texts(home);
		// Alice, her level and honour points; the current game with her rank, honours and friends
		assertTrue(shown, shown.contains("Alice|等级|:1|荣誉|:30|"));
		assertTrue(shown, shown.contains("Demo Game|Example Studio|2位|2点|2人|"));

		// leaving the page saves its cache; the home tab, which asks the server nothing, shows it
		AJScreenTestSupport.s_last.pause().stop();
		// The cache file is named after the signed-in uin, 10001.
		AJHomePageInfo saved = (AJHomePageInfo) AJHomePageInfo.Load("HomePageInfo_10001.xml");
		assertEquals("Demo Game", saved.m_playGameName);
		home.findViewById(R.id.aj_bottomBar_friendsImage).performClick();
		AJFriendActivity friends = next(AJFriendActivity.class);
		friends.findViewById(R.id.aj_bottomBar_homePageImage).performClick();
		AJHomePage cached = next(AJHomePage.class);
		// One idle pass is enough here because the cached page waits on no network answer.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(cached), texts(cached).contains("Alice|") && texts(cached).contains("Demo Game|"));
	}
}
