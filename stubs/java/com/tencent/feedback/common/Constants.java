// Stand-in for the crash-report SDK (com.tencent.feedback): its debug switches, which
// RQDUser.enableDebug sets. Nothing here reports anything.
package com.tencent.feedback.common;

public class Constants {
	public static boolean IS_DEBUG = false;
	public static boolean IS_CORE_DEBUG = false;
	public static boolean IS_USETESTSERVER = false;
}
