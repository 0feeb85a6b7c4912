/*
 * Exercises the feedback screen opened from the host after sign-in. A problem type is picked from
 * the server's list, then text, optionally with a gallery picture, is submitted. A successful send
 * shows 提交成功 and finishes the screen; a refused send shows the server's error text and leaves the
 * screen up. The picture test also checks the preview's scaled size, and that the server received
 * the text and the saved JPEG's byte length.
 */
package com.welvaRen.feedback;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.tap;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJFeedBackDialog;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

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
		// The type list comes from the server, so the type dialog is opened only after the
		// screen's first answer has arrived.
		waitFor(feedback::IsResponseArrived);
		feedback.findViewById(R.id.aj_feedback_defaulttext).performClick();
		AJFeedBackDialog types = (AJFeedBackDialog) ShadowDialog.getLatestDialog();
		// Row id 1 is the type the test expects to read back as Suggestion once it is confirmed.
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
		// Any toast ends the wait; the assertion below then checks that it carries the description
		// of error 0x9a0007.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(AJErrorNo.sGetErrorDescription(0x9a0007), ShadowToast.getTextOfLatestToast());
		// The loading text must be gone as well, so the screen has left its waiting state after
		// the failure.
		assertTrue(!feedback.isFinishing() && !texts(feedback).contains("加载中"));
	}

	/** A gallery picture is shown, removed, picked again and uploaded with the feedback it goes with. */
	@Test
	public void feedbackWithPictureFromGallery() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AJFeedBack feedback = feedbackWithType();
		File png = new File(feedback.getCacheDir(), "picked.png");
		// Seeded random pixels make the PNG, and the JPEG made from it, large and identical on
		// every run; a plain colour would compress far below one upload chunk.
		int[] noise = new Random(7).ints(400 * 300).toArray();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView album = feedback.findViewById(R.id.aj_feedback_albunImage);
		// Two rounds: the picture from the first is deleted in the preview, and the second is kept
		// and sent.
		for (int pick = 0; pick < 2; pick++) {
			album.performClick();
			Intent gallery = shadowOf(feedback).getNextStartedActivity();
			assertEquals("image/*", gallery.getType());
			// The gallery's answer is faked as a file URI pointing to the PNG written above.
			shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
			// the picture opens in the preview; its delete button takes it off the first time
			album.performClick();
			AJFeedBackImagePreview preview = next(AJFeedBackImagePreview.class);
			Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.aj_blogShare_screenShotImage)).getDrawable()).getBitmap();
			// The 400x300 picture is shown as 80x60, a fifth of each side.
			assertEquals("80x60", shown.getWidth() + "x" + shown.getHeight());
			if (pick == 0) {
				tap(withText(preview.getWindow().getDecorView(), "删除"));
				assertTrue(preview.isFinishing());
			}
		}
		((EditText) feedback.findViewById(R.id.aj_feedback_et)).setText("Crashes when saving");
		tap(withText(feedback.getWindow().getDecorView(), "提交"));
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(feedback.isFinishing());
		List<String> got = servers().tconnd.feedbacks;
		// The size of the JPEG saved for upload is what the server must have recorded.
		long jpeg = new File(AJImageTools.BLOGICONPATH, "feedback.jpeg").length();
		// more than one upload chunk (AJGlobalInfo.BLOGIMAGEUPLOADSIZE)
		assertTrue(jpeg > 3072);
		// The last feedback the server recorded must end with the text and the JPEG's byte count,
		// joined by bars.
		assertEquals("2|Crashes when saving|" + jpeg, got.get(got.size() - 1));
	}
}
