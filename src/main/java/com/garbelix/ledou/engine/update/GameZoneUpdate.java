/*
 * Runs the same check, download and install flow as AppUpdate, with the same message codes,
 * progress dialog and PluginCheckUpdate download, but silently. No wait dialog is shown during the
 * check, and nothing is shown when the request fails or the version is already current. Only an
 * available update reaches the user, as a confirmation prompt.
 */
package com.garbelix.ledou.engine.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.base.MessageBox;
import com.garbelix.ledou.ui.base.MessageBoxHandler;
import com.garbelix.ledou.utils.Logger;

public class GameZoneUpdate {
	private static final String TAG = "ActionScript";

	private Context mContext;
	private Handler mHandler = null;
	public static final int APP_UPDATE_GETREQUEST = 1;
	public static final int APP_UPDATE_PROGRESS = 2;
	public static final int APP_UPDATE_FINISH = 3;
	public static final int APP_UPDATE_ERROR = 4;
	/**
	 * Non-null only while a confirmed download's progress dialog is open; it is cleared on
	 * dismissal, at 100% or on error.
	 */
	private MessageBox.DefineDialog mUpdateDialog;
	
	public GameZoneUpdate(Context context) {
		mContext = context;
	}
	
	public void support() {
	
	}
	
	public void update() {
		updatePlugin();
	}

	public void updatePlugin() {
		Logger.d(TAG, "[updatePlugin]  <<start>>");
		createHandler();
		checkVersion();

	}

	private void createHandler() {
		// Bound to the calling thread's Looper, so updatePlugin must run on a thread that has one;
		// both the check thread and the downloader post here.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {

				case APP_UPDATE_GETREQUEST:
					// Any return code other than PLUGIN_NO_INVALID falls through with no message,
					// and so does an up-to-date version.
					if (msg.arg1 == PluginVersionCheck.PLUGIN_NO_INVALID) {
						PluginVersionCheck mPluginCheck = (PluginVersionCheck) msg.obj;
						if (mPluginCheck.isNeedUpdate()) {
							doUpdate(mPluginCheck);
						}
					}
					break;

				case APP_UPDATE_PROGRESS:
					// For example, arg1 = 42 shows "42%". At 100 or more, dismissing the dialog
					// also fires its listener, which cancels pUpdate and records "k18".
					int progress = msg.arg1;
					if (mUpdateDialog != null) {
						ProgressBar progressBar = (ProgressBar)(mUpdateDialog.findViewById(R.id.extra_progress_bar));
						progressBar.setProgress(progress);
						TextView textView = (TextView)mUpdateDialog.findViewById(R.id.extra_progress_text);
						textView.setText(progress + "%");
					}
					if (progress >= 100 && mUpdateDialog != null) {
						mUpdateDialog.dismiss();
						mUpdateDialog = null;
					}
					break;

				case APP_UPDATE_FINISH:
					// 更新完成
					PluginCheckUpdate.updateFinish();
					PluginCheckUpdate.installUpdateVersion();
					break;

				case APP_UPDATE_ERROR:
					// 获取新版本失败，显示错误信息
					Toast.makeText(mContext, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
					if (mUpdateDialog != null) {
						mUpdateDialog.dismiss();
						mUpdateDialog = null;
					}
					break;
				default:
					break;
				}
			}
		}

		;
	}
	
	private void checkVersion() {
		// Runs the blocking request off the calling thread and returns the PluginVersionCheck in
		// msg.obj, so the Handler can read its parsed fields.
		new Thread() {
			public void run() {
				PluginVersionCheck mPluginCheck = new PluginVersionCheck();
				int retCode			= mPluginCheck.requestPluginWUP();
				Message msg = Message.obtain();
				msg.arg1 = retCode;
				msg.what = GameZoneUpdate.APP_UPDATE_GETREQUEST;
				msg.obj = mPluginCheck;
				mHandler.sendMessage(msg); // 告诉主线程执行任务
			}
		}.start();
	}
	
	private void doUpdate(PluginVersionCheck mPluginCheck){
		if (mPluginCheck != null){
			final PluginCheckUpdate pUpdate = new PluginCheckUpdate(mPluginCheck, mHandler, APP_UPDATE_FINISH, APP_UPDATE_PROGRESS);
	        // An already saved file of matching size is installed without asking; otherwise the
	        // user is prompted before the download.
	        int result = pUpdate.checkNativePkgResource();
	        Logger.d(TAG, "pUpdate.checkNativePkgResource()="+result);
			if (result == PluginCheckUpdate.NATIVE_PKG_RESOURCE_EXIST_SAME){
				PluginCheckUpdate.installUpdateVersion();
			}
			else{
		        MessageBoxHandler hanlder = new MessageBoxHandler() {
					@Override
					public void commandHandler() {
						((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k17");
						mUpdateDialog = MessageBox.showProgressDialog(mContext, null);
						mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								pUpdate.cancel();
								((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k18");
								mUpdateDialog = null;
							}
						});
						pUpdate.doUpdate();
					}
				};
			    // substring(1) drops the version's first character, for example "v2.3" becomes
			    // "2.3"; "<br />" tags in the description are removed.
			    String title = "有新版本" + mPluginCheck.getSVersion().substring(1) + ",是否更新?" + "\n";
			    title += mPluginCheck.getSPluginDescription();
			    title = title.replaceAll("<br />", "");
			    MessageBox.showInfo(mContext, title, hanlder, null);
			}
		}
	}
}
