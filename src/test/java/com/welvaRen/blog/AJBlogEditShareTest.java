/*
 * Checks the microblog screens for users with and without an open microblog. Share and listen
 * requests pass through AJBlogStateCheckActivity, which finishes before the next screen or toast
 * is awaited; the edit test goes on to the friend picker, the picture preview and publishing.
 * Posts are read back from the social server's per-user list and split into fields.
 */
package com.welvaRen.blog;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.signIn;
import static com.welvaRen.ui.AJScreenTestSupport.tap;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJBlogEditShareTest {

	@Before
	public void sdCard() {
		// Robolectric reports external storage as mounted in every test, so code that checks the
		// storage state sees a card present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; x is fixed at 2 and only y varies.
		// dispatchTouchEvent sends the event through the view's normal touch handling.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Start's share button: the check screen asks the server, then the editor opens. */
	private static <T extends android.app.Activity> T throughCheck(Start start, int button, Class<T> screen) throws Exception {
		start.findViewById(button).performClick();
		AJBlogStateCheckActivity check = next(AJBlogStateCheckActivity.class);
		// The check screen must have finished before the screen it started is taken.
		waitFor(check::isFinishing);
		return next(screen);
	}

	@Test
	public void editPickFriendAndPostWithPicture() throws Exception {
		Start start = signIn("alice@example.com", "alice-pass");
		AJBlogEditShare edit = throughCheck(start, R.id.start_main_bokeshare_btn, AJBlogEditShare.class);
		// The editor's controller is taken right after it opens, before the friend picker opens,
		// and is used later to pause and resume the editor.
		ActivityController<?> editController = AJScreenTestSupport.s_last;
		EditText text = edit.findViewById(R.id.aj_blogShare_blogContent_et);
		// Start's long text is cut to the 140 characters a post may have
		assertEquals(140, text.getText().length());
		// 140 characters leave none to type, shown as "0".
		assertEquals("0", ((TextView) edit.findViewById(R.id.aj_blogShare_leftWordCount_textView)).getText().toString());
		assertEquals("dasdasddasdasdasdasdsad", ((TextView) edit.findViewById(R.id.aj_blogEditShare_blogTextView)).getText().toString());

		text.setText("Hello  and welcome");
		// Position 6 lies between the two spaces, right after "Hello "; the picked name goes in
		// there, giving "Hello @dave  and welcome".
		text.setSelection(6);
		edit.findViewById(R.id.aj_blogShare_at).performClick();
		AJBolgFriends friends = next(AJBolgFriends.class);
		ListView list = friends.findViewById(R.id.aj_blogfreinds_list);
		// The friend list fills from the server after the screen opens; three friends are
		// expected.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// the letter index jumps to the friends under "d"
		View index = friends.findViewById(R.id.aj_blogFriendsIndexListView);
		// The index strip is laid out by hand at 20 by 270 px, so a touch at y 45 lands on a fixed
		// spot.
		index.layout(0, 0, 20, 270);
		touch(index, MotionEvent.ACTION_DOWN, 45);
		touch(index, MotionEvent.ACTION_UP, 45);
		int dave = list.getSelectedItemPosition();
		assertEquals("dave", ((HashMap<?, ?>) list.getItemAtPosition(dave)).get("blogFriendsAccount"));
		// Picking a friend finishes the picker.
		list.performItemClick(null, dave, dave);
		assertTrue(friends.isFinishing());
		// Pausing and resuming the editor lets it take up the picked name as it comes back to the
		// front.
		editController.pause().resume();
		assertEquals("Hello @dave  and welcome", text.getText().toString());

		// the thumbnail opens the picture
		edit.findViewById(R.id.aj_blogShare_screenShotNarrowImage).performClick();
		AJBlogImagePreview preview = next(AJBlogImagePreview.class);
		assertTrue(((ImageView) preview.findViewById(R.id.aj_blogShare_screenShotImage)).getDrawable() != null);

		// Tapping the view with the publish label sends the post; the editor then finishes and a
		// sent toast shows.
		tap(withText(edit.getWindow().getDecorView(), "发布"));
		waitFor(edit::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<String> posts = servers().tconnd.social.posts.get(10001L);
		// Posts are stored per user id as fields joined by '|': the first is "4", the second the
		// text, the third a positive number.
		String[] post = posts.get(posts.size() - 1).split("\\|");
		assertEquals(Arrays.asList("4", "Hello @dave  and welcome"), Arrays.asList(post[0], post[1]));
		assertTrue(Integer.parseInt(post[2]) > 0);
	}

	/** The fixed text and the picture of the game go out as they are. */
	@Test
	public void noEditSharePostsTheGamesText() throws Exception {
		Start start = signIn("bob@example.com", "bob-pass");
		AJBlogNoEditShare share = throughCheck(start, R.id.start_main_bokeshareNoEdit_btn, AJBlogNoEditShare.class);
		assertEquals("大家好，我正在玩QQ餐厅，这是一款非常好玩的游戏，希望大家一起来玩哦",
				((TextView) share.findViewById(R.id.aj_blogShare_blogContent_tv)).getText().toString());
		tap(withText(share.getWindow().getDecorView(), "发布"));
		waitFor(share::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<String> bobs = servers().tconnd.social.posts.get(10002L);
		String[] post = bobs.get(bobs.size() - 1).split("\\|");
		assertEquals("4", post[0]);
		assertTrue(post[1].startsWith("大家好，我正在玩") && Integer.parseInt(post[2]) > 0);
	}

	/** A user without an open microblog is asked to open it, on the screen that asked to share. */
	@Test
	public void closedMicroblogAsksToOpenIt() throws Exception {
		Start start = signIn("dave@example.com", "dave-pass");
		start.findViewById(R.id.start_main_bokeshareNoEdit_btn).performClick();
		AJBlogStateCheckActivity check = next(AJBlogStateCheckActivity.class);
		waitFor(check::isFinishing);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对不起，您需要开通微博功能,马上就开通吗?", shadowOf(dialog).getMessage().toString());
	}

	/** Listening goes through the check screen; the follow status comes back to the delegate. */
	@Test
	public void listenAndFollowStatus() throws Exception {
		Start start = signIn("bob@example.com", "bob-pass");
		// Start's sample uin is not a user of the server
		start.findViewById(R.id.start_main_bokeAdd).performClick();
		// The listen request goes out through a check screen, which finishes before its toast is
		// awaited.
		waitFor(next(AJBlogStateCheckActivity.class)::isFinishing);
		waitFor(() -> "收听失败，请稍候再试!".equals(ShadowToast.getTextOfLatestToast()));

		AJMicroblogService.AddListenMicroblog(new long[] {10001});
		waitFor(next(AJBlogStateCheckActivity.class)::isFinishing);
		waitFor(() -> "收听成功!".equals(ShadowToast.getTextOfLatestToast()));

		final HashMap<String, Object>[] status = new HashMap[1];
		AJMicroblogService.setDeleGate(info -> status[0] = info);
		AJMicroblogService.GetFollowStatusStatus(new long[] {10001, 10003});
		// The follow-status request also opens a check screen; here the test waits on the delegate
		// rather than on the screen.
		next(AJBlogStateCheckActivity.class);
		waitFor(() -> status[0] != null);
		assertEquals(0, status[0].get("responseCode"));
		assertEquals("[10001, 10003]", Arrays.toString((long[]) status[0].get("UinArray")));
		// 10001 gets 1 because the AddListenMicroblog call earlier in this test made Bob follow
		// it; 10003 gets 0.
		assertEquals("[1, 0]", Arrays.toString((long[]) status[0].get("FollowStatusArray")));
	}

	/** The microblog names of the asked users come back to the delegate; closed ones are left out. */
	@Test
	public void twitterUserInfo() throws Exception {
		signIn("bob@example.com", "bob-pass");
		final HashMap<String, Object>[] info = new HashMap[1];
		AJMicroblogService.setBlogTwitterUserInfoDeleGate(map -> info[0] = map);
		AJMicroblogService.RequestUserTwitterInfo(new long[] {10001, 10003});
		waitFor(() -> info[0] != null);
		assertEquals(0, info[0].get("responseCode"));
		// The arrays hold only users with an open microblog, so 10003 is left out of every one of
		// them.
		assertEquals("[10001]", Arrays.toString((long[]) info[0].get("UinArray")));
		assertEquals("[Alice]", Arrays.toString((String[]) info[0].get("NickArray")));
		assertEquals("[alice]", Arrays.toString((String[]) info[0].get("AccountArray")));

		// only closed microblogs asked: the delegate still hears, with no users
		info[0] = null;
		AJMicroblogService.RequestUserTwitterInfo(new long[] {10003});
		waitFor(() -> info[0] != null);
		assertEquals(0, info[0].get("responseCode"));
		assertEquals(0, ((long[]) info[0].get("UinArray")).length);
	}
}
