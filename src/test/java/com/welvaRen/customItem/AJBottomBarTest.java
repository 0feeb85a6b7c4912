/*
 * Checks that the bottom bar's exit, pressed on the friends screen after the home page was opened
 * from the host, finishes both SDK screens and empties the pushed-activity stack. It also checks
 * that the host's delegate is told last that the screens are going away. The delegate appends each
 * call in order, so the test can read the final one.
 */
package com.welvaRen.customItem;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.test.Start;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.ui.AJFriendActivity;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJBottomBarTest {

	@After
	public void signOut() {
		// The delegate is static service state; clearing it keeps this test's recorder from
		// catching calls made by another test's screens.
		AppleJuiceService.SetDelegate(null);
		AppleJuice.GetInstance().Logout();
	}

	/** The bottom bar's exit closes every SDK screen and gives the host its screen back. */
	@Test
	public void exitClosesTheScreensAndTellsTheHost() throws Exception {
		final List<String> calls = new ArrayList<String>();
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		AppleJuiceService.SetDelegate(new IAppleJuiceCallBack() {
			public void AppleJuiceActivityWillAppear() {
				calls.add("appear");
			}

			public void AppleJuiceActivityWillDisappear() {
				calls.add("disappear");
			}

			public void AppleJuiceException(HashMap<String, Object> errorInfo) {
			}

			public void AppleJuiceLogout() {
			}
		});
		start.findViewById(R.id.launchMain).performClick();
		AJHomePage home = next(AJHomePage.class);
		home.findViewById(R.id.aj_bottomBar_friendsImage).performClick();
		AJFriendActivity friends = next(AJFriendActivity.class);
		friends.findViewById(R.id.aj_bottomBar_exitImage).performClick();

		// The friends screen was opened on top of the home page, so exit must finish the lower
		// screen too, not just the one it was pressed on.
		assertTrue(home.isFinishing() && friends.isFinishing());
		assertEquals(0, AJGlobalInfo.m_pushedActivities.size());
		// Only the last call is checked, because appear calls from the screens opened along the
		// way come before it.
		assertEquals("disappear", calls.get(calls.size() - 1));
	}
}
