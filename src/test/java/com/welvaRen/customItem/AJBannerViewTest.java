/*
 * Starts the host screen against the test servers and checks its banner. The ad orders fill a
 * flipper that keeps flipping, a click on the order being shown opens its game page in the system
 * viewer, and the close button removes the banner view and drops the shared banner list.
 */
package com.welvaRen.customItem;

import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AJBannerViewTest {

	/**
	 * Sign-in state lives in the AppleJuice singleton, so each test signs out to leave nothing
	 * behind for the next one.
	 */
	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/** Start's banner (AJBannerService.getBanner): the ad server's orders flip; a click opens the link; close. */
	@Test
	public void bannerShowsOrdersAndCloses() throws Exception {
		AJScreenTestSupport.servers();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		LinearLayout bannerLl = start.findViewById(R.id.bannerLl);
		AJBannerView banner = (AJBannerView) bannerLl.getChildAt(0);
		ViewFlipper flipper = banner.findViewById(R.id.aj_banner_fliper);
		// one order for each game other than the banner's game 1001
		waitFor(() -> flipper.getChildCount() == 3);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(flipper.isFlipping());

		// Any of the three orders may be the one showing, which is why the link pattern accepts
		// games 1040, 1041 and 1042.
		flipper.getCurrentView().performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().matches("http://127.0.0.1:28408/game/104[012].html"));

		start.findViewById(R.id.closeBanner_bt).performClick();
		// Closing must both detach the banner view from its holder and set the static banner array
		// to null.
		assertEquals(0, bannerLl.getChildCount());
		assertNull(AppleJuice.m_bannerArray);
	}
}
