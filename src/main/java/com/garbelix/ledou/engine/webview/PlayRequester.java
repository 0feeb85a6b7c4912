/*
 * Resolves a play URL on a background thread by sending one GET and reading its redirect instead
 * of following it. The custom redirect handler checks the Location target. If it contains
 * UrlConstants.QB_URL, its query is parsed into the shared params bundle and reported as FlashInfo
 * through onFinish; otherwise onNonQb receives the original URL. The in-flight request is kept in
 * mHttpGet under the object lock, so cancelPlayUrlReq can abort it from another thread.
 */
package com.garbelix.ledou.engine.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class PlayRequester {
	/**
	 * Filled by parse on the request thread and read by getParams and startGame; each parse
	 * replaces its previous contents.
	 */
	Bundle params = new Bundle();
	private HttpGet mHttpGet = null;
	private String action ;

	/**
	 * Returns at once; every handler callback, onStart included, runs on the new thread rather
	 * than the caller's.
	 */
	public void receivedPlayRequest(final String urlConection,final PlayReqHandler handler) {
		Thread playThread = new Thread() {
			public void run() {
				playRequestThread(urlConection, handler);
			}
		};
		playThread.start();
	}

	public void receivedPlayRequest(final String urlConection,final PlayReqHandler handler,String action) {
		this.action = action;
		Thread playThread = new Thread() {
			public void run() {
				playRequestThread(urlConection, handler);
			}
		};
		playThread.start();
	}

	private void playRequestThread(final String urlConection,final PlayReqHandler handler){
		if (handler != null) {
			handler.onStart();
		}
		try {
			HttpClient httpClient = new DefaultHttpClient() {
				@Override
				protected RedirectHandler createRedirectHandler() {
					return new DefaultRedirectHandler() {
						@Override
				    	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				    	   boolean isRedirect = super.isRedirectRequested(response, context);
				    	   Logger.d("Frank" ,"isRedirectRequested="+isRedirect);
				    	   String loc = "";
				    	   if (isRedirect) {
						    	   try {
									loc = getLocationURI(response, context).toString();
								} catch (ProtocolException e) {
									e.printStackTrace();
								}
				    		}
				    	   Logger.d("Frank" ,"getLocationURI="+loc);
			    		   	// A response that is not a redirect leaves loc empty and so also ends
			    		   	// in onNonQb; a match parses the Location query into params before
			    		   	// onFinish reads them back.
			    		   	if(loc.contains(UrlConstants.QB_URL))
			    		   	{
			    		   		PlayRequester.this.parse(loc);
			    		   		updateDatabase();
			    		   		if(handler!=null){
			    		   			handler.onFinish(PlayRequester.this.getParams());
		    					}
			    		   	}
		    		   		else{ 
		    		   			if(handler!=null){
		    		   				handler.onNonQb(urlConection);
		    		   			}
		    		   		}
				    	   return false; //禁止重定向 
				    	}
					};
				}	
			};
			httpClient.getParams().setIntParameter("http.socket.timeout", 5000);
			httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
			HttpGet httpGet = null;
			// Built under the same lock as cancelPlayUrlReq, so an abort sees either no request or
			// a fully built one; an aborted request makes execute throw, which reaches onError.
			synchronized(this){
				mHttpGet = new HttpGet(urlConection);
				mHttpGet.addHeader("User-Agent", AppInfo.getUA());
				mHttpGet.setHeader("Q-UA", AppInfo.getMQUA());
				mHttpGet.setHeader("Cookie", WKWebView.getCookie("sid"));
				mHttpGet.setHeader("Q-GUID", PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID()));
				mHttpGet.setHeader("M-GUID", AppInfo.getSMGUID());
				httpGet = mHttpGet;
			}
			Logger.i("Frank", "execute start");
			httpClient.execute(httpGet);
			Logger.i("Frank", "execute end");
			mHttpGet = null;
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.onError();
			}
		}	
	}
	public void parse(String url) {
		// With no '?', indexOf gives -1, so the whole URL is split. qua and guid are stored first,
		// so a query pair with the same key overwrites them. Example: "a?x=1&y=%20" yields x="1"
		// and y=" ".
		String[] urlVars = url.substring(url.indexOf("?")+1).split("&");
		params.clear();	
		params.putString("qua", AppInfo.getMQUA());
		params.putString("guid", PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID()));
		for (String s : urlVars) {
			String[] var = s.split("=");
			params.putString(var[0], URLDecoder.decode(var[1]));
		}
	}
	
	public void startGame(Context context,String action){
		Logger.d("Tiny", "[StartGame] displayMod="+params.getString("displayMod")+" zoom="+params.getString("zoom"));
		// A null action falls back to Intent.ACTION_MAIN; the launch only carries data after a
		// successful parse has filled params.
		AppEngine.getInstance().getLauncher().launcher(context,action==null?Intent.ACTION_MAIN:action, params);
	}
	
	private void updateDatabase() {
	}
	
	public synchronized void cancelPlayUrlReq(){
		if(mHttpGet!=null){
			Logger.i("Frank", "abort!");
			mHttpGet.abort();
			mHttpGet = null;
		}
	}

	public FlashInfo getParams(){
		return AppEngine.getInstance().parseInfo(params);
	}
}
