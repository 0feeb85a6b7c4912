/*
 * Hosts a WebView on a login page and pulls out a session id once the flow reaches a login-host
 * page, either from a sid= query parameter or from a sid cookie. With a sid, it asks
 * NetworkManager for the user's info. The UserInfoHandler callbacks post messages to mHandler. On
 * success, the handler stores the account in the user_info table, makes the sid current in
 * AppEngine and in preferences, and then goes on to a play URL, the game zone or LoadingActivity,
 * depending on which extras initLauncher read. A loading view covers the page while these steps
 * run.
 */
package com.garbelix.ledou.ui.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.SublistActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements ResponseHandler.UserInfoHandler {

	/**
	 * Extra keys read by initLauncher. KEY_PLAYURL takes precedence over KEY_GAMEPLAYURL when both
	 * are present.
	 */
	public static final String KEY_PLAYURL = "playUrl";

	public static final String KEY_GAMEPLAYURL = "gamePlayUrl";
	public static final String KEY_PAGETYPE = "pageType";
	public static final String KEY_CANPLAY = "canplay";

	public static final String LOGIN_URL = "http://my.html5.qq.com/weblogin/s?aid=browserlogin&g_ut=3&btype=ledou&bid=ledou";
	private static final String LOGIN_URL_INDEX = "http://my.html5.qq.com/weblogin/";

	private LoginWebView mWebView;
	private LoginWebViewClient mWebViewClient;
	private View loadingView;
	private AnimationDrawable loadingCircle;
	private TextView loadingText;
	/**
	 * Stays true until the first login-host page finishes, so onPageFinished dismisses the initial
	 * loading view only once.
	 */
	private boolean loading = true;

	private String mSid;
	private UserInfo mUserInfo;

	/**
	 * Set together with mPlayUrl when the intent carries a play URL; after login, the engine's
	 * launcher receives both.
	 */
	private String mAction;
	private String mPlayUrl;

	private String mGameUrl;
	/**
	 * Read with the game URL. A value of 3 makes a successful jump finish any open SublistActivity
	 * first.
	 */
	private byte mPageType;

	/**
	 * What-codes posted to mHandler. onImgFailed also posts MSG_SUCCESS, so login continues
	 * without a fetched image.
	 */
	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCCESS = 2;

	@Override
	public byte activityId() {
		return 3;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.login_acc);

		initLauncher();
		loadingView = findViewById(R.id.account_launcher);
		loadingCircle = (AnimationDrawable) ((ImageView) loadingView
				.findViewById(R.id.circle)).getBackground();
		// Posted so the animation starts after the view is laid out; showLoading does the same.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		loadingText = (TextView) loadingView.findViewById(R.id.account_msg);

		LinearLayout webviewLayout = (LinearLayout) findViewById(R.id.account_webview);
		mWebView = new LoginWebView();
		mWebViewClient = new LoginWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);
		// Page scripts can call JavaScriptInterface under the name aliasInHtml.
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"aliasInHtml");

		// The page loads before the view is added to the layout. From here on, the page callbacks
		// drive the login.
		mWebView.loadUrl(LOGIN_URL);
		webviewLayout.addView(mWebView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onBackPressed() {
		// Back steps the WebView back while it shows a page off the login site. With no URL, or on
		// the login site, the activity closes.
		if (mWebView.getUrl() != null && mWebView.getUrl().indexOf("http://my.html5.qq.com/") == -1)
			mWebView.goBack();
		else
			finish();
	}

	/**
	 * Reads only one launch mode: a play URL with the intent action, or a game URL with its page
	 * type. With neither, a successful login ends at LoadingActivity.
	 */
	private void initLauncher() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey(KEY_PLAYURL)) {
					mPlayUrl = bundle.getString(KEY_PLAYURL);
					mAction = getIntent().getAction();
				} else if (bundle.containsKey(KEY_GAMEPLAYURL)) {
					mGameUrl = bundle.getString(KEY_GAMEPLAYURL);
					Logger.d("Tiny", "[initLauncher] mGameUrl=" + mGameUrl);
					mPageType = bundle.getByte(KEY_PAGETYPE);
				}
			}
		}
	}

	/**
	 * Requires both mUserInfo and mSid. The bitmap is turned into bytes so the account list can
	 * rebuild the avatar from the table.
	 */
	private void storeAccount() {
		mUserInfo.sid = mSid;
		mUserInfo.imgArr = BitmapUtils.bitmapToBytes(mUserInfo.imgBmp);
		DBManager dbManager = (DBManager) AppEngine.getInstance().getManager(
				(byte) 4);
		UserInfoTableManager db = (UserInfoTableManager) dbManager
				.getTableManager("user_info");
		db.insertUserInfo(mUserInfo);
	}

	/**
	 * Starts the user-info request. Results come back through onSuccess, onImgSuccess, onImgFailed
	 * or onFailed on this activity.
	 */
	private void loginSuccess() {
		NetworkManager netManager = (NetworkManager) AppEngine.getInstance()
				.getManager((byte) 11);
		netManager.getUserInfo(mSid, this);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingText.setText(getString(R.string.do_login));
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
	}

	private void dismissLoading() {
		loadingCircle.stop();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Only a true argument leaves this screen. With page type 3, any open SublistActivity is
	 * finished before GameZoneActivity starts.
	 */
	private void jumpActivity(boolean isLogin) {
		if (isLogin) {
			if (mPageType == 3) {
				ActivityManager am = (ActivityManager) AppEngine.getInstance()
						.getManager((byte) 10);
				SublistActivity sa = (SublistActivity) am
						.getActivity(BaseActivity.SUBLIST_ID);
				if (sa != null) {
					sa.finish();
				}
			}
			Logger.d("Tiny", "to GameZoneActivity");
			LauncherUtil.startActivity(this, GameZoneActivity.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mGameUrl != null) {
			jumpActivity(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.do_login));
		return pDialog;
	}

	/**
	 * Each callback only posts to mHandler, which was created with the activity, so view and
	 * storage work runs on the main thread.
	 */
	@Override
	public void onFailed(byte result) {
		mHandler.sendEmptyMessage(MSG_FAILED);
	}

	@Override
	public void onImgFailed() {
		mHandler.sendEmptyMessage(MSG_SUCCESS);
	}

	@Override
	public void onImgSuccess(UserInfo userInfo) {
		mUserInfo = userInfo;
		mHandler.sendEmptyMessage(MSG_SUCCESS);
	}

	/**
	 * Only records the info. The flow continues when an image callback posts a message.
	 */
	@Override
	public void onSuccess(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILED:
				dismissLoading();
				Toast.makeText(LoginActivity.this,
						"\u5e10\u53f7\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT)
						.show();
				break;
			// storeAccount reads mSid and mUserInfo before the sid becomes current. finish comes
			// first, but the rest of this case still runs.
			case MSG_SUCCESS:
				Toast.makeText(LoginActivity.this,
						"\u6b22\u8fce\u6765\u5230Q\u5ba0\u5927\u4e50\u6597", Toast.LENGTH_SHORT)
						.show();
				finish();
				storeAccount();
				AppEngine.getInstance().setAppSid(mSid);
				PreferencesUtil.commit("SID", mSid);
				Logger.d("Tiny", "mGameUrl==null " + (mGameUrl == null));
				// A play URL is tried first, then a game URL. Otherwise LoadingActivity starts
				// with a fixed game id and the sid in its bundle.
				if (mPlayUrl != null) {
					AppEngine.getInstance().getLauncher()
							.launcher(LoginActivity.this, mAction, mPlayUrl);
				} else if (mGameUrl != null) {
					jumpActivity(true);
				} else {
					Logger.d("Tiny", "to AccountManagerActivity");
					Bundle bundle = new Bundle();
					bundle.putString(AccountManagerActivity.PARAM_GAMEID, "880");
					bundle.putString("sid", mSid);
					LauncherUtil.startActivity(LoginActivity.this, bundle,
							LoadingActivity.class);
				}
				break;
			}
		}
	};

	private class LoginWebView extends WebView {

		public LoginWebView() {
			super(LoginActivity.this);
			// Sets the user agent from AppInfo, enables JavaScript and lets scripts open windows.
			getSettings().setUserAgentString(AppInfo.getUA());
			getSettings().setJavaScriptEnabled(true);
			getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			setHorizontalScrollbarOverlay(true);
			setVerticalScrollbarOverlay(true);
			enablePlatformNotifications();
		}
	}

	private class LoginWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Pages off the two login hosts are ignored here.
			if (isLoginHostUrl(url)) {
				Logger.d("Tiny", "[onPageFinished] url=" + url);
				if (loading) {
					dismissLoading();
					loading = false;
				}
				// The login result page carries the session id in its query string
				if (url.contains("sid=")) {
					// Takes the text between sid= and the next &, or up to the end. For a URL
					// ending in ?a=1&sid=XYZ&b=2, the start skips the four-character prefix and
					// the slice is XYZ.
					int startIndex = url.indexOf("sid=") + 4;
					int endIndex = url.indexOf("&", startIndex);
					mSid = url.substring(startIndex,
							(endIndex == -1 ? url.length() : endIndex));
					Logger.d("Tiny", "[onPageFinished] sid received");
					// Leaves the result page before the info request starts.
					mWebView.goBack();
					loginSuccess();
				} else if (!url.contains(LOGIN_URL_INDEX)) {
					// Otherwise fall back to the session id stored in the cookie
					mSid = null;
					mSid = getSid();
					mWebView.goBack();
					Logger.d("Tiny", "[onPageFinished:cookie] sid found=" + (mSid != null));
					// With no sid in the cookie, the loading view is hidden, no request is sent,
					// and the user stays on the page.
					if (mSid != null) {
						loginSuccess();
					} else {
						dismissLoading();
					}
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (isLoginHostUrl(url)) {
				Logger.d("Tiny", "[onPageStarted] url=" + url);
				// Login index pages load without the overlay. Any other login-host page shows it,
				// because that page may carry the result.
				if (!url.contains(LOGIN_URL_INDEX)) {
					showLoading();
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d("Tiny", "[onReceivedError] failingUrl=" + failingUrl);
		}

		private boolean isLoginHostUrl(String url) {
			return url.startsWith("http://my.html5.qq.com/")
					|| url.startsWith("http://my.imtt.qq.com/");
		}

		/**
		 * Reads the login domain's cookie and returns the value of the first sid= pair, up to the
		 * next semicolon. For the cookie a=1; sid=XYZ; b=2 it returns XYZ. With no cookie or no
		 * match it returns null.
		 */
		private String getSid() {
			String sid = null;
			String cookie = CookieManager.getInstance().getCookie(
					"html5.qq.com");
			Logger.d("Tiny", "[getSid] cookie present=" + (cookie != null));
			if (cookie != null) {
				Pattern pattern = Pattern.compile("sid=[^;]*");
				Matcher matcher = pattern.matcher(cookie);
				if (matcher.find()) {
					sid = matcher.group();
					Logger.d("Tiny", "[getSid] sid matched");
					int startIndex = sid.indexOf("=") + 1;
					sid = sid.substring(startIndex);
				}
			}
			return sid;
		}
	}

	/**
	 * Page scripts call these methods through aliasInHtml; both only log.
	 */
	class JavaScriptInterface {
		public void getName(String value) {
			Logger.d("html==", value);
		}

		public void getPassword(String value) {
			Logger.d("html==", "password received");
		}
	}
}
