/*
 * Starts user authorization, either through the built-in login screen or with credentials the
 * caller supplies, and forwards signature-exchange, verify-code and cancel calls to AJWLogin. Each
 * login entry point acts only while the AppleJuice auth state is none, and it records tips, key
 * flags and app ids through LoginInit before starting the login. m_isInternal marks which path is
 * running: the screen path sets it true and both credential paths set it false. The verify-code,
 * refresh and cancel calls act only when it is false. Key-type constants are distinct bits meant
 * to be combined with bitwise OR.
 */
package com.welvaRen.api;

import android.content.Intent;

import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.network.AJAuthPackInterface;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;

/**
 * 用户授权服务
 */
public class AJAuthService {
	/**
	 * `ST`sig
	 */
	public static final int ST_SIG = 1;
	/**
	 * LS`key
	 */
	public static final int LS_KEY = 2;
	/**
	 * ST＿Web`sig
	 */
	public static final int ST_WEB_SIG = 4;
	/**
	 * S`key
	 */
	public static final int S_KEY = 8;
	/**
	 * V`key
	 */
	public static final int V_KEY = 16;

	/**
	 * Static delegate shared by the whole process. It is stored and returned here, and GetDelegate
	 * exposes it to other code.
	 */
	private static IAuthServiceCallBack s_delegate = null;

	/**
	 * 取得授权服务的 代理
	 * 
	 * @return
	 */
	public static IAuthServiceCallBack GetDelegate() {
		return s_delegate;
	}

	/**
	 * 启动授权界面。如果设置了自动登录，且文件中存有帐号信息，那么将自动登录。
	 * 
	 * @param subAppId
	 *            子应用的ID(如果不是在组合应用中使用为0)
	 * @param keyType
	 *            拉取的返回值,如果为0,则对取什么值都不关心,具体值可用各种常量位或后得值
	 * @see #ST_SIG
	 * @see #LS_KEY
	 * @see #S_KEY
	 * @see #V_KEY
	 * @see #ST_WEB_SIG
	 * 
	 */
	public static void LaunchAuthView(long subAppId, int keyType) {
		// Reuses the stored s_canCancel. The four-argument overload writes it, so an earlier
		// call's choice carries into later calls.
		LaunchAuthView(AJGlobalInfo.s_canCancel, subAppId, keyType);
	}

	/**
	 * 设置授权服务的 代理
	 * 
	 * @param delegate
	 */
	public static void SetDelegate(IAuthServiceCallBack delegate) {
		s_delegate = delegate;
	}

	/**
	 * 启动授权界面
	 * 
	 * @param canBeCancel
	 *            是否可以手动取消授权界面 true为可以取消 false为不可以取消
	 * @param subAppId
	 *            子应用的ID(如果不是在组合应用中使用为0)
	 * @param keyType
	 *            拉取的返回值,如果为0,则对取什么值都不关心,具体值可用各种常量位或后得值
	 * @see #ST_SIG
	 * @see #LS_KEY
	 * @see #S_KEY
	 * @see #V_KEY
	 * @see #ST_WEB_SIG
	 */
	public static void LaunchAuthView(boolean canBeCancel, long subAppId, int keyType) {
		// showTips defaults to true on this path.
		LaunchAuthView(canBeCancel, subAppId, true, keyType);
	}

	/**
	 * 启功授权界面
	 * 
	 * @param canBeCancel
	 *            是否可以手动取消授权界面 true为可以取消 false为不可以取消
	 * @param subAppId
	 *            子应用的ID(如果不是在组合应用中使用为0)
	 * @param showTips
	 *            控制登录界面是否显示连自动分配服务器的提示(true:显示false不显示)
	 * @param keyType
	 *            拉取的返回值,如果为0,则对取什么值都不关心,具体值可用各种常量位或后得值
	 *            <br>
	 *            <br>
	 *            <pre>
	 *            <strong>调用示例：</strong>
	 *            AJAuthService.LaunchAuthView(false, 0, false, AJAuthService.ST_SIG);
	 *            </pre>
	 * @see #ST_SIG
	 * @see #LS_KEY
	 * @see #S_KEY
	 * @see #V_KEY
	 * @see #ST_WEB_SIG
	 */
	
	public static void LaunchAuthView(boolean canBeCancel, long subAppId, boolean showTips, int keyType) {
		// A call made while authorization is in progress or an auth view is already shown does
		// nothing, with no callback.
		if (AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone
				&& AppleJuice.GetInstance().HasAuthView() == false) {
			AppleJuice.GetInstance().m_isInternal = true;
			AJGlobalInfo.s_canCancel = canBeCancel;
			LoginInit(subAppId, showTips, keyType);
			
			// The flag is set before the login starts, so repeated calls are blocked until other
			// code clears it.
			AppleJuice.GetInstance().HasAuthView(true);
			
			// The saved account is loaded only when none is already in memory, so one set by
			// AuthWithAccount is kept.
			if (AppleJuice.GetInstance().m_account == null) {
				AJSQLLite.LoadAccountInfo();
			}

			// Auto login needs both the m_autoAuth switch and CanAutoAuth. It then authenticates
			// with the stored TGTGT and shows a loading view instead of the login screen.
			if (AppleJuice.GetInstance().m_autoAuth && AppleJuice.GetInstance().CanAutoAuth()) {
				AJWLogin.GetInstance().AuthWithSavedInfo(AppleJuice.GetInstance().m_TGTGT);
				AppleJuice.GetInstance().ShowLoadingWaitView();
			} else {
				Intent it = new Intent();
				it.setClass(AppleJuice.GetInstance().GetContext(), AJLogin.class);
				AppleJuice.GetInstance().GetContext().startActivity(it);
			}
		}
	}

	/**
	 * 交换sig
	 * 
	 * @param flag
	 *            需要交换的对象
	 * @see #ST_SIG
	 * @see #LS_KEY
	 * @see #S_KEY
	 * @see #V_KEY
	 * @see #ST_WEB_SIG
	 */
	public static void ExchangeSig(int flag) {
		AJWLogin.GetInstance().ExchangeSig(flag);
	}

	/**
	 * Email and password path for callers with their own UI. No auth view is marked, so a later
	 * LaunchAuthView is not blocked by this flag.
	 */
	public static void AuthWithAccount(long appid, boolean showTips, int keyType, String email, String passwd) {
		if (AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone) {
			AppleJuice.GetInstance().m_isInternal = false;
			AppleJuice.GetInstance().HasAuthView(false);
			LoginInit(appid, showTips, keyType);
			AJWLogin.GetInstance().AuthWithEmailAccount(email, passwd);
		}
	}

	public static void AuthWithAccount(long appid, boolean showTips, int keyType, String email, byte[] TGTGT) {
		if (AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone) {
			AppleJuice.GetInstance().m_isInternal = false;
			AppleJuice.GetInstance().m_account = email;
			// The account and ticket are stored on the singleton before login, so later code reads
			// the same values being authenticated.
			AppleJuice.GetInstance().m_TGTGT = TGTGT;
			AppleJuice.GetInstance().HasAuthView(false);
			LoginInit(appid, showTips, keyType);
			AJWLogin.GetInstance().AuthWithSavedInfo(TGTGT);
		}
	}

	public static void AuthWithVerifyCode(byte[] vcCode) {
		if (!AppleJuice.GetInstance().m_isInternal) {
			AJWLogin.GetInstance().AuthWithVerifyCode(vcCode);
		}
	}

	public static void AuthCancel() {
		// Cancel needs both the external path and the authorizing state; in any other state it
		// does nothing.
		if (!AppleJuice.GetInstance().m_isInternal
				&& AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateAuthoring) {
			AJWLogin.GetInstance().HandleLoginCancelled();
		}
	}

	public static void RefreshVerifyCode() {
		if (!AppleJuice.GetInstance().m_isInternal) {
			AJWLogin.GetInstance().RefreshImage();
		}
	}

	/**
	 * m_appId is always PLATFORM_APPID. With appid 0 only PLATFORM_APPID is registered and
	 * m_subAppId is null. With appid 1001 the ids are {PLATFORM_APPID, 1001} and m_subAppId is
	 * {1001}.
	 */
	private static void LoginInit(long appid, boolean showTips, int keyType) {
		AppleJuice.GetInstance().m_showTips = showTips;
		AppleJuice.GetInstance().m_keyType = keyType;
		AppleJuice.GetInstance().m_appId = AppleJuice.PLATFORM_APPID;
		if (appid == 0) {
			AppleJuice.GetInstance().m_subAppId = null;
			long[] subAppIds = {AppleJuice.PLATFORM_APPID};
			AJAuthPackInterface.SetApplicationIDs(subAppIds);
		} else {
			AppleJuice.GetInstance().m_subAppId = new long[1];
			AppleJuice.GetInstance().m_subAppId[0] = appid;
			long[] subAppIds = {AppleJuice.PLATFORM_APPID, appid};
			AJAuthPackInterface.SetApplicationIDs(subAppIds);
		}
	}
}
