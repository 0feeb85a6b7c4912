/*
 * A vertical bar for the web view activity: a hidden panel with a clear-cache item above a strip
 * holding the back button. Back clicks are forwarded to the parent activity's onClick. The clear
 * item hides the panel, asks for confirmation, then deletes a cache directory tree on a background
 * thread behind a cancellable progress dialog. The cancelClear flag is shared between the dialog's
 * cancel listener and the deleting thread, which checks it before each deletion and before
 * reporting completion to the parent's handler.
 */
package com.garbelix.ledou.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.WebViewActivity;
import com.garbelix.ledou.utils.Logger;

import java.io.File;

public class MainMenu extends LinearLayout implements View.OnClickListener {

	private WebViewActivity mParent;
	
	private ImageView backButton;				//	返回
	
	private View moreLayout;
	private TextView clearItem;				//	清除缓存
	private boolean cancelClear;
	
	private StatisticsManager mStatisticsManager;

	public MainMenu(WebViewActivity context) {
		super(context);
		init(context);
	}
	
	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// Both constructors cast the context, so this view can only be built inside a
		// WebViewActivity; any other context throws ClassCastException.
		mParent = (WebViewActivity) context;
		mStatisticsManager = (StatisticsManager)AppEngine.getInstance().getManager((byte) 1);
		initView(context);
	}

	/**
	 * The more layout (hidden until the menu key or updateMore shows it) above a bar with the back
	 * button.
	 */
	private void initView(Context context) {
		setOrientation(VERTICAL);

		LinearLayout more = new LinearLayout(context);
		more.setOrientation(VERTICAL);
		clearItem = new TextView(context);
		clearItem.setText(R.string.clean_cache);
		clearItem.setTextSize(16);
		clearItem.setPadding(24, 24, 24, 24);
		clearItem.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		clearItem.setTextColor(0xFF222222);
		clearItem.setOnClickListener(this);
		more.addView(clearItem, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		more.setVisibility(View.GONE);
		moreLayout = more;
		addView(moreLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		FrameLayout bar = new FrameLayout(context);
		backButton = new ImageView(context);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(this);
		bar.addView(backButton, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		TextView backText = new TextView(context);
		backText.setText(R.string.webview_back);
		backText.setTextColor(0xFFFFFFFF);
		backText.setTextSize(16);
		bar.addView(backText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The bar is 44 dp tall, converted to pixels by screen density, e.g. 88 px at density 2.0.
		addView(bar, new LayoutParams(LayoutParams.FILL_PARENT, Math.round(44 * getResources().getDisplayMetrics().density)));
	}

	public void onClick(View v) {
		if (v == backButton) {
			mParent.onClick(v);
		} else if (v == clearItem) {
			updateMore(false);
			clearCache();
		}
	}
	
	/*
	 * More
	 */
	
	private void clearCache() {
		// Nothing is deleted unless the user confirms; the confirm handler shows the progress
		// dialog and starts the worker thread.
		MessageBox.showInfo(mParent, R.string.more_clear_cache, new MessageBoxHandler() {
			public void commandHandler() {
				cancelClear = false;
				final ProgressDialog pDialog = new ProgressDialog(mParent);
				pDialog.setMessage(mParent.getString(R.string.more_cache_clearing));
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						cancelClear = true;
					}
				});
				pDialog.show();
				Thread deleteThread = new Thread() {
					public void run() {
						// The completion message carries the progress dialog as obj with what set
						// to 4, so the parent's handler receives the dialog along with the
						// message.
						Message deleteMsg = Message.obtain();
						deleteMsg.what = 4;
						deleteMsg.obj = pDialog;
						cancelClear = false;
						deleteFile(new File("/sdcard/QQBrowser/flash"));
						// A cancel during deletion suppresses the completion message; cancelling
						// the progress dialog has already dismissed it.
						if (!cancelClear) {
							mParent.getHandler().sendMessage(deleteMsg);
						}
					}
				};
				deleteThread.start();
			}
		}, null);
	}
	
	/**
	 * Depth-first delete: children are removed before their directory, since a non-empty directory
	 * cannot be deleted. Once cancelClear is set no further files are removed, but each directory
	 * already entered still gets a delete attempt on the way out, which fails while it still holds
	 * files.
	 */
	private synchronized void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				if (!cancelClear) {
					file.delete();
				}
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				// listFiles returns null when the directory cannot be read; the loop is then
				// skipped and only the directory delete is attempted.
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (!cancelClear) {
							deleteFile(files[i]);
						} else {
							break;
						}
					}
				}
				file.delete();
			}
		}
	}
	
	/**
	 * 设置更多的可见状态
	 * @param visible
	 */
	public void updateMore(boolean visible) {
		Logger.i("Tiny", "[updateMore] visible=" + visible);
		if (visible) {
			moreLayout.setVisibility(View.VISIBLE);
		}
		else {
			moreLayout.setVisibility(View.GONE);
		}
	}
	
	public ImageView getBackButton() {
		return backButton;
	}
	
	public View getMoreLayout() {
		return moreLayout;
	}
}
