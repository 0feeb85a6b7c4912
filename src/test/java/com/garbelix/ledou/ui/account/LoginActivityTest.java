/*
 * Tests LoginActivity's web sign-in by calling its WebViewClient directly. Each test opens a
 * PortalGate in setUp and closes it in tearDown, gives the device an IMEI and resets the engine
 * sid to "00" so every test begins signed out. page() plays a navigation's start and finish; the
 * sid arrives either in the result URL or in a cookie. The activity then has the portal check it
 * and stores the account in user_info, or refuses a sid the portal does not know.
 */
package com.garbelix.ledou.ui.account;

import static com.garbelix.ledou.PortalGate.nextStarted;
import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The web login: a WebView loads nothing here, so the test gives the page's answers to the
 * activity's WebViewClient (the result page's URL or the cookie it sets); the user info then comes
 * from the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private PortalGate gate;
	private Application app;

	@Before
	public void setUp() throws Exception {
		gate = new PortalGate(false);
		app = RuntimeEnvironment.getApplication();
		StartApp.giveThePhoneAnImei();
		AppEngine.getInstance().setAppSid("00");
	}

	@After
	public void tearDown() {
		gate.close();
	}

	/** The login site, as the code names it. */
	private static final String SITE = LoginActivity.LOGIN_URL.substring(0, LoginActivity.LOGIN_URL.indexOf("/weblogin/"));

	/**
	 * The activity adds its WebView as the first child of the account_webview LinearLayout, so it
	 * is fetched from there rather than by an id of its own.
	 */
	private static WebView webView(LoginActivity a) {
		return (WebView) ((LinearLayout) a.findViewById(R.id.account_webview)).getChildAt(0);
	}

	/** The page reached after the login form: started, then finished. */
	private static void page(LoginActivity a, String url) {
		WebView web = webView(a);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onPageStarted then onPageFinished, in the order a real load fires them; a null favicon
		// is passed since nothing reads it here.
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
	}

	/**
	 * The same user_info table the activity writes to, reached through the engine's DBManager.
	 */
	private static UserInfoTableManager users() {
		return (UserInfoTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 4)).getTableManager("user_info");
	}

	@Test
	public void sidFromThePageUrlSignsInAndOpensTheGameCentre() throws Exception {
		// The extras set a game play URL of "g" and page type 1; with them the test expects
		// GameZoneActivity after sign-in, whereas the cookie test, built without extras, leads to
		// LoadingActivity.
		Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginActivity.KEY_GAMEPLAYURL, "g").putExtra(LoginActivity.KEY_PAGETYPE, (byte) 1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(LoginActivity.LOGIN_URL, shadowOf(webView(a)).getLastLoadedUrl());
		page(a, LoginActivity.LOGIN_URL);
		// Finishing the login page itself hides the account_launcher view.
		assertEquals(View.GONE, a.findViewById(R.id.account_launcher).getVisibility());

		// The result URL carries the sid as a query parameter; the portal then supplies qq 10001,
		// the nickname and a picture, all saved with the account.
		page(a, SITE + "/u?sid=sid-10001&g_ut=3");
		assertEquals(GameZoneActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("sid-10001", AppEngine.getInstance().getAppSid());
		assertEquals("sid-10001", PreferencesUtil.getString("SID", null));
		UserInfo u = users().queryUserInfo("sid-10001");
		assertEquals("10001", u.qq);
		assertEquals("玩家10001", u.nickname);
		assertNotNull(u.imgArr);
	}

	@Test
	public void sidFromTheCookieOpensTheGame() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the site sets the sid cookie for its parent domain
		CookieManager.getInstance().setCookie(Uri.parse(SITE).getHost().substring(3), "sid=sid-10002");
		page(a, SITE + "/u?aid=index");
		Intent intent = nextStarted();
		assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
		// Without game extras the activity starts LoadingActivity with game id "880" and the sid
		// as extras.
		assertEquals("880", intent.getStringExtra(AccountManagerActivity.PARAM_GAMEID));
		assertEquals("sid-10002", intent.getStringExtra("sid"));
		assertEquals("10002", users().queryUserInfo("sid-10002").qq);
	}

	@Test
	public void anUnknownSidIsRefused() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The portal does not know sid-99999; the refusal arrives asynchronously, so waitFor polls
		// for the failure toast before the rest is checked.
		page(a, SITE + "/u?sid=sid-99999");
		waitFor(() -> "帐号校验失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the activity stays open, nothing is stored and the engine sid stays at the
		// "00" set in setUp.
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.account_launcher).getVisibility());
		assertNull(users().queryUserInfo("sid-99999"));
		assertEquals("00", AppEngine.getInstance().getAppSid());
	}
}
