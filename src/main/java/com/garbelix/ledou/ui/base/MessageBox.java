/*
 * Static factories for the app's dialogs. Most build on DefineDialog, a Dialog with a fixed layout
 * of title, left and right buttons and a slot for one extra view. Each of those factories inflates
 * its content view and passes it, with button labels and MessageBoxHandler callbacks, to an
 * alertDialog overload; a null label hides that button, and a click dismisses the dialog before
 * calling the handler's no-argument commandHandler. Some factories then replace the left button's
 * listener to pass a value instead: the typed text for login verify, the checkbox state for exit.
 * showInput uses a plain AlertDialog instead.
 */
package com.garbelix.ledou.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.ledou.R;

public abstract class MessageBox {
	
	/**
	 * login verify
	 * @param context
	 * @param leftHandler
	 * @return
	 */
	public synchronized static DefineDialog showLoginVerify(Context context, final MessageBoxHandler leftHandler) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View loginVerifyView = layoutInflater.inflate(R.layout.dialog_login_verify, null);
		// Title, send and cancel labels come from resources; the cancel button gets no handler, so
		// it only dismisses.
		final DefineDialog dialog = MessageBox.alertDialog(context, context
		    .getString(R.string.login_verify_title), context
		    .getString(R.string.login_verify_send), leftHandler, context
		    .getString(R.string.dialog_cancel), null, loginVerifyView);
		final EditText inputView = (EditText) dialog.getExtraView().findViewById(R.id.dialog_login_verify_text);
		// Replaces the listener set by setLeftButton, so the send button does not dismiss the
		// dialog and calls the string variant of commandHandler with a cursor index of 0, never
		// the no-argument one; the caller closes it through the returned dialog.
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				leftHandler.commandHandler(inputView.getText().toString(), 0);
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * confirm
	 * @param context
	 */
	public synchronized static void showInfo(Context context, String content) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View mView = layoutInflater.inflate(R.layout.dialog_extra_text, null);
		TextView mTextView = (TextView) mView.findViewById(R.id.extra_text);
		mTextView.setText(content);
		// Uses the untitled six-argument overload: the confirm label becomes the only button, with
		// no handler, so a tap just dismisses.
		MessageBox.alertDialog(context, context.getString(R.string.dialog_confirm), null,
				null, null, mView).show();
	}
	
	public synchronized static void showInfo(Context context, int id) {
		showInfo(context, context.getString(id));
	}
	
	/**
	 * input dialog
	 * @param context
	 * @param handler
	 * @param cursorIndex
	 * @param content
	 */
	public synchronized static void showInput(final Context context,
			final MessageBoxHandler handler, int cursorIndex, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
        final EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setText(content);
        // A negative cursor index is clamped to 0, the start of the text.
        editText.setSelection(cursorIndex < 0 ? 0 : cursorIndex);
        builder.setView(editText);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString();
				// Reports the cursor position at confirm time, which may differ from the index
				// passed in.
				int cursorIndex = editText.getSelectionStart();
				handler.commandHandler(value, cursorIndex);
				dialog.dismiss();
				// 回收
				System.gc();
			}
        });
		// Cancelling the dialog calls the no-argument commandHandler, so the handler can tell a
		// cancel from a confirm.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				handler.commandHandler();
				dialog.dismiss();
			}
		});
        editText.requestFocus();
        builder.show();         
	}

	/*
	 * Exit Dialog
	 */
	public synchronized static DefineDialog showExit(Context context, boolean showCB,
			final MessageBoxHandler leftHandler, final MessageBoxHandler rightHandler) {
		/*
		 * 内容
		 */
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.dialog_extra_exit, null);
		/*
		 * 显示
		 */
		final View checkBoxLayout = view.findViewById(R.id.extra_cb_layout);
		// The checkbox row is shown only when showCB is true; otherwise the value passed on
		// confirm is the checkbox's state from the layout.
		int visible = showCB ? View.VISIBLE : View.GONE;
		checkBoxLayout.setVisibility(visible);
		/*
		 * checkbox
		 */
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.extra_cb);
		/*
		 * 生成对话框
		 */
		final DefineDialog dialog = MessageBox.alertDialog(context,
				context.getString(R.string.dialog_confirm), leftHandler,
				context.getString(R.string.dialog_cancel), rightHandler, view);
		
		// Replaces the default left listener: it dismisses, then calls the boolean variant with
		// the checkbox state, so leftHandler's no-argument commandHandler is never called and
		// leftHandler must not be null. The right button keeps the default dismiss-then-callback
		// behaviour.
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				leftHandler.commandHandler(checkBox.isChecked());
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * showInfo
	 * 
	 * @param context
	 * @param content
	 * @param leftHandler
	 *            left > yes, ok
	 * @param rightHandler
	 *            right > no ,cancel
	 */
	public synchronized static void showInfo(Context context, String content,
			MessageBoxHandler leftHandler, MessageBoxHandler rightHandler) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView mTextView = (TextView) mView.findViewById(R.id.extra_text);
		mTextView.setText(content);
		// Two-button form: confirm on the left, cancel on the right, each dismissing before
		// calling its handler; either handler may be null.
		alertDialog(context, context.getString(R.string.dialog_confirm),
				leftHandler, context.getString(R.string.dialog_cancel),
				rightHandler, mView).show();
	}
	
	public synchronized static DefineDialog showInfo(Context context, String title, String left,
			String right,
			String content,
			MessageBoxHandler leftHandler, MessageBoxHandler rightHandler) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView mTextView = (TextView) mView.findViewById(R.id.extra_text);
		mTextView.setText(content);
		// Uses the titled overload: a null or empty title keeps the layout's own title text, and a
		// null left or right label hides that button.
		DefineDialog dialog = MessageBox.alertDialog(context, title, left,
				leftHandler, right, rightHandler, mView);
		dialog.show();
		return dialog;
	}
	
	/**
	 * showInfo
	 * 
	 * @param context
	 * @param contentId
	 * @param leftHandler
	 *            left > yes, ok
	 * @param rightHandler
	 *            right > no ,cancel
	 */
	public synchronized static void showInfo(Context context, int contentId,
			MessageBoxHandler leftHandler, MessageBoxHandler rightHandler) {
		showInfo(context, context.getString(contentId), leftHandler,
				rightHandler);
	}
	
	/**
	 * showInstall
	 * 
	 * @param context
	 * @param content
	 * @param leftHandler
	 *            left > yes, ok
	 * @param rightHandler
	 *            right > no ,cancel
	 */
	public synchronized static void showInstall(Context context, String content,
			MessageBoxHandler leftHandler, MessageBoxHandler rightHandler) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView mTextView = (TextView) mView.findViewById(R.id.extra_text);
		mTextView.setText(content);
		DefineDialog alertDialog = alertDialog(context, context.getString(R.string.dialog_confirm),
				leftHandler, context.getString(R.string.dialog_cancel),
				rightHandler, mView);
		// Not cancelable, so the back key cannot close it; the user must pick one of the buttons.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	/**
	 * progress dialog
	 */
	public synchronized static DefineDialog showProgressDialog(Context context, 
			MessageBoxHandler handler) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View progressLayout = mLayoutInflater.inflate(
				R.layout.dialog_extra_progress, null);
		ProgressBar progressBar = (ProgressBar) progressLayout
				.findViewById(R.id.extra_progress_bar);
		TextView textView2 = (TextView) progressLayout
				.findViewById(R.id.extra_progress_text);
		// Starts at 0 percent; the caller updates the bar and the text through getExtraView on the
		// returned dialog.
		progressBar.setProgress(0);
		textView2.setText("0%");
		// 生成对话框
		DefineDialog dialog = MessageBox.alertDialog(context, context
				.getString(R.string.dialog_cancel), handler, null, null,
				progressLayout);
		// The cancel label goes on the left button with the handler, and the right button is
		// hidden because its label is null.
		dialog.show();
		return dialog;
	}
	
	/**
	 * Untitled builder used by the simpler factories; the layout's default title text stays in
	 * place.
	 */
	private synchronized static DefineDialog alertDialog(Context context, String leftButton,
			MessageBoxHandler leftHandler, String rightButton,
			MessageBoxHandler rightHandler, View extra) {
		DefineDialog dialog = new DefineDialog(context);
		dialog.setLeftButton(leftButton, leftHandler);
		dialog.setRightButton(rightButton, rightHandler);
		dialog.addExtraView(extra);
		return dialog;
	}
	
	public synchronized static DefineDialog alertDialog(Context context, String title, String leftButton,
			MessageBoxHandler leftHandler, String rightButton,
			MessageBoxHandler rightHandler, View extra) {
		DefineDialog dialog = new DefineDialog(context);
		if (title != null && !"".equals(title)) {
			TextView textView = (TextView) dialog.findViewById(R.id.title);
			textView.setText(title);
		}
		dialog.setLeftButton(leftButton, leftHandler);
		dialog.setRightButton(rightButton, rightHandler);
		dialog.addExtraView(extra);
		return dialog;
	}
	
	/**
	 * Same as the overload above but lets the caller choose the transparent layout, which removes
	 * the dimming behind the dialog.
	 */
	public synchronized static DefineDialog alertDialog(Context context, String title, String leftButton,
			MessageBoxHandler leftHandler, String rightButton,
			MessageBoxHandler rightHandler, View extra,	boolean bIsTrasparent) {
		DefineDialog dialog = new DefineDialog(context, bIsTrasparent);
		if (title != null && !"".equals(title)) {
			TextView textView = (TextView) dialog.findViewById(R.id.title);
			textView.setText(title);
		}
		dialog.setLeftButton(leftButton, leftHandler);
		dialog.setRightButton(rightButton, rightHandler);
		dialog.addExtraView(extra);
		return dialog;
	}

	/**
	 * DefineDialog
	 *
	 */
	public static class DefineDialog extends Dialog {
		
		/**
		 * The buttons and extra slot are looked up in the content layout by each constructor, so
		 * both layouts must define these ids.
		 */
		private Button leftButton;
		private Button rightButton;
		private LinearLayout extraLayout;
		/**
		 * Last view passed to addExtraView, returned by getExtraView so callers can find widgets
		 * inside it.
		 */
		private View extraView;
		
		protected DefineDialog(Context context) {
			super(context, R.style.MttAlertDlgStyle);
			// The no-title feature must be requested before setContentView, which Android rejects
			// afterwards.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog);
			leftButton = (Button) findViewById(R.id.dialog_left);
			rightButton = (Button) findViewById(R.id.dialog_right);
			extraLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
		}
		
		/**
		 * add view
		 * @param view
		 */
		public void addExtraView(View view) {
			// Clearing first means the slot holds only the latest view.
			extraLayout.removeAllViews();
			extraLayout.addView(view);
			extraView = view;
		}
		
		public DefineDialog(Context context, boolean bIsTrasparent) {
			super(context, R.style.MttAlertDlgStyle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (bIsTrasparent) {
				//透明
				setContentView(R.layout.dialog_transparent);
				Window window = getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				// A dim amount of 0 leaves the window behind the dialog undarkened.
				wl.dimAmount = 0;	//背景的暗度
			}
			else {
				setContentView(R.layout.dialog);
			}
			leftButton = (Button) findViewById(R.id.dialog_left);
			rightButton = (Button) findViewById(R.id.dialog_right);
			extraLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
		}
		
		/**
		 * left button
		 * @param text
		 * @param handler
		 */
		public void setLeftButton(String text, final MessageBoxHandler handler) {
			// A null label hides the button; an empty string still shows it, with no text.
			if (text == null) {
				leftButton.setVisibility(View.GONE);
			} else {
				leftButton.setText(text);
				leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dismisses before the handler runs, and a null handler makes the button a
						// plain close.
						DefineDialog.this.dismiss();
						if (handler != null) {
							handler.commandHandler();
						}
					}
				});
			}
		}
		
		/**
		 * right button
		 * @param text
		 * @param handler
		 */
		public void setRightButton(String text, final MessageBoxHandler handler) {
			// Mirror of setLeftButton for the right button.
			if (text == null) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setText(text);
				rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DefineDialog.this.dismiss();
						if (handler != null) {
							handler.commandHandler();
						}
					}
				});
			}
		}
		
		public Button getLeftButton() {
			return leftButton;
		}
		
		public Button getRightButton() {
			return rightButton;
		}
		
		public View getExtraView() {
			return extraView;
		}
	}

}
