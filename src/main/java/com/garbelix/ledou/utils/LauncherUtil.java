/*
 * Starts activities of BaseActivity subclasses through an explicit Intent built by the private
 * intent helper, adding any given Bundle as extras. The FlashInfo overloads wrap the object in a
 * new Bundle under "key_flashInfo". The NewTask overloads add FLAG_ACTIVITY_NEW_TASK, which
 * Android needs when the context is not an Activity; the rest add FLAG_ACTIVITY_REORDER_TO_FRONT.
 */
package com.garbelix.ledou.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.ui.base.BaseActivity;

public class LauncherUtil {
	
	public static void startActivityNewTask(Context context, FlashInfo flashInfo,
			Class<? extends BaseActivity> clazz) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_flashInfo", flashInfo);
		Intent intent = intent(context, bundle, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startActivityNewTask(Context context, Bundle bundle, Class<? extends BaseActivity> clazz) {
		Intent intent = intent(context, bundle, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startActivity(Context context, FlashInfo flashInfo, Class<? extends BaseActivity> clazz) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_flashInfo", flashInfo);
		Intent intent = intent(context, bundle, clazz);
		// If an instance of this activity is already in the task, it is moved to the front rather
		// than created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void startActivity(Context context, Bundle bundle,
			Class<? extends BaseActivity> clazz) {
		Intent intent = intent(context, bundle, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void startActivity(Context context, String action,
			Bundle bundle, Class<? extends BaseActivity> clazz) {
		Intent intent = intent(context, bundle, clazz);
		// With a null action the explicit component alone still resolves the target.
		if (action != null) {
			intent.setAction(action);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static void startActivity(Context context,
			Class<? extends BaseActivity> clazz) {
		Intent intent = intent(context, null, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	private static Intent intent(Context context, Bundle bundle,
			Class<? extends BaseActivity> clazz) {
		Intent intent = new Intent(context, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
	
}
