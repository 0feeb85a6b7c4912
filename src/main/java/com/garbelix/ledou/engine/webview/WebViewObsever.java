/*
 * Receives page loading start, progress, finish and errors from the web view clients, plus a
 * request to finish the activity.
 */
package com.garbelix.ledou.engine.webview;

public interface WebViewObsever {
	void onLoadingStart();
	void onLoadingFinish();
	void finishActivity();
	void onLoadingProgress(int newProgress);
	void onLoadingError(int errorCode,String description,String failingUrl);
}
