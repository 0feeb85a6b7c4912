package com.welvaRen.feedback;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.tap;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJFeedBackDialog;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AJFeedBackTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/** Start's feedback button, a problem type picked from the server's types. */
	private static AJFeedBack feedbackWithType() throws Exception {
		Start start = AJScreenTestSupport.signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.feedback).performClick();
		final AJFeedBack feedback = next(AJFeedBack.class);
		waitFor(feedback::IsResponseArrived);
		feedback.findViewById(R.id.aj_feedback_defaulttext).performClick();
		AJFeedBackDialog types = (AJFeedBackDialog) ShadowDialog.getLatestDialog();
		types.findViewById(1).performClick();
		types.getSelectedButton().performClick();
		assertTrue(texts(feedback), texts(feedback).contains("Suggestion|"));
		return feedback;
	}

	@Test
	public void feedbackIsSent() throws Exception {
		AJFeedBack feedback = feedbackWithType();
		((EditText) feedback.findViewById(R.id.aj_feedback_et)).setText("More levels, please");
		tap(withText(feedback.getWindow().getDecorView(), "提交"));
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(feedback.isFinishing());
	}

	/** The server refuses a feedback without text: the failure shows and the screen stays. */
	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		final AJFeedBack feedback = feedbackWithType();
		tap(withText(feedback.getWindow().getDecorView(), "提交"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(AJErrorNo.sGetErrorDescription(0x9a0007), ShadowToast.getTextOfLatestToast());
		assertTrue(!feedback.isFinishing() && !texts(feedback).contains("加载中"));
	}
}
