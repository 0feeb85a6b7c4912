/*
 * Shows one web page in a WebView that fills the activity, loading the url extra once in onCreate.
 * The page's title goes to SetTitle, which is inherited from AJActivity. Followed links stay in
 * the same view, and download links go to whatever activity handles ACTION_VIEW. The BACK key
 * steps through the view's history before it reaches the activity's own handling.
 */
package com.welvaRen.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

/**
 * Web page of a more-apps entry (extra "url"), shown under the SDK's title bar; links open in
 * the page, BACK walks the page history first, and a file link is handed to the system.
 */
public class AJWebActivity extends AJActivity {

	private WebView m_webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_webView = new WebView(this);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		m_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				SetTitle(title);
			}
		});
		m_webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// If no installed activity takes the link, a toast is shown instead of letting the
				// exception end the activity.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					AJTools.makeText(AJWebActivity.this, "浏览器异常,请检查浏览器是否安装或启用", 0).show();
				}
			}
		});
		setContentView(m_webView);

		// Without the extra the view stays blank, because nothing else loads a page.
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			m_webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed only when the view has history to go back to; otherwise the default key
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()) {
			m_webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
