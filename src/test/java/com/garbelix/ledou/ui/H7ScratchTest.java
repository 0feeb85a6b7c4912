package com.garbelix.ledou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.account.AccountManagerActivity;
import com.garbelix.ledou.ui.account.LoginActivity;
import com.garbelix.ledou.ui.base.MessageBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H7ScratchTest {
	private void open(Class<? extends Activity> c, Intent i) {
		try {
			if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
			i.setClass(RuntimeEnvironment.getApplication(), c);
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			System.out.println("H7OK " + c.getSimpleName());
		} catch (Throwable t) {
			System.out.println("H7FAIL " + c.getSimpleName() + " " + t);
			t.printStackTrace(System.out);
		}
	}

	@Test
	public void screens() {
		open(NetGameIntroduceActivity.class, null);
		Intent g = new Intent(); g.putExtra("changeAccount", false);
		open(GuideActivity.class, g);
		Intent f = new Intent(); f.putExtra("forumUrl", "http://forum.example/x?a=1");
		open(ForumActivity.class, f);
		open(AccountManagerActivity.class, null);
		open(LoginActivity.class, null);
		open(FeedBackActivity.class, null);
		open(UpdataActivity.class, null);
		Intent l = new Intent(); l.putExtra("param_gameid", "880");
		open(LoadingActivity.class, l);
		open(CallBrowserActivity.class, null);
		try {
			Activity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
			MessageBox.showExit(a, true, null, null);
			MessageBox.showProgressDialog(a, null);
			System.out.println("H7OK dialogs");
		} catch (Throwable t) { System.out.println("H7FAIL dialogs " + t); t.printStackTrace(System.out); }
	}
}
