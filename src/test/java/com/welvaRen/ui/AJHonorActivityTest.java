/*
 * Drives the honour screens from Start and from the friend screens. One test checks the game's
 * honour list, its got count and that its honour file was written under the config path. The other
 * goes from a friend's profile through the shared-game list to the side-by-side honour comparison.
 */
package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.list;
import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.rows;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.ui.cells.AJHonorCompareResource;
import com.welvaRen.ui.cells.AJHonorResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJHonorActivityTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/** Start's honour button: the game's honours from its cached honour file, two of five got. */
	@Test
	public void honoursOfTheGame() throws Exception {
		// the honour file is kept on the SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.honorBt).performClick();
		final AJHonorActivity honours = next(AJHonorActivity.class);
		// The five rows are the game's honours. Indices are 0-based, so rows 1 and 2 below are the
		// second and third honours, one on each side of the got/not-got boundary.
		waitFor(() -> honours.IsResponseArrived() && rows(honours, AJHonorResource.class).size() == 5);
		// The got-count footer is the last shown text of the screen, so endsWith pins both its
		// place and its 2/5 value.
		assertTrue(texts(honours), texts(honours).endsWith("已获得2/5|"));
		List<AJHonorResource> rows = rows(honours, AJHonorResource.class);
		assertTrue(rows.get(1).m_unlock && !rows.get(2).m_unlock);
		assertEquals("Honour 3", rows.get(2).m_honorName);
		// A non-empty 1040.xml under AJImageTools.ConfigFilePath shows the honour file was saved,
		// which needs the mounted storage set above.
		assertTrue(new File(AJImageTools.ConfigFilePath, "1040.xml").length() > 0);
	}

	/** A friend's profile: compare entry, the games both play, then both users' honours. */
	@Test
	public void honourCompareWithAFriend() throws Exception {
		// Reuses AJFriendActivityTest's setup to reach the signed-in user's friend screen.
		AJFriendActivity friends = AJFriendActivityTest.friendsOfAlice();
		AJFriendActivityTest.groups(friends.getWindow().getDecorView()).expandGroup(0);
		ShadowLooper.idleMainLooper();
		// With group 0 expanded, flat position 0 is the group header and position 1 is its first
		// child, whose click opens that friend's profile.
		AJFriendActivityTest.groups(friends.getWindow().getDecorView()).performItemClick(null, 1, 1);
		AJFriendProfileActivity bob = next(AJFriendProfileActivity.class);
		bob.findViewById(R.id.aj_friend_profile_honorCompare).performClick();

		final AJHonorCompareGameSelectActivity select = next(AJHonorCompareGameSelectActivity.class);
		waitFor(() -> select.IsResponseArrived() && texts(select).contains("Demo Game|"));
		// Only games both users play are listed, so games that just one of them plays must be
		// absent.
		assertTrue(texts(select), !texts(select).contains("Racing Game") && !texts(select).contains("Puzzle Game"));
		// Row 0 is the single shared game; clicking it opens the comparison for that game.
		list(select).performItemClick(null, 0, 0);

		final AJHonorCompareActivity compare = next(AJHonorCompareActivity.class);
		waitFor(() -> compare.IsResponseArrived() && rows(compare, AJHonorCompareResource.class).size() == 5);
		List<AJHonorCompareResource> rows = rows(compare, AJHonorCompareResource.class);
		// Alice got honours 1 and 2, Bob honour 1
		assertTrue(rows.get(0).m_unlock1 && rows.get(0).m_unlock2);
		// Using != instead of two separate checks asserts that exactly one of the two users got
		// honour 2.
		assertTrue(rows.get(1).m_unlock1 != rows.get(1).m_unlock2);
		assertTrue(!rows.get(2).m_unlock1 && !rows.get(2).m_unlock2);
	}
}
