/*
 * Drives AccountManagerActivity under Robolectric against the app's own user_info table. setUp
 * empties that table, inserts two accounts and signs in as the first through the engine's sid. It
 * then builds the activity and forces a layout so the ListView creates its child rows, without
 * which getChildAt would return null. The first test reads the rows and switches accounts by
 * clicking the second row. The second test enters edit mode, deletes the signed-in account through
 * the confirm dialog and taps the footer to add an account.
 */
package com.garbelix.ledou.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Saved accounts: the list, switching, deleting with a confirm, adding one. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {
	private Application app;
	private UserInfoTableManager users;
	private AccountManagerActivity a;
	private ListView list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		users = (UserInfoTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 4)).getTableManager("user_info");
		for (UserInfo old : users.queryAllUserInfo()) {
			users.deleteUserInfo(old.qq); // the database outlives a test
		}
		for (String qq : new String[] { "10001", "10002" }) {
			UserInfo u = new UserInfo();
			u.qq = qq;
			u.sid = "sid-" + qq;
			u.nickname = "玩家" + qq;
			users.insertUserInfo(u);
		}
		// The tick on row 0 follows from this sid matching the first inserted account's sid, so
		// the two must stay in step.
		AppEngine.getInstance().setAppSid("sid-10001");
		a = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.account_list);
		layout();
	}

	/**
	 * Measures and lays out the whole window at a fixed 480x800 so the ListView creates its
	 * visible rows; it must run again after any change to the list's data, as the second test does
	 * after edit mode and after the delete.
	 */
	private void layout() {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private ImageView check(int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.account_item_check);
	}

	@Test
	public void listsTheAccountsAndSwitches() {
		assertEquals(3, list.getChildCount()); // two accounts and the footer
		assertEquals("玩家10002", ((TextView) list.getChildAt(1).findViewById(R.id.account_item_nickname)).getText().toString());
		assertNotNull(check(0).getDrawable()); // the signed-in account is ticked
		assertNull(check(1).getDrawable());

		// Position 1 picks the second account; the test then expects the new sid in both the
		// engine and the SID preference, GameZoneActivity started and this activity finishing.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(a.isFinishing());
		assertEquals("sid-10002", AppEngine.getInstance().getAppSid());
		assertEquals("sid-10002", PreferencesUtil.getString("SID", null));
		assertEquals(GameZoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletesWithAConfirmAndAdds() {
		// Edit mode changes the rows, so layout runs again before row 0's check image is clicked;
		// in this mode that click opens the delete confirm.
		a.findViewById(R.id.account_modify).performClick();
		layout();
		check(0).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.sure_del_accout), ((TextView) confirm.findViewById(R.id.extra_text)).getText().toString());
		// dialog_left confirms; afterwards one row remains and the deleted sid no longer resolves
		// to an account.
		confirm.findViewById(R.id.dialog_left).performClick();
		assertEquals(1, users.queryAllUserInfo().size());
		assertNull(users.queryUserInfo("sid-10001"));
		assertEquals("00", AppEngine.getInstance().getAppSid()); // the signed-in account is gone
		layout();
		// Two children now: the remaining account and the footer.
		assertEquals(2, list.getChildCount());

		list.getChildAt(1).performClick(); // the footer
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Besides starting LoginActivity, the footer click writes 1 under the key k29, which is
		// asserted as it stands.
		assertEquals(1, PreferencesUtil.getInt("k29", 0));
	}
}
