/*
 * Follows MainActivity's plain MAIN start to WebViewActivity and checks the portal page through
 * the WebView shadow, calling the WebViewClient and WebChromeClient callbacks by hand since no
 * page is really loaded. One test walks in order through the menu, the loading overlay and
 * progress bar, the error page and the back button. Later steps rely on state the earlier ones
 * leave, such as the page having finished loading before the error is raised.
 */
package com.garbelix.ledou.ui;

import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.base.MainMenu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web portal MainActivity opens for the plain MAIN action: the portal page with its menu, the
 * loading texts while it loads, and the error page when it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void portalPageWithMenuLoadingTextsAndErrorPage() throws Exception {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// MainActivity starts the portal screen through the application, so the intent is read
		// from the application's shadow rather than the activity's.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		// The WebView is added at run time as the first child of webview_layout.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.webview_layout)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getLastLoadedUrl().contains("portal.example/index"));

		// the menu: more layout on the menu key, hidden again by a touch on the page
		MainMenu menu = (MainMenu) ((ViewGroup) a.findViewById(R.id.webview_menu)).getChildAt(0);
		assertEquals(View.GONE, menu.getMoreLayout().getVisibility());
		// The menu key opens the more layout; the down touch that follows on the page closes it.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getMoreLayout().getVisibility());
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, menu.getMoreLayout().getVisibility());

		// loading: the points run, a text of the list shows while the page is slow
		View loading = a.findViewById(R.id.webview_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(a.findViewById(R.id.loading_point).getBackground() instanceof AnimationDrawable);
		TextView text = (TextView) a.findViewById(R.id.loading_text);
		// The loading text is shown only after a delay, so it is polled; its value must be one of
		// default_loading_text.
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.default_loading_text))
				.contains(text.getText().toString()));
		// Progress 40 sets the bar's second layer to level 4000, so each percent is 100 of the
		// drawable's 0 to 10000 level range.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		LayerDrawable progress = (LayerDrawable) a.findViewById(R.id.webview_browser_progress).getBackground();
		assertEquals(4000, progress.getDrawable(1).getLevel());
		// Finishing the page hides the loading overlay, which is polled since the hide is not
		// immediate.
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		waitFor(() -> loading.getVisibility() == View.GONE);

		// a page that fails shows the error page with its description and number
		shadow.getWebViewClient().onReceivedError(web, -2, "host unreachable", "http://m.portal.example/list");
		String page = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("host unreachable"));
		assertTrue(page.contains("-2"));
		assertFalse(page.contains("${"));

		// the menu's back button loads the portal's home page
		a.loadUrl("http://m.portal.example/list");
		shadow.getWebViewClient().onPageFinished(web, "http://m.portal.example/list");
		assertTrue(shadow.getLastLoadedUrl().startsWith("http://m.portal.example/list"));
		menu.getBackButton().performClick();
		assertTrue(shadow.getLastLoadedUrl().contains("portal.example/index"));
	}
}
