/*
 * Names of the notifications posted for list updates. Listeners must match the string values, and
 * the friend-list success value differs from its field name.
 */
package com.welvaRen.common;

public class AJNotificationDefines {
	public static String NotificationFriendListUpdated = "NotificationFriendListRefreshed";
	public static String NotificationFriendListUpdateFailed = "NotificationFriendListUpdateFailed";

	public static String NotificationGameListUpdated = "NotificationGameListUpdated";
	public static String NotificationGameListUpdateFailed = "NotificationGameListUpdateFailed";
}
