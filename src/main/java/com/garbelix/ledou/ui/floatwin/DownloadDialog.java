/*
 * Drives one reusable dialog through its states by rewriting the same text view, progress block
 * and two buttons, rather than building a new dialog for each state. show(type) sets up a prompt,
 * startDownload and setDownloadProgress switch to and update the progress view, and downloadFailed
 * swaps in a retry. Every button only forwards to mHandler. showDialog opens the dialog only when
 * it is not already showing, so these calls can follow one another in any order while it stays up.
 */
package com.garbelix.ledou.ui.floatwin;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.ui.base.MessageBox;
import com.garbelix.ledou.ui.base.MessageBoxHandler;

/**
 * The browser package dialog: the download prompt (0 download, 1 download with a browser already
 * installed, 2 update), then the progress, then the failure with "continue". Each button calls
 * back the DownloadHandler; backing out of the dialog is onCancelDownload(true).
 */
public class DownloadDialog {
	private Context mContext;
	private ResponseHandler.DownloadHandler mHandler;
	/**
	 * Built once in the constructor with the inflated extra view; every later state change edits
	 * this same instance.
	 */
	private MessageBox.DefineDialog mDialog;
	private TextView mResourceText;
	private View mProgressLayout;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private TextView mSizeText;

	public DownloadDialog(Context context, ResponseHandler.DownloadHandler handler) {
		mContext = context;
		mHandler = handler;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_extra_download, null);
		mResourceText = (TextView) view.findViewById(R.id.download_resource_text);
		mProgressLayout = view.findViewById(R.id.download_progress_layout);
		mProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
		mProgressText = (TextView) view.findViewById(R.id.download_progress_text);
		mSizeText = (TextView) view.findViewById(R.id.download_size_text);
		mDialog = new MessageBox.DefineDialog(context, false);
		mDialog.addExtraView(view);
		// Back or a cancel from outside passes true, while the cancel buttons from cancel() pass
		// false, so the handler can tell the two apart.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHandler.onCancelDownload(true);
			}
		});
	}

	public void show(byte type) {
		// Hidden first, because an earlier startDownload may have left the progress block showing.
		mProgressLayout.setVisibility(View.GONE);
		// One handler shared as the left button of all three prompts.
		MessageBoxHandler start = new MessageBoxHandler() {
			@Override
			public void commandHandler() {
				mHandler.onStartDownload();
			}
		};
		switch (type) {
		// Type 1: the right button switches to the browser that is already installed instead of
		// cancelling.
		case 1:
			mResourceText.setText(R.string.download_qqbrowser_prompt_has_mtt);
			setButtons(R.string.download, start, R.string.dialog_cancel, new MessageBoxHandler() {
				@Override
				public void commandHandler() {
					mHandler.onOpenOtherBrowser();
				}
			});
			break;
		// Type 2: the later button declines the update through onCancelUpdate rather than
		// cancelling a download.
		case 2:
			mResourceText.setText(R.string.update_qqbrowser_prompt);
			setButtons(R.string.context_menu_update, start, R.string.context_menu_later,
					new MessageBoxHandler() {
						@Override
						public void commandHandler() {
							mHandler.onCancelUpdate();
						}
					});
			break;
		// Type 0 and any value not listed above land here.
		default:
			mResourceText.setText(R.string.download_qqbrowser_prompt);
			setButtons(R.string.download, start, R.string.dialog_cancel, cancel());
			break;
		}
		showDialog();
	}

	public void startDownload(int progress, long size) {
		mResourceText.setText(R.string.downloading_qqbrowser);
		mProgressLayout.setVisibility(View.VISIBLE);
		mSizeText.setText(Formatter.formatFileSize(mContext, size));
		setDownloadProgress(progress);
		// Label 0 hides the right button, so cancel is the only choice while downloading.
		setButtons(R.string.dialog_cancel, cancel(), 0, null);
		showDialog();
	}

	/**
	 * Never opens the dialog itself, so it can be called on every progress step; 42 shows as 42%.
	 */
	public void setDownloadProgress(int progress) {
		mProgressBar.setProgress(progress);
		mProgressText.setText(progress + "%");
	}

	public void downloadFailed() {
		// The progress block is left as it was, so a failure during a download keeps the bar at
		// its last value above the retry buttons.
		mResourceText.setText(R.string.download_qqbrowser_failed);
		setButtons(R.string.continue_download, new MessageBoxHandler() {
			@Override
			public void commandHandler() {
				mHandler.onContinueDownload();
			}
		}, R.string.dialog_cancel, cancel());
		showDialog();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	private MessageBoxHandler cancel() {
		return new MessageBoxHandler() {
			@Override
			public void commandHandler() {
				mHandler.onCancelDownload(false);
			}
		};
	}

	// label 0 hides the button
	private void setButtons(int left, MessageBoxHandler leftHandler, int right,
			MessageBoxHandler rightHandler) {
		// Made visible on every call, since this method is the only place that controls the left
		// button.
		mDialog.getLeftButton().setVisibility(View.VISIBLE);
		mDialog.setLeftButton(mContext.getString(left), leftHandler);
		if (right == 0) {
			mDialog.getRightButton().setVisibility(View.GONE);
		} else {
			mDialog.getRightButton().setVisibility(View.VISIBLE);
			mDialog.setRightButton(mContext.getString(right), rightHandler);
		}
	}

	private void showDialog() {
		// Guards against calling show on a dialog that is already open when the state changes
		// while it is visible.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
}
