/*
 * Covers the rank screens: the friend ranking followed by the paged total ranking, sharing the
 * user's place through the microblog editor, and the game list that offers only games with a rank.
 * Rows are read back from each screen's list adapter with AJScreenTestSupport.rows. Every wait
 * polls the main looper until the expected rows or flags appear.
 */
package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.click;
import static com.welvaRen.ui.AJScreenTestSupport.list;
import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.rows;
import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.tap;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.blog.AJBlogEditShare;
import com.welvaRen.blog.AJBlogStateCheckActivity;
import com.welvaRen.test.Start;
import com.welvaRen.ui.cells.AJGameResource;
import com.welvaRen.ui.cells.AJHonorResource;
import com.welvaRen.ui.cells.AJInviteFriendResource;
import com.welvaRen.ui.cells.AJLoadMoreResource;
import com.welvaRen.ui.cells.AJRankResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJRankActivityTest {

	/**
	 * The AppleJuice singleton outlives a test, so every test ends signed out.
	 */
	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/**
	 * Joins each row as order:resourceID separated by spaces, so a whole ranking compares as one
	 * string. For example, rows (1, 10002) and (2, 10001) give "1:10002 2:10001"; trim drops the
	 * trailing space, and an empty list gives "".
	 */
	private static String orders(List<AJRankResource> ranks) {
		StringBuilder s = new StringBuilder();
		for (AJRankResource r : ranks) {
			s.append(r.m_order).append(':').append(r.m_resourceID).append(' ');
		}
		return s.toString().trim();
	}

	/** Start's rank button: friends' ranks, then the whole ranking page by page. */
	@Test
	public void friendsThenTotalRankPageByPage() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.rankBt).performClick();
		final AJRankActivity rank = next(AJRankActivity.class);
		TextView myRank = rank.findViewById(R.id.aj_rank_rankValue);

		// Alice's friends who have a score, and herself, then the invite row
		waitFor(() -> rows(rank, AJInviteFriendResource.class).size() == 1);
		// The signed-in uin 10001 holds order 2 between two friends, which matches the rank label
		// checked below.
		assertEquals("1:10002 2:10001 3:10003", orders(rows(rank, AJRankResource.class)));
		// a friend's name comes with the friend list, which may arrive after the ranks
		waitFor(() -> "Bob".equals(rows(rank, AJRankResource.class).get(0).m_userName));
		// her own row, with no home page seen, falls back to her uin as others' rows do
		assertEquals("10001", rows(rank, AJRankResource.class).get(1).m_userName);
		assertEquals("好友排名：第2位", myRank.getText().toString());

		// button1 switches from the friend ranking to the total ranking, which comes back ten rows
		// per page with a load-more row after them.
		rank.findViewById(R.id.aj_gameTopButton_button1).performClick();
		// A page counts as complete only once the load-more row is present and the screen reports
		// its answers in.
		waitFor(() -> rows(rank, AJLoadMoreResource.class).size() == 1 && rank.IsResponseArrived());
		List<AJRankResource> firstPage = rows(rank, AJRankResource.class);
		assertEquals(10, firstPage.size());
		assertEquals("1:10002", orders(firstPage.subList(0, 1)));
		assertEquals("总排名：第2位", myRank.getText().toString());

		AJLoadMoreResource more = rows(rank, AJLoadMoreResource.class).get(0);
		// click looks up the adapter position holding this exact object and clicks it, which asks
		// for the next page.
		click(list(rank), more);
		// The load-more row goes away once no further page remains. Here the second page brings 5
		// rows, for 15 in all.
		waitFor(() -> rows(rank, AJLoadMoreResource.class).isEmpty());
		List<AJRankResource> all = rows(rank, AJRankResource.class);
		assertEquals(15, all.size());
		// Positions 10 to 14 are the second page, appended in order after the first ten.
		assertEquals("11:20008 12:20009 13:20010 14:20011 15:20012", orders(all.subList(10, 15)));
	}

	/** The rank's share button, once the honour file brought the template: the editor gets the place and posts it. */
	@Test
	public void shareMyRankToTheMicroblog() throws Exception {
		// Mounted external storage lets the honour file be saved, and that file supplies the
		// rank's share template.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		// the game's honour file carries the rank's share template ("#排名#" in the stand-in)
		start.findViewById(R.id.honorBt).performClick();
		final AJHonorActivity honours = next(AJHonorActivity.class);
		// Opening the honour screen first is what fetches the template. The rank screen is then
		// opened from the same Start.
		waitFor(() -> honours.IsResponseArrived() && !rows(honours, AJHonorResource.class).isEmpty());
		start.findViewById(R.id.rankBt).performClick();
		final AJRankActivity rank = next(AJRankActivity.class);
		View share = rank.findViewById(R.id.aj_rank_bottom_bar_btn_share);
		// no place yet, nothing to share
		assertEquals(View.GONE, share.getVisibility());
		// The share button appears once the ranks arrive and the user's own place is known.
		waitFor(() -> rows(rank, AJInviteFriendResource.class).size() == 1);
		assertEquals(View.VISIBLE, share.getVisibility());

		share.performClick();
		// The method reference calls next once, when it is created, so the same state-check screen
		// is polled until it finishes itself, and only then is the editor taken.
		waitFor(next(AJBlogStateCheckActivity.class)::isFinishing);
		final AJBlogEditShare edit = next(AJBlogEditShare.class);
		// The editor text holds just the place, 2, put into the template from the honour file.
		assertEquals("2", ((EditText) edit.findViewById(R.id.aj_blogShare_blogContent_et)).getText().toString());
		// The publish control acts on touches, so tap sends a down and an up event instead of
		// performClick.
		tap(withText(edit.getWindow().getDecorView(), "发布"));
		waitFor(edit::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// These are the posts the social server recorded for uin 10001; the last one is this
		// share.
		List<String> posts = servers().tconnd.social.posts.get(10001L);
		// a text post without picture
		assertEquals("1|2|0", posts.get(posts.size() - 1));
	}

	/** The registered rank game list: only the user's games with a rank; picking one opens its ranks. */
	@Test
	public void pickAGameWithRank() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		// Opens the game list by intent directly, since no Start button leads to it.
		start.startActivity(new Intent(start, AJGameRankSelectActivity.class));
		final AJGameRankSelectActivity select = next(AJGameRankSelectActivity.class);
		waitFor(() -> select.IsResponseArrived() && !rows(select, AJGameResource.class).isEmpty());
		// Alice plays Demo Game and Puzzle Game; only Demo Game has a rank
		assertTrue(texts(select), texts(select).contains("Demo Game|") && !texts(select).contains("Puzzle Game"));
		// Exactly one row means the unranked game was filtered out rather than merely hidden.
		assertEquals(1, rows(select, AJGameResource.class).size());

		// Picking the row opens that game's rank screen with its name in the header.
		click(list(select), rows(select, AJGameResource.class).get(0));
		final AJRankActivity rank = next(AJRankActivity.class);
		assertEquals("Demo Game", ((TextView) rank.findViewById(R.id.aj_rank_gameName)).getText().toString());
		waitFor(() -> rows(rank, AJInviteFriendResource.class).size() == 1);
		assertEquals("1:10002 2:10001 3:10003", orders(rows(rank, AJRankResource.class)));

		// signed out, Dave's list is asked anew: his only game has no rank
		AppleJuice.GetInstance().Logout();
		// A new account after Logout makes the game list get fetched again instead of reusing the
		// earlier answer.
		Start again = AJScreenTestSupport.signIn("dave@example.com", "dave-pass");
		again.startActivity(new Intent(again, AJGameRankSelectActivity.class));
		final AJGameRankSelectActivity daves = next(AJGameRankSelectActivity.class);
		// Waits on the answer flag alone, because the expected list is empty and no row can signal
		// completion.
		waitFor(daves::IsResponseArrived);
		assertTrue(texts(daves), rows(daves, AJGameResource.class).isEmpty());
	}
}
