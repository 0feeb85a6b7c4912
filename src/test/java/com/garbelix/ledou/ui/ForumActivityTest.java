/*
 * Checks ForumActivity on one page: the URL passed under KEY_FORUMURL is loaded with the AppEngine
 * sid appended as &sid=, and each toolbar button is checked against the WebView shadow. No page is
 * fetched; the shadow's history, reload count and the started intents are what the assertions
 * read.
 */
package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The forum page with the signed-in sid: loading, back, forward, refresh, open in the browser. */
@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {

	@Test
	public void forumPageWithItsButtons() {
		AppEngine.getInstance().setAppSid("sid-10001");
		String url = "http://forum.example/g/s?aid=wapsupport&fid=732";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class).putExtra(ForumActivity.KEY_FORUMURL, url);
		ForumActivity a = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
		// The WebView is added at run time as the first child of the forum_webview layout rather
		// than found by id.
		WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.forum_webview)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url + "&sid=sid-10001", shadow.getLastLoadedUrl());
		assertEquals("意见反馈", ((TextView) a.findViewById(R.id.webview_title)).getText().toString());

		// what the page does while it loads
		WebViewClient client = shadow.getWebViewClient();
		// The client callbacks are called by hand since the shadow never fires them; the loading
		// view is shown between start and finish.
		client.onPageStarted(web, url, null);
		View loading = a.findViewById(R.id.forum_launcher);
		assertEquals(View.VISIBLE, loading.getVisibility());
		client.onPageFinished(web, url);
		assertEquals(View.GONE, loading.getVisibility());

		// Two history entries give back somewhere to go and forward somewhere to return; the
		// shadow moves the current URL along them.
		shadow.pushEntryToHistory(url + "&sid=sid-10001");
		shadow.pushEntryToHistory("http://forum.example/g/s?aid=thread&id=1");
		a.findViewById(R.id.menu_back).performClick();
		assertEquals(url + "&sid=sid-10001", web.getUrl());
		a.findViewById(R.id.menu_forward).performClick();
		assertEquals("http://forum.example/g/s?aid=thread&id=1", web.getUrl());
		a.findViewById(R.id.menu_refresh).performClick();
		// Refresh reloads the page rather than loading a URL, so the reload count is 1.
		assertEquals(1, shadow.getReloadInvocations());

		a.findViewById(R.id.menu_jump).performClick();
		// menu_jump hands the same sid-bearing URL to the system as an ACTION_VIEW intent, and
		// webview_back then closes the screen.
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url + "&sid=sid-10001", browser.getDataString());
		a.findViewById(R.id.webview_back).performClick();
		assertTrue(a.isFinishing());
	}
}
