/*
 * Chooses how to invite friends: a picker dialog, an SMS invitation screen or a tips screen,
 * launched through the AppleJuice singleton. LaunchInviteView stores the activity in a static
 * field that the dialog helpers read, so it is set before they run. The SMS text and key are
 * static fields on AJInvitateContactPeople, set by InitSMSContent. The SMS screen opens only when
 * both are non-null. Delegates for the SMS and tips screens are kept in static fields with
 * getters.
 */
package com.welvaRen.api;

import android.app.Activity;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.invitating.AJInvitaingDialog;
import com.welvaRen.invitating.AJInvitateContactPeople;
import com.welvaRen.invitating.AJInviteContactPeopleService;

/**
 * 邀请好友服务类
 */
public class AJInviteFriendsService {
	private static IInviteContactPeopleCallBack m_smsDelegate = null;
	private static IInviteServiceCallBack m_tipDelegate = null;
	/**
	 * Holds the most recent activity passed to LaunchInviteView. Dialogs are built on it, and each
	 * new call replaces it.
	 */
	private static Activity m_activity;

	/**
	 * 设置短信邀请界面的回调
	 * @param delegate
	 */
	public static void SetSmsDelegate(IInviteContactPeopleCallBack delegate) {
		m_smsDelegate = delegate;
	}

	/**
	 * 获取短信邀请界面的回调
	 * @return
	 */
	public static IInviteContactPeopleCallBack GetSmsDelegate() {
		return m_smsDelegate;
	}

	
	/**
	 * 设置Tip邀请界面的回调
	 * @param delegate
	 */
	public static void SetTipDelegate(IInviteServiceCallBack delegate) {
		m_tipDelegate = delegate;
	}

	/**
	 * 获取Tip邀请界面的回调
	 * @return
	 */
	public static IInviteServiceCallBack GetTipDelegate() {
		return m_tipDelegate;
	}

	/**
	 * 邀请好友
	 * @param activity
	 *            当前界面
	 * @param inviteId
	 *            0 弹出选择界面 1 短信邀请 2 tips邀请
	 */
	public static void LaunchInviteView(Activity activity, int inviteId) {
		m_activity = activity;
		// 0 shows the picker with its last flag true. 1 opens SMS or a toast, and 2 opens tips. 3
		// and any other value show the picker with the flag false.
		switch (inviteId) {
		case 0:
			showInvitingSingleDialog();
			break;
		case 1:
			// If InitSMSContent was never called, or was given a null, a short toast is shown
			// instead of the screen.
			if (AJInvitateContactPeople.SMSCONTENT != null
					&& AJInvitateContactPeople.KEY != null) {
				LaunchInviteSmsView();
			} else {
				Toast.makeText(AppleJuice.GetInstance().m_context,
						"对不起，暂不能使用短信邀请功能", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 2:
			LaunchInviteTip();
			break;
		case 3:
			showInvitingDialog();
			break;
		default:
			showInvitingDialog();
			break;
		}
	}
	
	/**
	 * Passes the uin straight to AJInviteContactPeopleService and returns its sent-SMS count
	 * unchanged.
	 */
	public static int getSendMsgCount(String uin){
		return AJInviteContactPeopleService.getSentSmsCount(uin);
	}

	/**
	 * 初始化短信内容
	 * @param SMS_CONTRNT
	 * @param KEY
	 */
	public static void InitSMSContent(String SMS_CONTRNT, String KEY) {
		AJInvitateContactPeople.SMSCONTENT = SMS_CONTRNT;
		AJInvitateContactPeople.KEY = KEY;
	}

	
	/**
	 * The two dialog helpers differ only in the final boolean passed to AJInvitaingDialog.
	 */
	private static void showInvitingSingleDialog() {
		AJInvitaingDialog inviteDialog = new AJInvitaingDialog(m_activity,
				new String[] { "通讯录短信邀请", "QQ Tips邀请" }, "请选择一种邀请方式",
				AppleJuice.GetInstance().m_gameID, true);
		inviteDialog.show();
	}
	
	private static void showInvitingDialog() {
		AJInvitaingDialog inviteDialog = new AJInvitaingDialog(m_activity,
				new String[] { "通讯录短信邀请", "QQ Tips邀请" }, "请选择一种邀请方式",
				AppleJuice.GetInstance().m_gameID, false);
		inviteDialog.show();
	}

	private static void LaunchInviteSmsView() {
		AppleJuice
				.GetInstance()
				.LaunchMainViewWithOption(
						AppleJuice.AJLaunchRootViewOption.AJInviteContactView);
	}

	private static void LaunchInviteTip() {
		AppleJuice
				.GetInstance()
				.LaunchMainViewWithOption(
						AppleJuice.AJLaunchRootViewOption.AJInviteSingleView);
	}

}
