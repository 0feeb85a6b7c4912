/*
 * Tests AppleJuice sign-in end to end against AJStandInServers, started once for the class and
 * stopped after it. Each test begins and ends signed out with no auth delegate. signInFromStart
 * drives Start's sign-in button and fills the AJLogin form. Tests then poll the login state,
 * because sign-in completes asynchronously, and check the uin, the auth state and the screen that
 * follows: the tips screen, the verify-code screen, the automatic sign-in screen or
 * GuideActivity's kept key.
 */
package com.welvaRen.api;

import static com.welvaRen.ui.AJScreenTestSupport.next;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import applejuice.server.AJStandInServers;

import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.GuideActivity;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJLogin;
import com.welvaRen.AJLoginCheck;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJLoginTipsActivity;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.protocol.TIgamePlusGetRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.test.Start;
import com.welvaRen.tools.AJNetworkUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AJAuthServiceTest {
	/**
	 * Kept so tests can read the verify code and keys the servers issued.
	 */
	private static AJStandInServers s_servers;

	@BeforeClass
	public static void startServers() {
		s_servers = AJStandInServers.start();
	}

	@AfterClass
	public static void stopServers() {
		AJStandInServers.stop();
	}

	/**
	 * Runs before and after each test; Logout is skipped while AppleJuice has no context.
	 */
	@Before
	@After
	public void signOut() {
		if (AppleJuice.GetInstance().GetContext() != null)
			AppleJuice.GetInstance().Logout();
		AJAuthService.SetDelegate(null);
	}

	/**
	 * Start from the last signInFromStart, kept for its log-out and sign-in buttons used later.
	 */
	private Start m_start;

	/** Start's sign-in button opens the account screen; the account and password are sent. */
	private AJLogin signInFromStart(String account, String password, boolean autoLogin) {
		m_start = Robolectric.buildActivity(Start.class).setup().get();
		m_start.findViewById(R.id.auth).performClick();
		AJLogin login = next(AJLogin.class);
		((EditText) login.findViewById(R.id.aj_login_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.aj_login_edit_password)).setText(password);
		// Ticking auto-login keeps a ticket for the next launch, which savedTicketSignsInAgain
		// relies on.
		if (autoLogin) {
			login.findViewById(R.id.aj_login_autoLoginImage).performClick();
		}
		login.findViewById(R.id.aj_login_loginImage).performClick();
		return login;
	}

	@Test
	public void signInAccepted() throws Exception {
		AJLogin login = signInFromStart("alice@example.com", "alice-pass", false);
		// The login state reaches connected first; the tips screen then opens and the login screen
		// finishes, leaving uin 10001 authorized.
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		next(AJLoginTipsActivity.class);
		waitFor(login::isFinishing);
		assertEquals(10001, AppleJuice.GetInstance().m_Uin);
		assertEquals(AppleJuice.AJAuthState.AJAuthStateAuthorized, AppleJuice.GetInstance().GetAuthState());

		// a request through the login channel, answered by the stand-in, unpacked by the SDK's class
		final HashMap<String, Object>[] answer = new HashMap[1];
		// A rank request for uin 10002 and game 1040 is packed and sent as message 1312; the
		// callback receives the reply as a map.
		TIgamePlusGetRankReq req = new TIgamePlusGetRankReq();
		req.dwUin = 10002;
		req.dwGameId = 1040;
		AJTconndService.GetInstance().SendCrsMsg(1312, req.Pack(), map -> answer[0] = map);
		waitFor(() -> answer[0] != null);
		TIgamePlusGetRankRes res = new TIgamePlusGetRankRes();
		// ProccessRetMap returns 0 on success and fills res, whose first rank value is 1500.
		assertEquals(0, AJNetworkUtils.ProccessRetMap(answer[0], res));
		assertEquals(1500, res.astRankValueArray[0].iValue);

		// Logging out resets the uin to 0 and the login state to none.
		m_start.findViewById(R.id.logOut).performClick();
		assertEquals(0, AppleJuice.GetInstance().m_Uin);
		assertEquals(AppleJuice.AJLoginState.AJLoginStateNone, AppleJuice.GetInstance().GetLoginState());
	}

	/** With automatic sign-in chosen, the next launch signs in with the saved ticket, no password. */
	@Test
	public void savedTicketSignsInAgain() throws Exception {
		signInFromStart("bob@example.com", "bob-pass", true);
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		next(AJLoginTipsActivity.class);
		// Waiting until no auth view remains means the sign-in screens are done before the session
		// is torn down.
		waitFor(() -> !AppleJuice.GetInstance().HasAuthView());
		// as after a restart: nothing in memory, the account and its ticket in the database
		AJTconndService.GetInstance().Close();
		AppleJuice.GetInstance().m_account = null;
		AppleJuice.GetInstance().m_TGTGT = null;
		AppleJuice.GetInstance().m_Uin = 0;
		AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
		// With a saved ticket the sign-in button opens AJAutoLogin instead of the form, and the
		// uin comes back as 10002.
		m_start.findViewById(R.id.auth).performClick();
		next(AJAutoLogin.class);
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		assertEquals(10002, AppleJuice.GetInstance().m_Uin);
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		AJLogin login = signInFromStart("bob@example.com", "not-bob", false);
		// The refusal comes as a toast; the auth state, the uin of 0 and the open login screen
		// stay as they were.
		waitFor(() -> "您的帐号或密码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, AppleJuice.GetInstance().GetAuthState());
		assertTrue(!login.isFinishing());
		assertEquals(0, AppleJuice.GetInstance().m_Uin);
	}

	@Test
	public void signInThroughVerifyCode() throws Exception {
		signInFromStart("carol@example.com", "carol-pass", false);
		// The servers demand a verify code for this account; the wait covers both the code being
		// issued and the next screen being started.
		waitFor(() -> s_servers.signIn.verifyCodeOf("carol@example.com") != null
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		AJLoginCheck check = next(AJLoginCheck.class);
		EditText code = check.findViewById(R.id.aj_logincheck_checkEditText);
		// A wrong code gets a toast and leaves the check screen open; the issued code then
		// completes sign-in with uin 10003.
		code.setText("WRONG");
		check.findViewById(R.id.aj_login_loginImage).performClick();
		waitFor(() -> "输入验证码有误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		code.setText(s_servers.signIn.verifyCodeOf("carol@example.com"));
		check.findViewById(R.id.aj_login_loginImage).performClick();
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		assertEquals(10003, AppleJuice.GetInstance().m_Uin);
	}

	/** GuideActivity opens sign-in on start and keeps the vKey the stand-in gave out. */
	@Test
	public void signInFromGuide() throws Exception {
		// GuideActivity also reaches the portal, so a PortalGate is opened for this test.
		PortalGate gate = new PortalGate(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("changeAccount", false);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		AJLogin login = next(AJLogin.class);
		((EditText) login.findViewById(R.id.aj_login_edit_account)).setText("dave@example.com");
		((EditText) login.findViewById(R.id.aj_login_edit_password)).setText("dave-pass");
		login.findViewById(R.id.aj_login_loginImage).performClick();
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		next(AJLoginTipsActivity.class);
		// vk is private, so it is read by reflection and polled until set.
		Field vk = GuideActivity.class.getDeclaredField("vk");
		vk.setAccessible(true);
		waitFor(() -> vk.get(guide) != null);
		// It must equal the V_KEY the servers issued for uin 10004, turned into a String with the
		// default charset.
		assertEquals(new String(s_servers.signIn.keyOf(10004, AJAuthService.V_KEY)), vk.get(guide));
		gate.close();
	}
}
