/*
 * Checks score reporting and rank lookup of AJRankService for a signed-in user, with each delegate
 * callback written as one string to a list. Refused reports and rank answers share that list, so
 * its order and size show which calls were answered and which were never sent.
 */
package com.welvaRen.api;

import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.welvaRen.AppleJuice;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJRankServiceTest {

	@After
	public void signOut() {
		AJRankService.SetDelegate(null);
		AppleJuice.GetInstance().Logout();
	}

	/** The game reports scores and asks for its ranks; the report limit of aj_config holds. */
	@Test
	public void reportScoreAndGetRankWithinTheLimit() throws Exception {
		AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		final List<String> answers = new ArrayList<String>();
		AJRankService.SetDelegate(new IRankServiceCallBack() {
			public void ReportScoreSuccess(HashMap<String, Object> info) {
				answers.add("reported " + info.get("extraData"));
			}

			public void ReportScoreFailed(HashMap<String, Object> errorInfo) {
				answers.add("refused " + errorInfo.get("extraData"));
			}

			public void GetRankSuccess(HashMap<String, Object> info) {
				answers.add("rank " + info.get("rankValue") + " " + info.get("extraData"));
			}

			public void GetRankFailed(HashMap<String, Object> errorInfo) {
				answers.add("no rank");
			}
		});

		// a lower score leaves Alice's best (1200); a score for another user is refused
		AJRankService.ReportScore(10001, 1, 1000, 7);
		// Each call waits for its answer before the next, so the answers land in call order and
		// the joined string is fixed.
		waitFor(() -> answers.size() == 1);
		AJRankService.ReportScore(10002, 1, 1000, 8);
		waitFor(() -> answers.size() == 2);
		AJRankService.GetRank(10001, 9);
		waitFor(() -> answers.size() == 3);
		assertEquals("[reported 7, refused 8, rank {1=1200} 9]", answers.toString());

		// setRankFreq 10 in setRankPeriod 60 s: the eleventh report is not sent
		for (int i = 0; i < 9; i++) {
			AJRankService.ReportScore(10001, 1, 1000, 100 + i);
		}
		waitFor(() -> answers.size() == 11);
		// The pause and a main-looper run let a late answer arrive before the final count.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals("reported 107", answers.get(answers.size() - 1));
		assertEquals(11, answers.size());
	}
}
