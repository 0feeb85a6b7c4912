package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.*;

import android.app.Activity;
import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class H6ScratchTest {
	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	static void settle(Activity a) throws Exception {
		for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("TEXTS " + a.getClass().getSimpleName() + ": " + texts(a));
	}

	static android.widget.ExpandableListView find(android.view.View v) {
		if (v instanceof android.widget.ExpandableListView) return (android.widget.ExpandableListView) v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { android.widget.ExpandableListView r = find(((android.view.ViewGroup) v).getChildAt(i)); if (r != null) return r; }
		return null;
	}

	@Test
	public void home() throws Exception {
		Start start = signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.launchMain).performClick();
		final AJHomePage home = next(AJHomePage.class);
		settle(home);
		home.findViewById(R.id.aj_bottomBar_friendsImage).performClick();
		AJFriendActivity friends = next(AJFriendActivity.class);
		settle(friends);
		android.widget.ExpandableListView el = find(friends.getWindow().getDecorView());
		el.expandGroup(0);
		settle(friends);
		System.out.println("CHILD " + el.getExpandableListAdapter().getChildrenCount(0));
		el.performItemClick(null, 1, 1);
		AJFriendProfileActivity prof = next(AJFriendProfileActivity.class);
		settle(prof);
		friends.findViewById(R.id.aj_bottomBar_gameImage).performClick();
		AJGame game = next(AJGame.class);
		settle(game);
		android.widget.ListView gl = game.findViewById(R.id.aj_gameList);
		System.out.println("GAMES " + gl.getAdapter().getCount());
		gl.performItemClick(null, 0, 0);
		AJGameInfo info = next(AJGameInfo.class);
		settle(info);
		info.findViewById(R.id.aj_mainGameInfo_friendsRelayout).performClick();
		AJGameFriendActivity gf = next(AJGameFriendActivity.class);
		settle(gf);
		System.out.println("PUSHED " + com.welvaRen.tools.AJGlobalInfo.m_pushedActivities.size());
		gf.findViewById(R.id.aj_bottomBar_exitImage).performClick();
		System.out.println("PUSHED " + com.welvaRen.tools.AJGlobalInfo.m_pushedActivities.size() + " " + gf.isFinishing() + home.isFinishing()+ " " + AppleJuice.GetInstance().m_isMainViewDisplaying);
	}
}
