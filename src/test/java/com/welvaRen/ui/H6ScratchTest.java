package com.welvaRen.ui;

import static com.welvaRen.ui.AJScreenTestSupport.*;

import android.app.Activity;
import com.garbelix.ledou.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class H6ScratchTest {
	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	static void settle(Activity a) throws Exception {
		for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("TEXTS " + a.getClass().getSimpleName() + ": " + texts(a));
	}

	@Test
	public void honor() throws Exception {
		Start start = signIn("alice@example.com", "alice-pass");
		start.findViewById(R.id.honorBt).performClick();
		AJHonorActivity h = next(AJHonorActivity.class);
		settle(h);
		System.out.println("FILES " + java.util.Arrays.toString(h.getFilesDir().list()) + " " + com.welvaRen.tools.AJImageTools.class);
		start.findViewById(R.id.launchMain).performClick();
		AJHomePage home = next(AJHomePage.class);
		home.findViewById(R.id.aj_bottomBar_friendsImage).performClick();
		AJFriendActivity friends = next(AJFriendActivity.class);
		settle(friends);
		android.widget.ExpandableListView el = AJFriendActivityTest.groups(friends.getWindow().getDecorView());
		el.expandGroup(0);
		settle(friends);
		el.performItemClick(null, 1, 1);
		AJFriendProfileActivity prof = next(AJFriendProfileActivity.class);
		settle(prof);
		prof.findViewById(R.id.aj_friend_profile_honorCompare).performClick();
		com.welvaRen.ui.AJHonorCompareGameSelectActivity sel = next(com.welvaRen.ui.AJHonorCompareGameSelectActivity.class);
		settle(sel);
		list(sel).performItemClick(null, 0, 0);
		AJHonorCompareActivity cmp = next(AJHonorCompareActivity.class);
		settle(cmp);
	}
}
