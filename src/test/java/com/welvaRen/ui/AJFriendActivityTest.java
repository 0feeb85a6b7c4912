package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.manager.friend.AJFriendDBManager;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AJFriendActivityTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/**
	 * Depth-first search that returns the first ExpandableListView at or below the given view, or
	 * null. The loop condition tests instanceof ViewGroup on every pass, so a leaf view never
	 * enters the loop and is never cast.
	 */
	static ExpandableListView groups(View view) {
		if (view instanceof ExpandableListView) {
			return (ExpandableListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ExpandableListView found = groups(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Alice's friends tab from the home page, once its groups came. */
	static AJFriendActivity friendsOfAlice() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.launchMain).performClick();
		AJHomePage home = next(AJHomePage.class);
		home.findViewById(R.id.aj_bottomBar_friendsImage).performClick();
		final AJFriendActivity friends = next(AJFriendActivity.class);
		// The response flag alone is not enough: the wait also needs the "Friends" group heading
		// in the joined screen texts, so the groups must be drawn.
		waitFor(() -> friends.IsResponseArrived() && texts(friends).contains("Friends|"));
		return friends;
	}

	/** The friends tab: groups and friends, kept for the account; a friend's card and games. */
	@Test
	public void friendGroupsThenAFriendsProfile() throws Exception {
		AJFriendActivity friends = friendsOfAlice();
		// Loading the groups also stores the friends in the local database for the signed-in
		// account, three of them.
		assertEquals(3, new AJFriendDBManager(friends).getFriendInfos(AppleJuice.GetInstance().m_account).size());

		ExpandableListView list = groups(friends.getWindow().getDecorView());
		list.expandGroup(0);
		// Expanding only queues the child rows; running the main looper lays them out before the
		// texts are read.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(friends), texts(friends).contains("Friends|Bob|Carol|Dave|"));
		// Position 0 is the group header, so position 1 is the group's first friend.
		list.performItemClick(null, 1, 1);

		final AJFriendProfileActivity profile = next(AJFriendProfileActivity.class);
		waitFor(() -> profile.IsResponseArrived() && texts(profile).contains("Racing Game"));
		// Bob's card and the games Bob played
		String shown = texts(profile);
		assertTrue(shown, shown.contains("|Bob|等级|:1|荣誉|:10|"));
		// The profile lists only the games this friend played: one game is present and the other
		// is checked to be absent.
		assertTrue(shown, shown.contains("Demo Game") && !shown.contains("Puzzle Game"));
	}
}
