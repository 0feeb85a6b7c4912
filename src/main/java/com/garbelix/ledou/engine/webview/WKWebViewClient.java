package com.garbelix.ledou.engine.webview;

import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.ledou.ui.WebViewActivity;
import com.garbelix.ledou.utils.Logger;

import java.net.URLDecoder;

public class WKWebViewClient extends WebViewClient{
	private final static String TAG = "WebViewClient"; 
	private WebViewObsever observer;
	
	public WKWebViewClient(WebViewObsever observer) {
		this.observer = observer;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view,String url) {
		Logger.d("Frank" ,"override=" +url);
		 view.loadUrl(url);
		 return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.d("Frank" ,"finish=" +url);
    	super.onPageFinished(view, url);
    	if(url.startsWith(UrlConstants.INDEX_PREFIX_IMTT)){
    		WKWebView.setSidFromCookie();
    	}
    	else if(url.startsWith(UrlConstants.DELETE_URL_IMTT)&&!url.startsWith(UrlConstants.DELETE_URL_IMTT_Q)){
    		Logger.d("Frank","finish doDelete imtt,load index");
    		view.loadUrl(UrlConstants.INDEX_URL_IMTT);
    	}
    	else if(url.startsWith(UrlConstants.DELETE_URL_HTML5)){
    		Logger.d("Frank","finish doDelete html5,load login page");
    		if(url.contains("nologin_url=")){
    			int i = url.indexOf("nologin_url=");
    			if(i>=0){
    		    	String nologinrl = url.substring(i+12);
    		    	i = nologinrl.indexOf("&");
    				if(i<0) i = nologinrl.length();
    				nologinrl = nologinrl.substring(0,i);	
    				if(nologinrl.length()>0){
    					Logger.d("Frank","nologin_url=" +nologinrl);
    					view.loadUrl(URLDecoder.decode(nologinrl));
    				}
    			}
    		}
    	}
    	// Runs for every finished page, including the delete pages that just started a new load
    	// above.
    	observer.onLoadingFinish();
		CookieSyncManager.getInstance().sync(); //立即同步
		if (url.contains("qq.com/uploadfile") && WebViewActivity.getUri() != null && view instanceof WKWebView) {
			((WKWebView) view).uploadAvatar(url);
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.d("Frank" ,"start=" +url);
    	super.onPageStarted(view, url, favicon);
    	observer.onLoadingStart();
    	if(url.contains(UrlConstants.QB_URL)){
    		view.stopLoading();
    		((WKWebView)view).processQB(url);
    	} else if(url.contains("qq.com/uploadfile") && WebViewActivity.getUri() != null) {
    		if (view instanceof WKWebView) {
    			view.stopLoading();
    		}
    	} 
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		Logger.d(TAG, "webview client received error errcode = " + errorCode + " failingUrl is " + failingUrl);
		observer.onLoadingError(errorCode, description, failingUrl);
	}
	
}
