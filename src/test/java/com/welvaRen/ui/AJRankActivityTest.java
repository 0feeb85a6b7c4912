package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.list;
import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.rows;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;
import com.welvaRen.ui.cells.AJInviteFriendResource;
import com.welvaRen.ui.cells.AJLoadMoreResource;
import com.welvaRen.ui.cells.AJRankResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJRankActivityTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	private static String orders(List<AJRankResource> ranks) {
		StringBuilder s = new StringBuilder();
		for (AJRankResource r : ranks) {
			s.append(r.m_order).append(':').append(r.m_resourceID).append(' ');
		}
		return s.toString().trim();
	}

	private static void click(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == item) {
				list.performItemClick(null, i, i);
			}
		}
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
		assertEquals("1:10002 2:10001 3:10003", orders(rows(rank, AJRankResource.class)));
		assertEquals("Bob", rows(rank, AJRankResource.class).get(0).m_userName);
		assertEquals("好友排名：第2位", myRank.getText().toString());

		rank.findViewById(R.id.aj_gameTopButton_button1).performClick();
		waitFor(() -> rows(rank, AJLoadMoreResource.class).size() == 1 && rank.IsResponseArrived());
		List<AJRankResource> firstPage = rows(rank, AJRankResource.class);
		assertEquals(10, firstPage.size());
		assertEquals("1:10002", orders(firstPage.subList(0, 1)));
		assertEquals("总排名：第2位", myRank.getText().toString());

		AJLoadMoreResource more = rows(rank, AJLoadMoreResource.class).get(0);
		click(list(rank), more);
		waitFor(() -> rows(rank, AJLoadMoreResource.class).isEmpty());
		List<AJRankResource> all = rows(rank, AJRankResource.class);
		assertEquals(15, all.size());
		assertEquals("11:20008 12:20009 13:20010 14:20011 15:20012", orders(all.subList(10, 15)));
	}
}
