package com.welvaRen.network;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static com.welvaRen.ui.AJScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLoginTipsService;
import com.welvaRen.customItem.AJLoginTipsDialog;
import com.welvaRen.network.protocol.TIGamePlusTipsInfo;
import com.welvaRen.test.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJLoginTipsActivityTest {

	@After
	public void signOut() {
		// Tips, the delegate and the login state are process-wide, so each one is cleared here;
		// otherwise a later test would start signed in and with tips queued.
		servers().tconnd.social.loginTips.clear();
		AJLoginTipsService.SetDelegate(null);
		AppleJuice.GetInstance().Logout();
	}

	/**
	 * Every tip gets reward level 2, so the delegate records an OK press on tip 501 as "501/2".
	 */
	private static TIGamePlusTipsInfo tip(long id, int type, String title, String content) {
		TIGamePlusTipsInfo tip = new TIGamePlusTipsInfo();
		tip.dwTipsId = id;
		tip.iType = type;
		tip.iRewardLevel = 2;
		tip.dwExpiration = 86400;
		tip.szTitle = title;
		tip.szContent = content;
		tip.szPictureUrl = "";
		tip.szTipsUrl = "";
		tip.szGameVersions = "all";
		return tip;
	}

	/** Start's sign-in; the login server's tips are shown one by one before sign-in ends. */
	private static AJLoginTipsActivity signInWithTips(Start start) throws Exception {
		start.findViewById(R.id.auth).performClick();
		AJLogin login = next(AJLogin.class);
		((EditText) login.findViewById(R.id.aj_login_edit_account)).setText("dave@example.com");
		((EditText) login.findViewById(R.id.aj_login_edit_password)).setText("dave-pass");
		login.findViewById(R.id.aj_login_loginImage).performClick();
		// The tips screen opens only after the login state reaches connected, so this wait must
		// come before asking for the next activity.
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		return next(AJLoginTipsActivity.class);
	}

	private static AJLoginTipsDialog shownTip(String title) throws Exception {
		// Waiting on the title as well as the dialog type tells two tip dialogs apart: the second
		// dialog replaces the first as the latest, and only a matching title ends the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AJLoginTipsDialog && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.aj_tipsDialog_title)).getText().toString()));
		return (AJLoginTipsDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void tipsShownAtSignInAndOnceTipsOnlyOnce() throws Exception {
		// Type 0 is the tip shown at every sign-in and type 1 the one-time tip. They are stored
		// under 10004L for the account signed in below.
		servers().tconnd.social.loginTips.put(10004L, Arrays.asList(tip(501, 0, "每日提示", "每日奖励已发放"),
				tip(502, 1, "新赛季", "新赛季开始了")));
		final List<Object> pressed = new ArrayList<Object>();
		// The delegate fires only for the OK button: the cancel press on tip 502 adds nothing,
		// which is why the first check expects only "[501/2]".
		AJLoginTipsService.SetDelegate(info -> pressed.add(info.get("tipId") + "/" + info.get("rewardLevel")));
		servers();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		AJLoginTipsActivity tips = signInWithTips(start);

		AJLoginTipsDialog daily = shownTip("每日提示");
		assertNotNull(withText(daily.getWindow().getDecorView(), "每日奖励已发放"));
		daily.mOkbutton.performClick();
		shownTip("新赛季").mCancelImageButton.performClick();
		// Sign-in is over only when the tips activity is finishing and the SDK no longer holds an
		// auth view.
		waitFor(() -> tips.isFinishing() && !AppleJuice.GetInstance().HasAuthView());
		assertEquals("[501/2]", pressed.toString());

		// next sign-in: the tip of every time again, the one-time tip no more
		AppleJuice.GetInstance().Logout();
		// The same Start screen signs in again; only tip 501 appears, and its OK press appends a
		// second "501/2".
		AJLoginTipsActivity again = signInWithTips(start);
		shownTip("每日提示").mOkbutton.performClick();
		waitFor(() -> again.isFinishing() && !AppleJuice.GetInstance().HasAuthView());
		assertEquals("[501/2, 501/2]", pressed.toString());
	}
}
