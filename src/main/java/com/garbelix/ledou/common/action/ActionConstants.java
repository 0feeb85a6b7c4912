/*
 * Pairs each way the game can be started (browser, app icon, two shortcut kinds, local flash
 * player, notification) with an integer ID and an intent action string. It also holds an exit
 * action string owned by an external browser package.
 */
package com.garbelix.ledou.common.action;

public interface ActionConstants {
	public final static int ACTION_FROM_BROWSER_ID = 1;
	public final static int ACTION_FROM_APPICON_ID = 2;
	public final static int ACTION_FROM_SHORTCUT_ID = 3;
	public final static int ACTION_FROM_SHORTCUT_V22_ID = 4;
	public final static int ACTION_FROM_LOCAL_FLASHPLAYER_ID = 5;
	public final static int ACTION_FROM_NOTIFICATION_ID = 6;
	
	public final static String ACTION_FROM_BROWSER = "com.garbelix.flash.action.MAIN";
	/**
	 * This is the platform's standard launcher action, so it is the one that matches home-screen
	 * icon launches.
	 */
	public final static String ACTION_FROM_APPICON = "android.intent.action.MAIN";
	public final static String ACTION_FROM_SHORTCUT = "com.garbelix.ledou.action.SHORTCUT";
	public final static String ACTION_FROM_SHORTCUT_V22 = "com.garbelix.ledou.action.FLASH_SHORTCUT";
	public final static String ACTION_FROM_LOCAL_FLASHPLAYER = "com.garbelix.ledou.action.LOCAL_FLASHPLAYER";
	public final static String ACTION_FROM_NOTIFICATION = "com.garbelix.ledou.action.NOTIFICATION";
	public final static String ACTION_QQBROWSER_EXIT = "com.tencent.QQBrowser.action.EXIT";
}
