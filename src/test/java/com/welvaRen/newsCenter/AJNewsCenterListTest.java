package com.welvaRen.newsCenter;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.signIn;
import static com.welvaRen.ui.AJScreenTestSupport.texts;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.protocol.TIgamePlusMsgStruct;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJNewsCenterListTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Start's message button: the list refreshes itself, editable; a message read and deleted; the list kept. */
	@Test
	public void readAndDeleteMessages() throws Exception {
		// signIn returns the Start screen with the account already connected; the message button
		// there opens the list.
		Start start = signIn("bob@example.com", "bob-pass");
		start.findViewById(R.id.news_bt).performClick();
		AJNewsCenterList news = next(AJNewsCenterList.class);
		// s_last holds the controller of the activity next just returned; it is kept so this list
		// can be destroyed later and a fresh one built.
		ActivityController<?> newsController = AJScreenTestSupport.s_last;
		AJNewsListView list = news.findViewById(R.id.aj_newscenter_list);
		// Both the response flag and a non-empty list are needed, because the list can exist
		// before the server's messages fill it.
		waitFor(() -> news.IsResponseArrived() && AJNewsCenterList.contentList.size() > 0);
		// newest first; the list is padded with blank rows to the screen's height
		assertEquals("1000203", AJNewsCenterList.contentList.get(0).get("id").toString());
		// Index 0 is the newest id, 1000203, and index 2 the oldest, 1000201, so the list is
		// ordered newest first.
		assertEquals("1000201", AJNewsCenterList.contentList.get(2).get("id").toString());
		// Two of the three messages are unread, so the header reads 2.
		assertEquals("您有2条未读消息", text(news, R.id.aj_new_title));
		assertTrue(texts(news).contains("Notice 3 for Bob|"));
		// nothing was cached: the edit button shows once the messages arrived
		assertTrue(texts(news), texts(news).contains("编辑 |"));

		// header row is position 0
		list.performItemClick(null, 1, 1);
		// Position 1 is the newest message, 1000203, so the details show message 3.
		AJMessageDetailsActivity details = next(AJMessageDetailsActivity.class);
		assertEquals("Message 3 of the game centre to Bob.", text(details, R.id.aj_message_details_tv_body));
		assertEquals("Open the gift page", text(details, R.id.aj_message_details_tv_action));
		List<TIgamePlusMsgStruct> box = servers().tconnd.social.messages.get(10002L);
		// Opening the message makes the server mark it with state 2; the wait confirms the change
		// reached the mailbox.
		waitFor(() -> box.get(0).dwState == 2);

		details.findViewById(R.id.aj_message_details_btn_delete).performClick();
		// Deleting on the details screen removes the message on the server, which leaves 2 of the
		// 3.
		waitFor(() -> box.size() == 2);
		// the next message slides into its place
		assertEquals("Message 2 of the game centre to Bob.", text(details, R.id.aj_message_details_tv_body));

		// closed and opened again: the kept messages show; the refresh from the newest finds none newer
		details.finish();
		// The old list is taken through pause, stop and destroy so the next click builds a new
		// instance instead of resuming this one.
		newsController.pause().stop().destroy();
		start.findViewById(R.id.news_bt).performClick();
		AJNewsCenterList again = next(AJNewsCenterList.class);
		waitFor(() -> again.IsResponseArrived());
		assertEquals("1000202", AJNewsCenterList.contentList.get(0).get("id").toString());
		assertEquals("1000201", AJNewsCenterList.contentList.get(1).get("id").toString());
		// The unread count is 0 because message 3 was opened and deleted, and message 2 was opened
		// when it moved into the details screen.
		assertEquals("您有0条未读消息", text(again, R.id.aj_new_title));
		((AJNewsListView) again.findViewById(R.id.aj_newscenter_list)).performItemClick(null, 2, 2);
		assertEquals("Message 1 of the game centre to Bob.", text(next(AJMessageDetailsActivity.class), R.id.aj_message_details_tv_body));
	}

	/** The list opened again from the cache: edit, two messages marked, deleted after the confirmation. */
	@Test
	public void batchDeleteMarkedMessages() throws Exception {
		// A second account with its own mailbox, keyed 10004L on the server.
		Start start = signIn("dave@example.com", "dave-pass");
		start.findViewById(R.id.news_bt).performClick();
		AJNewsCenterList first = next(AJNewsCenterList.class);
		waitFor(() -> first.IsResponseArrived() && AJNewsCenterList.contentList.size() > 0);
		// Destroying the first list leaves its messages in the static contentList, so the second
		// list starts from that cache.
		AJScreenTestSupport.s_last.pause().stop().destroy();
		start.findViewById(R.id.news_bt).performClick();
		AJNewsCenterList news = next(AJNewsCenterList.class);
		waitFor(() -> news.IsResponseArrived());
		AJNewsListView list = news.findViewById(R.id.aj_newscenter_list);
		TextView delete = news.findViewById(R.id.aj_newscenter_delete_bt);

		// the cached unread messages are counted once
		assertEquals("您有2条未读消息", text(news, R.id.aj_new_title));
		View decor = news.getWindow().getDecorView();
		// a mark left when editing ended is not counted when editing starts again
		withText(decor, "编辑").performClick();
		list.performItemClick(null, 1, 1);
		withText(decor, "完成").performClick();
		withText(decor, "编辑").performClick();
		assertEquals("删除", delete.getText().toString());
		// rows 1 and 3 marked; row 2 marked and unmarked again
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 3, 3);
		// Three rows are marked, so the button shows 3. Unmarking row 2 drops it to 2.
		assertEquals("删除(3)", delete.getText().toString());
		list.performItemClick(null, 2, 2);
		assertEquals("删除(2)", delete.getText().toString());
		delete.performClick();
		// The delete asks for confirmation first; only the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		List<TIgamePlusMsgStruct> box = servers().tconnd.social.messages.get(10004L);
		waitFor(() -> box.size() == 1);
		// Rows 1 and 3 were 1000403 and 1000401, so 1000402 is the only message left.
		assertEquals(1000402L, box.get(0).dwMsgId);
		assertEquals("1000402", AJNewsCenterList.contentList.get(0).get("id").toString());
		assertEquals("删除", delete.getText().toString());
		// One of the deleted messages was unread, so the header count falls from 2 to 1.
		assertEquals("您有1条未读消息", text(news, R.id.aj_new_title));
		// The main looper runs pending work so the rebuilt rows are drawn before their texts are
		// read.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(news).contains("Notice 2 for Dave|"));
		assertFalse(texts(news).contains("Notice 3 for Dave") || texts(news).contains("Notice 1 for Dave"));
	}
}
