package com.garbelix.ledou.ui;

import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.webview.WKWebChromeClient;
import com.garbelix.ledou.ui.base.MainMenu;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web portal MainActivity opens for the plain MAIN action: the portal page with its menu, the
 * loading texts while it loads, the error page when it fails, an avatar upload that fails and the sid
 * sent to the support pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static WebViewActivity openPortal() {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView webViewOf(WebViewActivity a) {
		return (WebView) ((ViewGroup) a.findViewById(R.id.webview_layout)).getChildAt(0);
	}

	@Test
	public void portalPageWithMenuLoadingTextsAndErrorPage() throws Exception {
		WebViewActivity a = openPortal();

		WebView web = webViewOf(a);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getLastLoadedUrl().contains("portal.example/index"));

		// the menu: more layout on the menu key, hidden again by a touch on the page
		MainMenu menu = (MainMenu) ((ViewGroup) a.findViewById(R.id.webview_menu)).getChildAt(0);
		assertEquals(View.GONE, menu.getMoreLayout().getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getMoreLayout().getVisibility());
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, menu.getMoreLayout().getVisibility());

		// loading: the points run, a text of the list shows while the page is slow
		View loading = a.findViewById(R.id.webview_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(a.findViewById(R.id.loading_point).getBackground() instanceof AnimationDrawable);
		TextView text = (TextView) a.findViewById(R.id.loading_text);
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.default_loading_text))
				.contains(text.getText().toString()));
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		LayerDrawable progress = (LayerDrawable) a.findViewById(R.id.webview_browser_progress).getBackground();
		assertEquals(4000, progress.getDrawable(1).getLevel());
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

	@Test
	public void avatarUploadOfAPictureThatIsGoneEndsTheLoading() throws Exception {
		WebViewActivity a = openPortal();
		WebView web = webViewOf(a);
		ShadowWebView shadow = shadowOf(web);
		View progress = a.findViewById(R.id.webview_browser_progress);

		// the page's file input: the user picks a picture, which is deleted before the upload
		((WKWebChromeClient) shadow.getWebChromeClient()).openFileChooser(uri -> { });
		File picture = File.createTempFile("avatar", ".png");
		picture.delete();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		shadow.getWebViewClient().onPageFinished(web, "http://m.qq.com/uploadfile?aid=avatar");
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void supportPageGetsTheSidNotTheMsid() throws Exception {
		WebView web = webViewOf(openPortal());
		// the browser's login left an msid cookie before the sid one
		for (String host : new String[] {"imtt.qq.com", "html5.qq.com"}) {
			CookieManager.getInstance().setCookie(host, "msid=m0b1le");
			CookieManager.getInstance().setCookie(host, "sid=s1d");
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.3g.qq.com/g/s?aid=wapsupport&fid=732");
		assertEquals("http://wap.3g.qq.com/g/s?aid=wapsupport&fid=732&sid=s1d", shadowOf(web).getLastLoadedUrl());
	}
}
