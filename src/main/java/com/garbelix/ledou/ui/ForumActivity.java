/*
 * Shows a forum page in an in-app WebView with back, forward, refresh, close and open-in-browser
 * controls. The URL comes from the KEY_FORUMURL extra with the app's sid appended, and create
 * loads it once. ForumWebViewClient drives the loading overlay. Every page start shows the overlay
 * and restarts its animation; a finished page or an error hides it, and an error also shows a
 * toast.
 */
package com.garbelix.ledou.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.Logger;

public class ForumActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = "ForumActivity";
	public static final String KEY_FORUMURL = "forumUrl";
	private ForumWebView mWebView;
	private ForumWebViewClient mWebViewClient;
	private String forumUrl;
	private AnimationDrawable loadingCircle;
	private View loadingView;
	private TextView loadingText;
	private String mGameUrl;
	private TextView title;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.game_forum);
		
		// get parameters from intent
		Bundle extras = getIntent().getExtras();
		
		// The extra must already carry a query string, because sid is joined with '&': "...?fid=7"
		// becomes "...?fid=7&sid=" followed by the app sid.
		forumUrl = extras.getString(KEY_FORUMURL);
		forumUrl+= "&"+"sid"+"="+AppEngine.getInstance().getAppSid();
		loadingView = findViewById(R.id.forum_launcher);
		loadingCircle = (AnimationDrawable)((ImageView)loadingView.findViewById(R.id.circle)).getBackground();
		// The animation is started from a posted runnable rather than directly, since an
		// AnimationDrawable does not run before its view is attached to the window.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingCircle.start();
			}
		});
		loadingText = (TextView)loadingView.findViewById(R.id.forum_msg);
		
		LinearLayout webviewLayout = (LinearLayout)findViewById(R.id.forum_webview);
		mWebView = new ForumWebView();
		mWebViewClient = new ForumWebViewClient();
		// The client is attached before loadUrl, so the first page's start and finish also drive
		// the loading overlay.
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(forumUrl);
		webviewLayout.addView(mWebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_refresh).setOnClickListener(this);
		findViewById(R.id.menu_forward).setOnClickListener(this);
		findViewById(R.id.webview_back).setOnClickListener(this);
		findViewById(R.id.menu_jump).setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.webview_title);
		// the feedback forum, whichever host serves it (MorePage names another than UrlConstants)
		if(forumUrl.contains("/g/s?aid=wapsupport&fid=732")){
			title.setText(getResources().getString(R.string.feedback));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only delegates, so the back key does not step through WebView history; menu_back does
		// that.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public byte activityId() {
		return 10;
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingText.setText("正在转到论坛......");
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
	 * WebView built in code with the activity as context. It sends the AppInfo user agent and has
	 * JavaScript and script-opened windows enabled.
	 */
	private class ForumWebView extends WebView {

		public ForumWebView() {
			super(ForumActivity.this);
			getSettings().setUserAgentString(AppInfo.getUA());
			getSettings().setJavaScriptEnabled(true);
			getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			setHorizontalScrollbarOverlay(true);
			setVerticalScrollbarOverlay(true);
			// enablePlatformNotifications is static, so it acts on WebView as a whole rather than
			// on this instance.
			WebView.enablePlatformNotifications();
		}
	}

	private class ForumWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d(TAG, "[onPageStarted] url=" + url);
			showLoading();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d(TAG, "[onReceivedError] failingUrl=" + failingUrl);
			dismissLoading();
			Toast.makeText(ForumActivity.this, "打开论坛失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the activity, unlike menu_back, which only moves through history.
		case R.id.webview_back:
			finish();
			break;
		case R.id.menu_back:
			// Back and forward are guarded by canGoBack and canGoForward, so a tap at either end
			// of history does nothing.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.menu_forward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.menu_refresh:
			mWebView.reload();
			break;
		case R.id.menu_jump:
			// Opens forumUrl, the starting address with sid, not the page currently shown, in
			// whichever app handles ACTION_VIEW.
			Intent browserIntent = new Intent("android.intent.action.VIEW",
					Uri.parse(forumUrl));
			startActivity(browserIntent);
			break;
		}

	}
}
