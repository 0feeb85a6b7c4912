/*
 * Fixed URLs, prefixes and fragments that the web view classes load directly or match against
 * loaded URLs.
 */
package com.garbelix.ledou.engine.webview;

public interface UrlConstants { 
	
	//URL 地址
	String INDEX_URL_IMTT = "http://fg.imtt.qq.com/index?g_from=050";
	String INDEX_URL_HTML5 = "http://fg.html5.qq.com/index?g_ut=3&g_from=050";
	String LOGIN_URL_HTML5 = "http://my.html5.qq.com/weblogin/s?aid=browserlogin";
	String LOGIN_URL_IMTT = "http://my.imtt.qq.com/weblogin/s?aid=browserlogin";
	String JUMP_URL = "http://my.imtt.qq.com/weblogin/mttlogin";
	String COOKIE_URL_HTML5 = "html5.qq.com";
	String COOKIE_URL_IMTT = "imtt.qq.com";
	/**
	 * DELETE_URL_IMTT is a prefix of DELETE_URL_IMTT_Q, so a startsWith check for the former must
	 * exclude the latter explicitly.
	 */
	String DELETE_URL_IMTT = "http://my.imtt.qq.com/u?action=doDelete";
	String DELETE_URL_HTML5 = "http://my.html5.qq.com/u?action=doDelete";
	String DELETE_URL_IMTT_Q = "http://my.imtt.qq.com/u?action=doDeleteQCookie";
	String INDEX_PREFIX_IMTT = "http://fg.imtt.qq.com/index";
	String INDEX_PREFIX_HTML5 = "http://fg.html5.qq.com/index";
	String PLAY_URL = "qq.com/play";
	/**
	 * A fragment rather than a full address: it is matched with contains against redirect
	 * locations and page starts.
	 */
	String QB_URL = "qb://player/x-shockwave-flash";
	String GAME_URL = "http://fg.imtt.qq.com/game?g_ut=2";
	String ERROR_URL = "about:blank";
	String ABOUT_URL = "file:///android_asset/help.html";
	
	String SUPPORT_PREFIX = "http://wap.3g.qq.com/g/s?aid=wapsupport"; 
	String SUPPORT_URL = "http://wap.3g.qq.com/g/s?aid=wapsupport&fid=732"; 
	String SUPPORT_LEDOU_URL = " http://wap.3g.qq.com/g/s?aid=wapsupport&fid=621";
	
	//消息定义
	final static String ACTION_OPENURL = "com.garbelix.ledou.action.VIEW_IN_CURRENT";
	
	/**
	 * Starts with '&', so it is appended to a URL that already has a query string.
	 */
	String FPMOD = "&fpmod=mrfpinternal";
}
