/*
 * Submits feedback through the real entry path: the More entry at index 2 of GameZoneActivity must
 * start FeedBackActivity, which submit() builds from that intent, fills and submits. The sid set
 * on AppEngine.getInstance() decides the branch. Outcomes are read from the latest toast, from
 * whether the activity finishes, and from the request lines the portal logged through the
 * PortalGate. The count kept under preference key k31 carries the limit from one submission to the
 * next within a test.
 */
package com.garbelix.ledou.ui;

import static com.garbelix.ledou.PortalGate.nextStarted;
import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.account.LoginActivity;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback from the game centre's More page, posted to the portal stand-in: success, the rate limit,
 * empty text, not signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private PortalGate gate;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Gate and IMEI are set up fresh per test; gate.portal is then read for the requests the
		// app sent.
		gate = new PortalGate(false);
		app = RuntimeEnvironment.getApplication();
		StartApp.giveThePhoneAnImei();
	}

	@After
	public void tearDown() {
		gate.close();
	}

	/** Opens the feedback from the game centre's More page and submits the text. */
	private FeedBackActivity submit(String text) throws Exception {
		GameZoneActivity zone = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		StartApp.tapMoreEntry(zone, 2);
		Intent open = nextStarted();
		assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
		((EditText) a.findViewById(R.id.feedback_edit)).setText(text);
		a.findViewById(R.id.feedback_submit_btn).performClick();
		return a;
	}

	@Test
	public void feedbackIsPostedThenRateLimited() throws Exception {
		// The sid is kept on the AppEngine instance, so each test sets its own before submitting.
		AppEngine.getInstance().setAppSid("sid-10001");
		FeedBackActivity a = submit("很好玩");
		// Unlike the empty-text case, this toast arrives later and is polled for.
		waitFor(() -> app.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertTrue(gate.portal.requests().contains("FEEDBACK sid-10001 很好玩"));
		// After one accepted post the count under k31 is 1; the second submit is then turned away
		// with the over-limit toast, the activity stays open, and its text never reaches the
		// portal.
		assertEquals(1, PreferencesUtil.getInt("k31", 0));

		FeedBackActivity again = submit("再来一条");
		waitFor(() -> app.getString(R.string.feedback_overlimit).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertFalse(gate.portal.requests().contains("FEEDBACK sid-10001 再来一条"));
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		AppEngine.getInstance().setAppSid("sid-10001");
		FeedBackActivity a = submit("");
		assertEquals(app.getString(R.string.feedback_no_null), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// No iAjaxType=40 request was made; that is the request the not-signed-in case does send
		// before the login screen.
		assertFalse(gate.portal.requests().toString().contains("iAjaxType=40"));
	}

	@Test
	public void notSignedInOpensTheLogin() throws Exception {
		// With sid "00" the submit still sends an iAjaxType=40 request, then LoginActivity is
		// started instead of a post.
		AppEngine.getInstance().setAppSid("00");
		submit("很好玩");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(gate.portal.requests().toString().contains("iAjaxType=40"));
	}
}
