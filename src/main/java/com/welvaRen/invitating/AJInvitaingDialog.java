/*
 * Builds a two-choice dialog from a reflected layout, one selectable row per string in m_content.
 * Each row's view id is its index, so onClick tells the rows apart from the OK and cancel buttons
 * by id. Clicking a row records selectedPosition and flips the checked state of the two rows. OK
 * dismisses the dialog and opens either the invite view (row 0) or, for row 1, the single-invite
 * or general invite root view, depending on showSingleInviteView. Callers use showDialog so that
 * the window gravity is set before the dialog is shown.
 */
package com.welvaRen.invitating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJInviteFriendsService;
import com.welvaRen.customItem.AJSelectItem;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.ArrayList;

public class AJInvitaingDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private String[] m_content;
	private TextView m_title_textView;
	private Button okBt;
	private Button cancelBt;
	private LinearLayout m_contentLayout;
	private String title;
	private Window window;
	private Activity m_activity;
	/**
	 * -1 means no row has been chosen; in that case action only dismisses the dialog.
	 */
	private int selectedPosition = -1;
	private long gameId;
	private boolean showSingleInviteView;
	private ArrayList<AJSelectItem> list;


	public AJInvitaingDialog(Activity _context, String[] _m_content, String _title, long _gameId,boolean _showSingleInviteView) {
		super(_context, AJTools.reflectResouce(AJGlobalInfo.game_R_className, "style", "aj_dialog"));
		this.context = _context;
		this.m_activity = _context;
		this.m_content = _m_content;
		this.title = _title;
		this.gameId = _gameId;
		showSingleInviteView = _showSingleInviteView;
		// The content view must be set before findViewById so that the reflected ids resolve
		// against this layout.
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_custom_dialog"));
		findViewById();
		setContent();
	}

	private void findViewById() {
		m_title_textView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_customDialog_title"));
		if (title != null) m_title_textView.setText(title);
		m_contentLayout = (LinearLayout) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_customDialog_content_layout"));
		okBt = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_customDialog_okBt"));
		okBt.setOnClickListener(this);
		cancelBt = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_customDialog_okCancel"));
		cancelBt.setOnClickListener(this);
	}

	private void setContent() {
		list = new ArrayList<AJSelectItem>();
		for (int i = 0; i < m_content.length; i++) {
			AJSelectItem sjSelectItem = new AJSelectItem(context, m_content[i],
															AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_checkbox_checked"));
			// Using the array index as the view id lets onClick match rows as ids 0 and 1, ahead
			// of the resource ids checked first.
			sjSelectItem.setId(i);
			m_contentLayout.addView(sjSelectItem);
			sjSelectItem.setOnClickListener(this);
			list.add(sjSelectItem);
		}
	}

	public void showDialog() {
		setProperty();
		show();
	}

	private void setProperty() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.setTitle(null);
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_customDialog_okBt"))
		{
			action();
		}
		else 	if (v.getId() == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_customDialog_okCancel"))
		{
			dismiss();
		}
		else if(v.getId() == 0) {
			selectedPosition = 0;
			list.get(0).setSelectedStatus(true);
			list.get(1).setSelectedStatus(false);
		} else if (v.getId() == 1) {
			selectedPosition = 1;
			list.get(0).setSelectedStatus(false);
			list.get(1).setSelectedStatus(true);
		}
	}

	private void action() {
		// The dialog is dismissed before the next view launches, and it is dismissed even when no
		// row is selected.
		dismiss();

		if (selectedPosition == 0) { // 邀请
			AJInviteFriendsService.LaunchInviteView(m_activity, 1);
		} else if (selectedPosition == 1) { //赠送
			if(showSingleInviteView) {
				AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJInviteSingleView);
			} else {
				AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJInviteView);
			}
		}
	}
}
