/*
 * Tests the two invitation paths opened from the host's invite dialog. The tips path lists friends
 * under a daily quota line. Rows can be picked by touch or all at once, up to the quota, and the
 * picks are sent to the server, whose social state records what was sent and how many sends are
 * left. The SMS path starts a service that opens the message composer and counts sent messages
 * through a content provider registered for the sms authority. The service reports the count for
 * each key to a delegate.
 */
package com.welvaRen.invitating;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.signIn;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJInviteFriendsService;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJInvitateFriendsTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
		// The server's quota and sent records persist across tests, so both maps are emptied;
		// otherwise a later test would start with a used quota.
		servers().tconnd.social.tipsLeft.clear();
		servers().tconnd.social.tipsSent.clear();
	}

	/** Start's invite button, the dialog's tips row, then the friends screen with its quota. */
	private AJInvitateFriends openFriends(Start start) throws Exception {
		start.findViewById(R.id.inviteBt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Item id 1 in the dialog is the tips row; the SMS test uses id 0.
		dialog.findViewById(1).performClick();
		dialog.findViewById(R.id.aj_customDialog_okBt).performClick();
		AJInvitateFriends screen = next(AJInvitateFriends.class);
		// Both the screen's answer and the list adapter must be in place before rows are counted
		// or touched.
		waitFor(() -> screen.IsResponseArrived() && list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(AJInvitateFriends screen) {
		return screen.findViewById(R.id.aj_invitateFriends_list);
	}

	private static String quota(AJInvitateFriends screen) {
		return ((TextView) screen.findViewById(R.id.aj_invitateFriends_invitateTextView)).getText().toString();
	}

	/** A finger's down and up on the view, given to the window at its place, as a touch on the screen. */
	private static void touch(AJInvitateFriends screen, View view) {
		// Finds the view's place in the window and aims at its centre, so the touch goes through
		// the window's own dispatch and the list's click handling.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View window = screen.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, a short tap rather than a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs the click the list posts after the up; without it the
		// selection count would not change yet.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void selectAllAndSendTips() throws Exception {
		AJInvitateFriends screen = openFriends(signIn("alice@example.com", "alice-pass"));
		// Alice's friends who play game 1040, and the placeholder row
		assertEquals(3, list(screen).getAdapter().getCount());
		assertEquals("今日您还可以邀请5次/当前已经选择了0位好友", quota(screen));
		// a touch on Carol's row picks her once all answers have come
		touch(screen, withText(list(screen), "Carol"));
		assertEquals("今日您还可以邀请5次/当前已经选择了1位好友", quota(screen));

		// Select all adds the one friend not yet picked, giving 2; a quota of 5 does not limit it.
		screen.findViewById(R.id.aj_invitateFriends_batchButton).performClick();
		assertEquals("今日您还可以邀请5次/当前已经选择了2位好友", quota(screen));
		screen.findViewById(R.id.aj_invitateFriends_invitateButton).performClick();
		waitFor(() -> "发出邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server must record, for sender 10001, the two picked friend ids in list order.
		assertEquals(Arrays.asList(10002L, 10003L), servers().tconnd.social.tipsSent.get(10001L));
		// 5 less the 2 sent leaves 3, and the selection is cleared after the send.
		assertEquals("今日您还可以邀请3次/当前已经选择了0位好友", quota(screen));
	}

	/** Select all stops at the quota; a send the server refuses shows its error and sends nothing. */
	@Test
	public void quotaLimitsSelectionAndServerRefusalShown() throws Exception {
		// A quota of 1 for the sender makes select all stop after one friend.
		servers().tconnd.social.tipsLeft.put(10001L, 1);
		AJInvitateFriends screen = openFriends(signIn("alice@example.com", "alice-pass"));
		screen.findViewById(R.id.aj_invitateFriends_batchButton).performClick();
		assertEquals("今日您还可以邀请1次/当前已经选择了1位好友", quota(screen));

		// the quota was used up elsewhere meanwhile
		servers().tconnd.social.tipsLeft.put(10001L, 0);
		// The server now refuses the send, so the test expects the read-error toast and no
		// recorded send.
		screen.findViewById(R.id.aj_invitateFriends_invitateButton).performClick();
		waitFor(() -> "数据读取有误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(servers().tconnd.social.tipsSent.get(10001L));
	}

	/** Fake SMS store of the phone: the sent box that the service counts. */
	public static class SmsProvider extends ContentProvider {
		/**
		 * Static so the provider instance and the test share one sent box; entries are appended in
		 * insertion order.
		 */
		static final List<String[]> s_sent = new ArrayList<String[]>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns every stored message, newest first, whatever uri, selection or order is asked
		 * for.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"address", "body"});
			for (int i = s_sent.size() - 1; i >= 0; i--) {
				c.addRow(s_sent.get(i));
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			s_sent.add(new String[] {values.getAsString("address"), values.getAsString("body")});
			// The notification goes to the SMS root URI rather than the insert URI, so observers
			// registered on the root hear each new message.
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
			return uri;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The SMS row opens the composer with Start's text; sent messages with the key are counted. */
	@Test
	public void smsInvitationCountsSentMessages() throws Exception {
		// Registers the fake provider under the sms authority, so sms content URIs reach it.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Start start = signIn("bob@example.com", "bob-pass");
		// A one-slot array lets the lambda store the report; the map is copied as it arrives.
		final HashMap<String, Integer>[] report = new HashMap[1];
		AJInviteFriendsService.SetSmsDelegate(map -> report[0] = new HashMap<String, Integer>(map));
		start.findViewById(R.id.inviteBt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Item id 0 is the SMS row.
		dialog.findViewById(0).performClick();
		dialog.findViewById(R.id.aj_customDialog_okBt).performClick();
		next(AJInvitateContactPeople.class);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have started first; the loop skips their intents until it reaches the
		// contact service's.
		while (!AJInviteContactPeopleService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals("QQ", service.getStringExtra("key"));
		// The service is built from its own start intent, so it reads the same key extra.
		Robolectric.buildService(AJInviteContactPeopleService.class, service).create().startCommand(0, 1);
		Intent composer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		assertEquals("你好，欢迎使用QQ餐厅", composer.getStringExtra("sms_body"));

		ContentValues sms = new ContentValues();
		sms.put("address", "13800000001");
		sms.put("body", composer.getStringExtra("sms_body"));
		// One message carrying the composer's text goes into the sent box, as if the user had sent
		// it.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/sent"), sms);
		// the service reports a key once a 5 s tick saw no further message for it
		for (long end = System.currentTimeMillis() + 30000; report[0] == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One sent message with the invitation text gives a count of 1 for the key.
		assertEquals(Integer.valueOf(1), report[0].get("QQ"));
	}
}
