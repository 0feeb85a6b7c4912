/*
 * Tests AJActivityService and the activity-centre page using helpers from AJScreenTestSupport.
 * signOut runs after each test to log out, drop the delegate and reset the config managers, so a
 * test's sign-in, delegate or server choice does not reach the next. The centre tests read the URL
 * the AJCenterActivity WebView last loaded. The update tests collect the booleans passed to the
 * delegate, polling until the asynchronous check has reported.
 */
package com.welvaRen.api;

import static com.welvaRen.ui.AJScreenTestSupport.freshConfigManagers;
import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.serverOutOfReach;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.manager.config.AJConfigInfoManager;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJCenterActivity;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJActivityServiceTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
		AJActivityService.SetDeleget(null);
		freshConfigManagers();
	}

	/** Start's activity-centre button opens the configured page with the screen size. */
	@Test
	public void centreShowsActivityPage() throws Exception {
		AJScreenTestSupport.servers();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.test_center).performClick();
		AJCenterActivity centre = next(AJCenterActivity.class);
		WebView web = centre.findViewById(R.id.aj_center_web_view);
		// The page URL gains aj_width and aj_height, the screen size the emulated device reports,
		// here 320 by 470.
		assertEquals("http://127.0.0.1:28408/activity/index.html?aj_width=320&aj_height=470",
				shadowOf(web).getLastLoadedUrl());
	}

	/** A page that needs login is opened through the login jump, its own parameters encoded into the target. */
	@Test
	public void loginPageKeepsItsParameters() throws Exception {
		AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		// The second argument asks for login, so the page is wrapped in the login jump instead of
		// loaded directly.
		AppleJuiceService.LaunchWebView("http://127.0.0.1:28408/activity/index.html?x=1&y=2", true);
		AJCenterActivity centre = next(AJCenterActivity.class);
		String loaded = shadowOf((WebView) centre.findViewById(R.id.aj_center_web_view)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("https://ptlogin2.qq.com/jump?"));
		// The page URL is percent-encoded after &u1= so its ? and & stay part of the target, while
		// aj_width and aj_height are appended unencoded as parameters of the jump itself.
		assertEquals("http%3A%2F%2F127.0.0.1%3A28408%2Factivity%2Findex.html%3Fx%3D1%26y%3D2&aj_width=320&aj_height=470",
				loaded.substring(loaded.indexOf("&u1=") + 4));
	}

	/** A new activity is reported once; its id is kept, so the next check finds nothing new. */
	@Test
	public void activityUpdateReportedOnce() throws Exception {
		AJScreenTestSupport.servers();
		Robolectric.buildActivity(Start.class).setup();
		List<Boolean> updates = new ArrayList<Boolean>();
		// updates::add records each report in order.
		AJActivityService.SetDeleget(updates::add);
		AJActivityService.IsActivityUpdate();
		waitFor(() -> updates.size() == 1);
		// The second check runs after the first report, when the activity's id has been kept, so
		// it reports false.
		AJActivityService.IsActivityUpdate();
		waitFor(() -> updates.size() == 2);
		assertEquals("[true, false]", updates.toString());
	}

	/** The config server names an activity server out of reach: the check reports nothing new. */
	@Test
	public void serverOutOfReachReportsNoUpdate() throws Exception {
		// serverOutOfReach makes the configured SERVER_CSG unreachable; the check still calls the
		// delegate once, with false.
		serverOutOfReach(AJConfigInfoManager.SERVER_CSG);
		List<Boolean> updates = new ArrayList<Boolean>();
		AJActivityService.SetDeleget(updates::add);
		AJActivityService.IsActivityUpdate();
		waitFor(() -> updates.size() == 1);
		assertEquals("[false]", updates.toString());
	}
}
