/*
 * Both methods build a launch intent, wrap it in the launcher's INSTALL_SHORTCUT broadcast with a
 * name and an icon, and send it. The launcher decides whether to add the shortcut, and nothing
 * comes back to the caller. The "duplicate" extra set to false asks the launcher not to add a
 * second shortcut of the same name.
 */
package com.garbelix.ledou.engine.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.ui.MainActivity;
import com.garbelix.ledou.ui.SplashActivity;
import com.garbelix.ledou.utils.BitmapUtils;

/**
 * Asks the home screen for desktop shortcuts: one for the app, one per game.
 */
public class ShortcutInstaller {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * The app's shortcut opens the launcher screen, as the app icon does.
	 */
	public static void createAppShortCut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, SplashActivity.class);

		Intent install = new Intent(ACTION_INSTALL);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		install.putExtra("duplicate", false);
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(install);
	}

	/**
	 * A game's shortcut calls MainActivity with FLASH_SHORTCUT and the game's play URL as data.
	 */
	public static void createFlashShortCut(Context context, FlashInfo info) {
		// The play URL becomes the intent's data. Uri.parse throws on null, so fastLinkUrl must be
		// set.
		Intent launch = new Intent("com.garbelix.ledou.action.FLASH_SHORTCUT",
				Uri.parse(info.fastLinkUrl));
		launch.setClass(context, MainActivity.class);

		Intent install = new Intent(ACTION_INSTALL);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.gameName);
		// A bitmap made from gameIcon is sent as the icon itself. When none comes back, the
		// bundled default desk icon is sent as a resource instead.
		Bitmap icon = BitmapUtils.bytesToBimap(info.gameIcon);
		if (icon != null) {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.default_desk_icon));
		}
		install.putExtra("duplicate", false);
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(install);
	}
}
