/*
 * Sends free-text feedback through the network manager and reports the result. The submit button
 * rejects empty text, records a statistics event, shows a progress dialog and passes the text with
 * mFeedBackHandler to postFeedBack. The handler's callbacks close that dialog. Depending on the
 * outcome they finish the activity, show a toast or open the login screen, with toasts and
 * finishing posted through mHandler.
 */
package com.garbelix.ledou.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.account.LoginActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.LauncherUtil;

public class FeedBackActivity extends BaseActivity {

	/**
	 * Callback given to postFeedBack. It reads waitingDialog and mHandler only when invoked, so
	 * being declared before mHandler does no harm: both are set during construction.
	 */
	private ResponseHandler.FeedBackHandler mFeedBackHandler = new ResponseHandler.FeedBackHandler() {

		@Override
		public void onSuccess() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(FeedBackActivity.this,
							getResources().getString(R.string.feedback_success),
							Toast.LENGTH_SHORT).show();
					waitingDialog.cancel();
					finish();
				}

			});
		}

		@Override
		public void onFailed(byte errorCode) {
			// Unlike onSuccess, the dialog is cancelled directly in the callback rather than
			// through mHandler.
			waitingDialog.cancel();
			// Error code 5 shows the over-limit message, 3 opens LoginActivity, and every other
			// code shows the generic failure message.
			if(errorCode==5){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(FeedBackActivity.this,
								getResources().getString(R.string.feedback_overlimit),
								Toast.LENGTH_SHORT).show();
					}
				});			
			}else if(errorCode==3){
				LauncherUtil.startActivity(FeedBackActivity.this, LoginActivity.class);
			}else{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FeedBackActivity.this,
								getResources().getString(R.string.feedback_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	};

	private static final String TAG = "FeedBackActivity";

	/**
	 * Used only to post runnables. handleMessage has no cases, so a sent message gets nothing
	 * beyond the base class handling.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}

	};

	private View mBackButton;

	private View feedback_submit_btn;

	private EditText feedback_edit;

	/**
	 * Set by the submit click before the request starts, so the callbacks have a dialog to cancel.
	 */
	ProgressDialog waitingDialog;
	
	NetworkManager networkManager;

	@Override
	public void create(Bundle arg0) {
		setContentView(R.layout.feedback_layout);
		// Fetched before initView because the submit listener calls postFeedBack on it.
		networkManager = (NetworkManager) AppEngine.getInstance().getManager(
				(byte) 11);
		initView();
	}

	private void initView() {
		mBackButton = findViewById(R.id.feedback_back);
		feedback_submit_btn = findViewById(R.id.feedback_submit_btn);
		feedback_edit = (EditText) findViewById(R.id.feedback_edit);

		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		feedback_submit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only zero-length text is rejected; text of only spaces is still sent.
				if (feedback_edit.getText().toString().length() == 0) {
					Toast.makeText(FeedBackActivity.this,
							getResources().getString(R.string.feedback_no_null),
							Toast.LENGTH_SHORT).show();
				} else {
					StatisticsManager statisticsManager = ((StatisticsManager) AppEngine
							.getInstance().getManager((byte) 1));
					statisticsManager.update("k31");
					// The dialog is stored before postFeedBack is called, so even a quick callback
					// finds it set.
					waitingDialog = showWaiting();
					networkManager.postFeedBack(feedback_edit.getText()
							.toString(), mFeedBackHandler);
				}

			}
		});
	}

	private ProgressDialog showWaiting() {
		ProgressDialog progressDialog = new ProgressDialog(FeedBackActivity.this);
		progressDialog.setMessage(getString(R.string.feedback_waiting));
		progressDialog.show();
		return progressDialog;
	}

	@Override
	public byte activityId() {
		return 11;
	}

}
