/*
 * Keeps the SDK's shared state in one instance made on first use, and turns calls from the host
 * game into screen launches. Initialized must run first: it stores the context that every later
 * startActivity uses, loads the native library and starts the config request and the log service.
 * The sign-in flow reads and writes the auth, login and blog states through the getters and
 * setters, and CanAutoAuth decides between the automatic wait screen and the login screen.
 * LaunchMainViewWithOption maps each option to an activity and its extras. ActivityWillAppear,
 * ActivityWillDisappear and CheckApplicationActive keep m_isMainViewDisplaying in step with what
 * the host is told, and Logout and Finish undo the session state.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.blog.AJBlogEditShare;
import com.welvaRen.blog.AJBlogImagePreview;
import com.welvaRen.blog.AJBlogNoEditShare;
import com.welvaRen.blog.AJBlogStateCheckActivity;
import com.welvaRen.common.AJMyGameList;
import com.welvaRen.common.AJOperationalLog;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.customItem.AJBannerView;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.feedback.AJFeedBack;
import com.welvaRen.invitating.AJInvitateContactPeople;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.service.AJLogReportService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJCenterActivity;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.AJHonorActivity;
import com.welvaRen.ui.AJRankActivity;

import java.util.List;

/**
 * The SDK's entry: one instance holding the state the SDK shares (context, user, game, tickets,
 * templates, launch option, banners) and opening its screens.
 */
public class AppleJuice {

	/** The platform's own application id, sent first in the sign-in application list. */
	public static final long PLATFORM_APPID = AJGlobalInfo.AJGAMEID;

	/** Name of the SDK's native library (protocol Pack/UnPack, sign-in and session code). */
	public static final String NATIVE_LIBRARY = "applejuice";

	/**
	 * The order of the four blog options matters, because LaunchMainViewWithOption derives the
	 * blog type from their ordinal distance to AJBlogEditShare. AJBlogEditShare through
	 * AJBlogFollow give 0 to 3.
	 */
	public static enum AJLaunchRootViewOption {
		AJMainView, AJMainViewAndInvite, AJMainViewAndHonor, AJMainViewAndRank, AJHonorView, AJRankView,
		AJActivityCenter, AJBlogEditShare, AJBlogNoEditShare, AJBlogListen, AJBlogFollow, AJFeedBack,
		AJInviteContactView, AJInviteSingleView, AJInviteView, AJMoreApp
	}

	/**
	 * Read and written by the sign-in flow through GetAuthState and SetAuthState; Logout puts it
	 * back to AJAuthStateNone.
	 */
	public static enum AJAuthState {
		AJAuthStateNone, AJAuthStateAuthoring, AJAuthStateReauthoring, AJAuthStateAuthorized
	}

	/**
	 * Tracks the tconnd session. AJTconndService sets Connecting in Open, Connected once the area
	 * login succeeds, and None in Close. SendCrsMsg sends a request directly only while the state
	 * is Connected.
	 */
	public static enum AJLoginState {
		AJLoginStateNone, AJLoginStateConnecting, AJLoginStateConnected
	}

	/**
	 * HideCurrentView puts this back to AJBlogNone when it closes the check screen.
	 */
	public static enum AJBlogStatus {
		AJBlogNone, AJBlogCheck
	}

	/** Banners made by lauchBanner that are still open. */
	public static List<AJBannerView> m_bannerArray = null;

	private static AppleJuice s_instance;

	public Context m_context;
	/**
	 * Sent as the gameId or appID extra to the launched screens, and as dwAppID in the area login.
	 */
	public long m_gameID;
	/**
	 * User number used in the tconnd platform login, in every wrapped request, in the area login
	 * and in banner requests; Logout sets it to 0.
	 */
	public long m_Uin;
	public String m_account;
	/**
	 * Sign-in ticket: CanAutoAuth needs it non-empty, and Logout sets it to null.
	 */
	public byte[] m_TGTGT;
	public byte[] m_stWebSig;
	public boolean m_savePassword;
	public boolean m_autoAuth;
	/**
	 * AJTconndService shows AJLoginTipsActivity after an auth login only when this and m_showTips
	 * are both true; otherwise the sign-in completes at once.
	 */
	public boolean m_isInternal;
	public boolean m_showTips;
	public int m_keyType;
	public long m_appId;
	public long[] m_subAppId;
	/**
	 * Passed with mIsNeedLogin as extras to AJCenterActivity; set both before launching
	 * AJActivityCenter.
	 */
	public String mUrl;
	public boolean mIsNeedLogin;
	/**
	 * True between ActivityWillAppear and ActivityWillDisappear. CheckApplicationActive reports
	 * disappearance only while it is true, so the host is not told twice.
	 */
	public boolean m_isMainViewDisplaying;
	/**
	 * Last option passed to LaunchMainViewWithOption, including one that opened no screen.
	 */
	public AJLaunchRootViewOption m_launchOption;
	/**
	 * Set back to true whenever the SDK's screens go away, in ActivityWillDisappear and in Finish.
	 */
	public boolean m_firstLaunchView = true;
	public String m_sHonorTemplate;
	public String m_sRankTemplate;
	public String m_userHeadURL;
	public String m_userName;
	public String m_gameName;

	/**
	 * Host callbacks. Every use checks for null, so the SDK runs without a delegate.
	 */
	private IAppleJuiceCallBack m_delegate;
	private AJAuthState m_authState = AJAuthState.AJAuthStateNone;
	private AJLoginState m_loginState = AJLoginState.AJLoginStateNone;
	private AJBlogStatus m_blogStatus = AJBlogStatus.AJBlogNone;
	/**
	 * Set by ShowLoginView when it opens the login screen; Logout clears it.
	 */
	private boolean m_hasAuthView = false;

	/**
	 * Creates the instance on the first call, but the context is still null until Initialized
	 * runs.
	 */
	public static AppleJuice GetInstance() {
		if (s_instance == null) {
			s_instance = new AppleJuice();
		}
		return s_instance;
	}

	/**
	 * Stores the context, loads the configs and the native library and starts the config request
	 * and the log service.
	 */
	public static void Initialized(Context context) {
		AppleJuice aj = GetInstance();
		// Stored before anything else, because the service start below and every later screen
		// launch use it.
		aj.m_context = context;
		// Name of the host app's R class, built from its package: a package a.b gives a.b.R.
		AJGlobalInfo.game_R_className = context.getPackageName() + ".R";
		AJGlobalInfo.hasSDCard = AJTools.hasSDCard();
		// The channels hand their answers to this (the main) thread through AJMethodUtils' handler.
		AJMethodUtils.GetInstance();
		// Must be loaded before any protocol Pack/UnPack or sign-in call reaches the native code.
		System.loadLibrary(NATIVE_LIBRARY);
		AJUserConfig.getInstance();
		AJConfig.GetInstance();
		AJDynamicConfig.GetInstance();
		AJImageTools.InitSavePaths();
		AJConfigManager.getInstance(context).requestConfig();
		// Started with this context; Finish stops the same service.
		context.startService(new Intent(context, AJLogReportService.class));
	}

	public Context GetContext() {
		return m_context;
	}

	public void SetDelegate(IAppleJuiceCallBack delegate) {
		m_delegate = delegate;
	}

	public AJAuthState GetAuthState() {
		return m_authState;
	}

	public void SetAuthState(AJAuthState state) {
		m_authState = state;
	}

	public AJLoginState GetLoginState() {
		return m_loginState;
	}

	public void SetLoginState(AJLoginState state) {
		m_loginState = state;
	}

	public AJBlogStatus GetBlogStatus() {
		return m_blogStatus;
	}

	public void SetBlogState(AJBlogStatus status) {
		m_blogStatus = status;
	}

	public boolean HasAuthView() {
		return m_hasAuthView;
	}

	public void HasAuthView(boolean hasAuthView) {
		m_hasAuthView = hasAuthView;
	}

	/** A saved account with its ticket can sign in without the login screen. */
	public boolean CanAutoAuth() {
		// An account whose ticket is null or empty, as after Logout nulls m_TGTGT, returns false
		// and needs the login screen.
		return m_account != null && m_account.length() > 0 && m_TGTGT != null && m_TGTGT.length > 0;
	}

	/** Shows the waiting screen of an automatic sign-in. */
	public void ShowLoadingWaitView() {
		startActivity(AJAutoLogin.class);
	}

	/** Shows the account and password screen. */
	public void ShowLoginView() {
		// Marked before the screen starts, so HasAuthView already reports true while the login
		// screen is up.
		m_hasAuthView = true;
		startActivity(AJLogin.class);
	}

	/** Shows a short message; called by reflection. */
	public void ShowToastTips(String tips) {
		AJTools.makeText(m_context, tips, Toast.LENGTH_SHORT).show();
	}

	/** Tells the host that the SDK's screens appear; called by reflection. */
	public void ActivityWillAppear() {
		m_isMainViewDisplaying = true;
		if (m_delegate != null) {
			m_delegate.AppleJuiceActivityWillAppear();
		}
	}

	/** Tells the host that the SDK's screens are gone; the next screen announces itself again. */
	public void ActivityWillDisappear() {
		m_isMainViewDisplaying = false;
		// Resetting this lets the next launch count as a first launch again.
		m_firstLaunchView = true;
		if (m_delegate != null) {
			m_delegate.AppleJuiceActivityWillDisappear();
		}
	}

	/** Closes the screen that waits for a microblog check. */
	public void HideCurrentView() {
		m_blogStatus = AJBlogStatus.AJBlogNone;
		// Only the check screen is closed; any other current activity stays open.
		if (AJGlobalInfo.currentActivity instanceof AJBlogStateCheckActivity) {
			AJGlobalInfo.currentActivity.finish();
		}
	}

	/**
	 * Called when a sign-in screen stops: when no SDK screen is in front any more, the host gets
	 * its screen back.
	 */
	public void CheckApplicationActive() {
		// Both conditions are needed: an empty activity stack alone would tell the host again
		// after it has already been told.
		if (AJGlobalInfo.m_pushedActivities.isEmpty() && m_isMainViewDisplaying) {
			ActivityWillDisappear();
		}
	}

	/**
	 * Keeps what the microblog screens show: the picture, the text to edit and the message line.
	 */
	public void setBlogValue(int blogType, Bitmap blogPic, String blogText, String picUrl) {
		AJBlogImagePreview.m_screenShotBitmap = blogPic;
		// Type 0 fills the editable share screen and any other value the non-editable one. The
		// picture goes to the preview in both cases, and picUrl is stored as the message line.
		if (blogType == 0) {
			AJBlogEditShare.m_blogContent = blogText;
			AJBlogEditShare.m_blogMessage = picUrl;
		} else {
			AJBlogNoEditShare.m_blogContent = blogText;
			AJBlogNoEditShare.m_blogMessage = picUrl;
		}
	}

	/**
	 * Opens the screen of the option with the extras it reads.
	 */
	public void LaunchMainViewWithOption(AJLaunchRootViewOption option) {
		m_launchOption = option;
		// Logged before the switch, so an option that opens no screen is still recorded.
		AJOperationalLog.RecordLog(option);
		Intent intent = new Intent();
		switch (option) {
		case AJMainView:
			intent.setClass(m_context, AJHomePage.class);
			intent.putExtra("request", true);
			intent.putExtra("tabIndex", 0);
			break;
		case AJMainViewAndInvite:
			intent.setClass(m_context, AJInvitateFriends.class);
			// WithHomePage marks the combined MainViewAnd variants and singlePage marks the
			// standalone ones; both kinds use the same target classes.
			intent.putExtra("WithHomePage", true);
			intent.putExtra("gameId", m_gameID);
			break;
		case AJMainViewAndHonor:
			intent.setClass(m_context, AJHonorActivity.class);
			intent.putExtra("WithHomePage", true);
			intent.putExtra("appID", m_gameID);
			// The honor screen reads the name as gameName, but the rank screen reads it as
			// appName.
			intent.putExtra("gameName", m_gameName);
			break;
		case AJMainViewAndRank:
			intent.setClass(m_context, AJRankActivity.class);
			intent.putExtra("WithHomePage", true);
			intent.putExtra("appID", m_gameID);
			intent.putExtra("appName", m_gameName);
			break;
		case AJHonorView:
			intent.setClass(m_context, AJHonorActivity.class);
			intent.putExtra("singlePage", true);
			intent.putExtra("appID", m_gameID);
			intent.putExtra("gameName", m_gameName);
			break;
		case AJRankView:
			intent.setClass(m_context, AJRankActivity.class);
			intent.putExtra("singlePage", true);
			intent.putExtra("appID", m_gameID);
			intent.putExtra("appName", m_gameName);
			break;
		case AJInviteView:
		// Both invite options open the same single-page invite screen.
		case AJInviteSingleView:
			intent.setClass(m_context, AJInvitateFriends.class);
			intent.putExtra("singlePage", true);
			intent.putExtra("gameId", m_gameID);
			break;
		case AJInviteContactView:
			intent.setClass(m_context, AJInvitateContactPeople.class);
			break;
		case AJActivityCenter:
			intent.setClass(m_context, AJCenterActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("isNeedLogin", mIsNeedLogin);
			break;
		case AJBlogEditShare:
		case AJBlogNoEditShare:
		case AJBlogListen:
		case AJBlogFollow:
			intent.setClass(m_context, AJBlogStateCheckActivity.class);
			// Each blog option's ordinal minus AJBlogEditShare's ordinal. For example,
			// AJBlogListen gives 2, so moving these enum constants changes the type sent.
			intent.putExtra("blogtype", option.ordinal() - AJLaunchRootViewOption.AJBlogEditShare.ordinal());
			break;
		case AJFeedBack:
			intent.setClass(m_context, AJFeedBack.class);
			intent.putExtra("singlePage", true);
			break;
		default:
			AJLog.w("AppleJuice", "no screen for " + option.name());
			// Returns before startActivity, so an option without a case opens nothing.
			return;
		}
		// A context that is not an activity, such as the application context, needs
		// FLAG_ACTIVITY_NEW_TASK, or Android refuses to start the activity.
		if (!(m_context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		m_context.startActivity(intent);
	}

	/**
	 * Makes a banner of the ad server's orders for the location and keeps it in m_bannerArray.
	 */
	public View lauchBanner(Context context, Activity activity, int windowWidth, int windowHeight, long gameId,
			long dwLoc, int animationMode, boolean showCancel) {
		AJBannerView banner = new AJBannerView(context, activity, windowWidth, windowHeight, gameId, dwLoc,
				animationMode, showCancel);
		// The list is created on the first banner and kept for later ones.
		if (m_bannerArray == null) {
			m_bannerArray = new java.util.ArrayList<AJBannerView>();
		}
		m_bannerArray.add(banner);
		// The banner is listed before its request goes out. It starts hidden, so the returned view
		// can be added to a layout at once.
		banner.Request();
		return banner;
	}

	/**
	 * Signs the user out: forgets the user and tickets, keeps the account without automatic
	 * sign-in, closes the login channel and the SDK's screens.
	 */
	public void Logout() {
		// Clears the account info in the database first, then closes the channel, which also sets
		// the login state to None.
		AJSQLLite.LogoutAccountInfo();
		AJTconndService.GetInstance().Close();
		m_Uin = 0;
		m_TGTGT = null;
		m_stWebSig = null;
		m_userName = null;
		m_userHeadURL = null;
		m_authState = AJAuthState.AJAuthStateNone;
		m_loginState = AJLoginState.AJLoginStateNone;
		m_hasAuthView = false;
		// The game and friend lists belong to the signed-in user and are reset so the next user
		// starts empty.
		AJMyGameList.GetInstance().Reset();
		AJUserFriendList.GetInstance().Reset();
		AJGlobalInfo.FinishAllActivities(false);
		if (m_delegate != null) {
			// The host is told last, after all user state has been cleared.
			m_delegate.AppleJuiceLogout();
		}
	}

	/** Ends the SDK: closes its screens, its channels and the log service. */
	public void Finish() {
		// Unlike Logout, this keeps the user, the tickets and the database, so CanAutoAuth can
		// still be true afterwards.
		AJGlobalInfo.FinishAllActivities(false);
		AJTconndService.GetInstance().Close();
		// m_context is null if Initialized never ran.
		if (m_context != null) {
			m_context.stopService(new Intent(m_context, AJLogReportService.class));
		}
		m_isMainViewDisplaying = false;
		m_firstLaunchView = true;
	}

	/**
	 * Applies the same NEW_TASK rule as LaunchMainViewWithOption, for screens opened without
	 * extras.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(m_context, cls);
		if (!(m_context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		m_context.startActivity(intent);
	}
}
