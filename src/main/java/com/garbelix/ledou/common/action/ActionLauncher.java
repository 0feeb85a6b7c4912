/*
 * Declares a launcher that starts content either from an action name plus Intent, Bundle or string
 * data, or directly from a FlashInfo. It keeps a current FlashInfo and uses isSame to compare
 * string data against one.
 */
package com.garbelix.ledou.common.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.ledou.common.data.FlashInfo;

public interface ActionLauncher {

	public static final String TAG ="ActionLauncher";
	public static final String KEY_FLASHINFO = "key_flashInfo"; 
	public void launcher(Context ctx, String actionFrom, Intent data);
	public void launcher(Context ctx, String actionFrom, Bundle data);
	public void launcher(Context ctx, String actionFrom, final String data);
	public void launcher(Context ctx, FlashInfo info);
	public void setInfo(FlashInfo info);
	public FlashInfo getInfo();
	public void Download_if_need();
	public boolean isSame(final String data, FlashInfo target);
}
