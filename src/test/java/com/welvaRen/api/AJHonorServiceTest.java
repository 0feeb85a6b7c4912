/*
 * Drives the honour reports of AJHonorService as a signed-in user and turns each delegate answer
 * into one string in a list, so a test can check both content and count. The limit case counts
 * answers rather than requests: a report that is never sent gives no callback, and only the count
 * shows it.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJHonorServiceTest {

	@After
	public void signOut() {
		AJHonorService.SetDelegate(null);
		AppleJuice.GetInstance().Logout();
	}

	/** The game reports honours; one the game lacks fails; the report limit of aj_config holds. */
	@Test
	public void reportHonoursWithinTheLimit() throws Exception {
		AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		final List<String> answers = new ArrayList<String>();
		AJHonorService.SetDelegate(new IHonorServiceCallBack() {
			public void ReportHonorSuccess(HashMap<String, Object> info) {
				// Arrays.toString prints a missing array as "null", so "[1]null8" reads as success
				// for honour 1, no failed list and extra data 8.
				answers.add(Arrays.toString((long[]) info.get("sucEvents")) + Arrays.toString((long[]) info.get("FailedEvents"))
						+ info.get("extraData"));
			}

			public void ReportHonorFailed(HashMap<String, Object> errorInfo) {
				answers.add("failed");
			}
		});

		// Alice already has honour 2; the game has no honour 99
		AJHonorService.ReportHonor(new long[] {2, 99}, 5);
		waitFor(() -> answers.size() == 1);
		assertEquals("[2][99]5", answers.get(0));

		// reportHonorFreq 10 in reportHonorPeriod 60 s: the eleventh report is not sent
		for (int i = 0; i < 10; i++) {
			AJHonorService.ReportHonor(new long[] {1}, i);
		}
		waitFor(() -> answers.size() == 10);
		// The pause and a run of the main looper give a late eleventh answer time to arrive before
		// the count is checked.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(10, answers.size());
		assertEquals("[1]null8", answers.get(9));
	}
}
