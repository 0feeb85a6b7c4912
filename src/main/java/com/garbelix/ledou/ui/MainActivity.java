/*
 * Acts as a layout-less entry router. It installs a shortcut when AppEngine.needShow returns true,
 * records the display size and status bar height in PhoneInfo, and then dispatches on the intent
 * action. The action decides whether control goes to the engine launcher, the notification handler
 * or WebViewActivity. Exceptions raised while dispatching are only logged, and the activity
 * finishes itself once dispatch completes or fails.
 */
package com.garbelix.ledou.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.garbelix.ledou.common.action.ActionConstants;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.download.DownloadNotificationManager;
import com.garbelix.ledou.engine.shortcut.ShortcutInstaller;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.Logger;

public class MainActivity extends BaseActivity implements ActionConstants {
    
    private static final String TAG = "IMainActivity";
    
    @Override
    public byte activityId() {
        return 0;
    }
    
    @Override
    public void create(Bundle savedInstanceState) {
        // shortcut
        if (AppEngine.getInstance().needShow("version_code")) {
            // add shortcut
            ShortcutInstaller.createAppShortCut(MainActivity.this);
        }
        // Any Exception from reading the intent or dispatching is only logged, and the finish()
        // call below still runs.
        try {
            String action = getIntent().getAction();
            Logger.d(TAG, "action=" + action);
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            // Screen width and height are taken from the default display before any launcher runs.
            PhoneInfo.setDisplayMatrics(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay()
                    .getHeight());
            PhoneInfo.setStatusBarHeight(MainActivity.this);
            
            // The flash MAIN action passes the whole intent on to the launcher.
            if ("com.garbelix.flash.action.MAIN".equals(action)) {
                AppEngine.getInstance().getLauncher()
                        .launcher(this, "com.garbelix.flash.action.MAIN", getIntent());
            } else if ("com.garbelix.ledou.action.SHORTCUT".equals(action)
                    || "com.garbelix.ledou.action.FLASH_SHORTCUT".equals(action)) {
                String playUrl = "";
                // The plain shortcut carries its URL in the playURL extra, while the flash
                // shortcut carries it as the intent data.
                if ("com.garbelix.ledou.action.SHORTCUT".equals(action)) {
                    playUrl = getIntent().getStringExtra("playURL");
                } else {
                    playUrl = getIntent().getData().toString();
                }
                AppEngine.getInstance().getLauncher().launcher(this, action, playUrl);
            } else if ("com.garbelix.ledou.action.NOTIFICATION".equals(action)) {
                fromNotification();
            } else if ("com.garbelix.ledou.action.LOCAL_FLASHPLAYER".equals(action)) {
                // do nothing~~
                Logger.d(TAG, "[onCreate] ACTION_FROM_LOCAL_FLASHPLAYER");
            } else if (Intent.ACTION_MAIN.equals(action)) {
                // A launcher-style start opens WebViewActivity with the same action.
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.setAction(getIntent().getAction());
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.w(TAG, "something error and message=" + e.getMessage());
        }
        // Runs after every branch, including an early return from fromNotification.
        finish();
    }
    
    /** show the flash from notification */
    private void fromNotification() {
        FlashInfo mInfo = null;
        // Successful downloads are looked up in the complete list by param_id; all other cases are
        // looked up in the failed list.
        if (getIntent().getExtras().getBoolean("param_issucess")) {
            // show the flash from complete list
            DownloadManager mDownloadManager = (DownloadManager)AppEngine.getInstance()
                    .getManager((byte) 6);
            mInfo = mDownloadManager.getFlashInfoFromeCompleteList(getIntent().getExtras()
                    .getInt("param_id"));
        } else {
            // When the notification manager still holds an entry for this id, a connected network
            // is required: offline shows a toast and returns without launching, while online
            // removes the entry first.
            if (((DownloadNotificationManager)AppEngine.getInstance().getManager(
                    (byte) 7)).get(getIntent().getExtras().getInt(
                    "param_id")) != null) {
                ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
                // validate the network's status: if network's status is disconnected, we don't
                // show the flash, and toast to the user ~~
                if (null == networkInfo || !networkInfo.isConnected()) {
                    Toast.makeText(MainActivity.this, "网络连接失败，请重试!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    ((DownloadNotificationManager)AppEngine.getInstance().getManager(
                            (byte) 7)).remove(getIntent().getExtras()
                            .getInt("param_id"));
                }
            }
            // The failed-list lookup runs whether or not a notification entry existed.
            DownloadManager mDownloadManager = (DownloadManager)AppEngine.getInstance()
                    .getManager((byte) 6);
            mInfo = mDownloadManager.getFlashInfoFromeFailedList(getIntent().getExtras().getInt(
                    "param_id"));
        }
        Logger.w(TAG, "[fromNotification] mInfo=" + mInfo);
        // launch the flash
        if (null == mInfo) {
            Logger.d(TAG, "[fromNotification] FlashInfo=null");
        } else {
            AppEngine.getInstance().getLauncher().launcher(this, mInfo);
        }
    }
}
