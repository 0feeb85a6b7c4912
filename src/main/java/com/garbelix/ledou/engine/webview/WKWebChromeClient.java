/*
 * Bridges WebView chrome events: loading progress goes to the observer, and file-chooser requests
 * open the system content picker for images.
 */
package com.garbelix.ledou.engine.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.WebViewActivity;

public class WKWebChromeClient extends WebChromeClient{
	private final WebViewObsever observer;

	public WKWebChromeClient(WebViewObsever observer) {
		this.observer = observer;
	}
	
	@Override
    public void onProgressChanged(WebView view, int newProgress) {
		observer.onLoadingProgress(newProgress);
    }
	
	/**
	 * Requires AppEngine's context to be a WebViewActivity, which holds uploadMsg and must handle
	 * request code 1. acceptType is ignored, and the picker is always limited to images.
	 */
	public void  openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        ((WebViewActivity) AppEngine.getInstance().getContext()).setUploadMessage(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity) AppEngine.getInstance().getContext()).startActivityForResult( i, 1);
    }
    /**
     * Single-argument form that delegates with an empty accept type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }
	
	
}
