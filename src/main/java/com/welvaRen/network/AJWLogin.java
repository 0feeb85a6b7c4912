/*
 * Drives each exchange with the sign-in server. The Auth methods and ExchangeSig set m_mode, start
 * timing and pass a packed request to Send. Send remembers the request, arms a timeout and opens
 * the socket on first use. Bytes from the socket thread are cut into length-prefixed messages by
 * PackRecvData, and HandMessage passes each one to HandleResponse. HandleResponse follows a
 * redirect, reports an exchange, stores an accepted account, fetches a verify-code picture, or
 * fails through HandleError. Handlers reached through AJMethodUtils.performSelector are named by
 * string, so renaming one breaks its caller.
 */
package com.welvaRen.network;

import android.app.Activity;
import android.content.Intent;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AJLogin;
import com.welvaRen.AJLoginCheck;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.IAuthServiceCallBack;
import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJMethodUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * The SDK's side of sign-in. Requests are packed by the native sign-in code (AJAuthPackInterface)
 * and sent over an AJSocketService to the sign-in server named authHost/authPort in
 * aj_dynamic_config; each message starts with its u32 total length. An accepted account gives the
 * uin, the TGTGT that later signs in again without a password, and the keys asked for; the login
 * server session (AJTconndService) is then opened, and the auth delegate hears of the result.
 */
public class AJWLogin implements AJSocketServiceDelegate
{
	/** HandleMconnRes: the account is accepted. */
	private static final int RET_OK = 0;
	/** HandleMconnRes: the server asks for the verify code shown at GetVerifyCodeURL. */
	private static final int RET_NEED_VERIFY_CODE = 3;

	/**
	 * Chooses where a result goes: HandleResponse and HandleError send MODE_EXCHANGE_SIG results
	 * to the exchange callbacks, and everything else into the sign-in flow.
	 */
	private static final int MODE_AUTH = 0;
	private static final int MODE_EXCHANGE_SIG = 1;

	/**
	 * Created by the first GetInstance call and kept for the life of the process.
	 */
	private static AJWLogin sInstance;

	private AJSocketService m_socketService;
	/**
	 * Kept so that a redirect can send the same bytes again to the new server.
	 */
	private byte[] m_lastRequest;
	private int m_mode = MODE_AUTH;
	/**
	 * Key kinds asked for by the last ExchangeSig; GetKeys reads it when that exchange succeeds.
	 */
	private int m_exchangeFlag;
	private IRefreshVerifyCode m_interface;
	/**
	 * Name of the per-step timing that is running; set back to null once ended, so EndTiming
	 * closes a timing only once.
	 */
	private String m_timingKey;
	/**
	 * Set by Send and cleared by HandleResponse and Close; OnTimer reports a timeout only while
	 * this is true.
	 */
	private boolean m_waitingAnswer = false;
	/**
	 * Id of the pending OnTimer call, or -1 before the first Send.
	 */
	private int m_timerID = -1;
	private AJWLoginHelp m_help = new AJWLoginHelp();

	public static AJWLogin GetInstance()
	{
		if (sInstance == null)
		{
			sInstance = new AJWLogin();
		}
		return sInstance;
	}

	public void AuthWithEmailAccount(String account, String password)
	{
		// The account is stored before the request goes out so that GetKeys can report it later.
		AppleJuice.GetInstance().m_account = account;
		AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateAuthoring);
		AJBasicInfo.GetInstance().StartLog();
		StartTiming("MconnEmailAccountTime");
		m_mode = MODE_AUTH;
		Send(AJAuthPackInterface.AuthWithEmailAccount(account, password));
	}

	public void AuthWithSavedInfo(byte[] TGTGT)
	{
		AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateReauthoring);
		AJBasicInfo.GetInstance().StartLog();
		StartTiming("MconnAccountTime");
		m_mode = MODE_AUTH;
		// The saved ticket must reach the native packer before AuthWithSavedInfo builds the
		// request from it.
		AJAuthPackInterface.SetTGTGT(TGTGT, new byte[0]);
		Send(AJAuthPackInterface.AuthWithSavedInfo(AppleJuice.GetInstance().m_Uin));
	}

	public void AuthWithVerifyCode(byte[] verifyCode)
	{
		StartTiming("MconnVerifyCodeTime");
		m_mode = MODE_AUTH;
		// The code bytes become a String in the platform's default charset.
		Send(AJAuthPackInterface.AuthWithVerifyCode(new String(verifyCode)));
	}

	/** Asks the sign-in server for new keys of the kinds in flag with the signed-in ticket. */
	public void ExchangeSig(int flag)
	{
		// The flag is remembered and the mode switched so the answer goes to the ExchangeSig
		// callbacks and not into the sign-in flow.
		m_exchangeFlag = flag;
		m_mode = MODE_EXCHANGE_SIG;
		Send(AJAuthPackInterface.AuthWithTGT());
	}

	/** The sign-in session with the server stands (between a verify-code request and its answer). */
	public boolean IsOpen()
	{
		return m_socketService != null;
	}

	public void SetInterface(IRefreshVerifyCode refreshInterface)
	{
		m_interface = refreshInterface;
	}

	public AJWLoginHelp getAJWLoginHelp()
	{
		return m_help;
	}

	/** The user gave up signing in. */
	public void HandleLoginCancelled()
	{
		Close();
		AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
		AppleJuice.GetInstance().HasAuthView(false);
		IAuthServiceCallBack delegate = AJAuthService.GetDelegate();
		if (delegate != null)
		{
			delegate.AuthServiceCancelled();
		}
	}

	/** Fetches a new verify-code picture. */
	public void RefreshImage()
	{
		DownloadVerifyCode("HandleRefreshImage");
	}

	/** Fetches the verify-code picture on a thread and hands its bytes (none on failure) to handler. */
	private void DownloadVerifyCode(final String handler)
	{
		final String url = AJAuthPackInterface.GetVerifyCodeURL();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] image = Download(url);
				// A failed download (null) becomes an empty array, which both handlers read as
				// failure; the handler is found by its name string.
				AJMethodUtils.performSelector(AJWLogin.this, handler, image == null ? new byte[0] : image);
			}
		}).start();
	}

	private void HandleRefreshImage(byte[] image)
	{
		// An empty picture means the download failed.
		if (image.length == 0)
		{
			if (m_interface != null)
			{
				m_interface.RefreshFailed();
			}
			return;
		}
		if (m_interface != null)
		{
			m_interface.RefreshSuccess(image);
		}
		IAuthServiceCallBack delegate = AJAuthService.GetDelegate();
		// Outside the SDK's own screens the delegate also gets the picture, under the key
		// "verifyCode".
		if (!AppleJuice.GetInstance().m_isInternal && delegate != null)
		{
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put("verifyCode", image);
			delegate.RefreshVerifyCodeResult(info);
		}
	}

	private void Send(byte[] request)
	{
		m_lastRequest = request;
		m_waitingAnswer = true;
		// Cancelling the earlier timer leaves only the latest request able to time out; netTimeOut
		// is in milliseconds and is passed as seconds.
		AJMethodUtils.sCancelPerformSelector(m_timerID);
		m_timerID = AJMethodUtils.sPerformSelector(this, "OnTimer", AJGlobalInfo.netTimeOut / 1000f);
		// The socket is opened lazily and reused until Close drops it.
		if (m_socketService == null)
		{
			Connect(AJDynamicConfig.GetInstance().GetAuthHost(), AJDynamicConfig.GetInstance().GetAuthPort());
		}
		m_socketService.SendProtocol(request);
	}

	private void Connect(String host, int port)
	{
		AJBasicInfo.GetInstance().SetMconnIp(host);
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		// The connect timeout is in whole seconds by integer division, for example 15000 gives 15;
		// the socket loop then runs on its own thread.
		m_socketService.ConnectWithServer(host, port, AJGlobalInfo.netTimeOut / 1000);
		new Thread(m_socketService).start();
	}

	private void Close()
	{
		m_waitingAnswer = false;
		if (m_socketService != null)
		{
			// Dropping the reference makes the next Send open a fresh connection.
			m_socketService.SetExit();
			m_socketService = null;
		}
	}

	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate)
	{
		// Each message starts with an int giving its whole length, header included. The length is
		// peeked and the position restored. Whole messages are handed on, and the count of bytes
		// left over is returned. For example, with 30 bytes whose first length is 20, one message
		// goes out and 10 remain; if those 10 announce 16, the loop stops and 10 is returned.
		while (recvLen >= 4)
		{
			int position = recvBuf.m_position;
			int length = recvBuf.ReadInt();
			recvBuf.SetPosition(position);
			// A length below 4 cannot hold its own header, and a shorter buffer means the message
			// is still arriving; in both cases the bytes wait.
			if (length < 4 || recvLen < length)
			{
				break;
			}
			AJBufferStream message = new AJBufferStream();
			message.WriteBytesFrom(recvBuf, 0, length);
			delegate.RecvProtocol(message);
			recvLen -= length;
		}
		return recvLen;
	}

	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
		while (recvQueue.size() > 0)
		{
			// Drains the queue in arrival order, copying each stream's bytes from position 0.
			AJBufferStream stream = recvQueue.remove(0);
			byte[] message = new byte[stream.m_length];
			stream.SetPosition(0);
			stream.ReadBytes(message, 0, message.length);
			AJMethodUtils.performSelector(this, "HandleResponse", message);
		}
	}

	@Override
	public void HandleSocketError(int error)
	{
		// The socket's own code is ORed into NETWORKERROR, so one value carries both.
		AJMethodUtils.performSelector(this, "HandleError", Integer.valueOf(AJErrorNo.NETWORKERROR | error));
	}

	/** The sign-in server did not answer in time. */
	private void OnTimer()
	{
		// An answer that arrived in time has already cleared the flag, so a late timer does
		// nothing.
		if (m_waitingAnswer)
		{
			HandleError(Integer.valueOf(AJErrorNo.TIMEOUT));
		}
	}

	private void HandleResponse(byte[] message)
	{
		// Cleared first so a timer that fires during handling does not fail an answer that already
		// arrived.
		m_waitingAnswer = false;
		int ret = AJAuthPackInterface.HandleMconnRes(message);
		EndTiming();
		// On a redirect the remembered request goes straight to the new host and port without
		// passing through Send, so m_mode is unchanged.
		if (ret == AJErrorNo.REDIRECT)
		{
			String host = LongToIp(AJAuthPackInterface.GetRedirectHost());
			int port = AJAuthPackInterface.GetRedirectPort();
			Close();
			Connect(host, port);
			m_socketService.SendProtocol(m_lastRequest);
			return;
		}
		// An exchange closes the session whatever the result, and its outcome goes only to the
		// exchange callbacks.
		if (m_mode == MODE_EXCHANGE_SIG)
		{
			Close();
			IAuthServiceCallBack delegate = AJAuthService.GetDelegate();
			if (delegate != null)
			{
				if (ret == RET_OK)
				{
					delegate.ExchangeSigSuccess(GetKeys(m_exchangeFlag));
				}
				else
				{
					delegate.ExchangeSigFailed(ErrorInfo(ret));
				}
			}
			return;
		}
		if (ret == RET_OK)
		{
			// The uin, ticket and web key are stored and saved before the state turns authorized;
			// the login-server session then ends in LoginFinished or LoginFailed.
			Close();
			AppleJuice aj = AppleJuice.GetInstance();
			aj.m_Uin = AJAuthPackInterface.GetUin();
			aj.m_TGTGT = AJAuthPackInterface.GetTGTGT();
			aj.m_stWebSig = AJAuthPackInterface.GetSigKey(AJAuthService.ST_WEB_SIG);
			AJSQLLite.SaveUserInfo();
			aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateAuthorized);
			AJTconndService.GetInstance().Login();
		}
		else if (ret == RET_NEED_VERIFY_CODE)
		{
			// A code typed on the verify screen that is refused asks for a new picture there.
			if (AJGlobalInfo.currentActivity instanceof AJLoginCheck && m_interface != null)
			{
				m_interface.Refresh();
				return;
			}
			// Otherwise the picture is fetched, and HandleVerifyImage shows it.
			DownloadVerifyCode("HandleVerifyImage");
		}
		else
		{
			// Any other code ends the sign-in as a failure.
			HandleError(Integer.valueOf(ret));
		}
	}

	private void HandleVerifyImage(byte[] image)
	{
		// A picture that could not be fetched ends the sign-in with HTTPNETWORKERROR.
		if (image.length == 0)
		{
			HandleError(Integer.valueOf(AJErrorNo.HTTPNETWORKERROR));
			return;
		}
		if (AppleJuice.GetInstance().m_isInternal)
		{
			Intent intent = new Intent(AppleJuice.GetInstance().GetContext(), AJLoginCheck.class);
			intent.putExtra("IMAGEBYTE", image);
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(AppleJuice.GetInstance().GetContext() instanceof Activity))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			AppleJuice.GetInstance().GetContext().startActivity(intent);
		}
		else if (AJAuthService.GetDelegate() != null)
		{
			AJAuthService.GetDelegate().AuthServiceVerifyCode(image);
		}
	}

	/**
	 * Sign-in failed: the user sees why and gets the account screen again.
	 */
	private void HandleError(Integer errorCode)
	{
		AJLog.w("AJWLogin", "sign-in failed: " + Integer.toHexString(errorCode));
		// The error is recorded for the basic-info log before the session is closed.
		AJBasicInfo.GetInstance().SetMconnError(errorCode);
		Close();
		// A failed exchange leaves the sign-in state and screens alone.
		if (m_mode == MODE_EXCHANGE_SIG)
		{
			if (AJAuthService.GetDelegate() != null)
			{
				AJAuthService.GetDelegate().ExchangeSigFailed(ErrorInfo(errorCode));
			}
			return;
		}
		LoginFailed(errorCode);
	}

	/** Called by AJTconndService when the login-server session after sign-in stands. */
	void LoginFinished()
	{
		AppleJuice aj = AppleJuice.GetInstance();
		aj.HasAuthView(false);
		// the sign-in's basic info (device, timings, errors) goes to the log server
		AJBasicInfo.GetInstance().EndLog();
		// Any sign-in screen still in front is closed.
		if (AJGlobalInfo.currentActivity instanceof AJLogin || AJGlobalInfo.currentActivity instanceof AJLoginCheck
				|| AJGlobalInfo.currentActivity instanceof com.welvaRen.AJAutoLogin)
		{
			AJGlobalInfo.currentActivity.finish();
		}
		IAuthServiceCallBack delegate = AJAuthService.GetDelegate();
		if (delegate != null)
		{
			// The delegate gets the keys of the kinds in aj.m_keyType.
			delegate.AuthServiceSuccess(aj.m_Uin, GetKeys(aj.m_keyType));
		}
	}

	/** Sign-in or the session after it failed with errorCode. */
	void LoginFailed(int errorCode)
	{
		AppleJuice aj = AppleJuice.GetInstance();
		aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
		// The SDK's own screens show a toast and return to the account screen; a user cancel gets
		// neither.
		if (aj.m_isInternal && errorCode != AJErrorNo.USER_CANCEL)
		{
			aj.ShowToastTips(AJErrorNo.sGetErrorDescription(errorCode));
			// On the account screen itself only AuthFailed runs; from the verify or auto screen,
			// that screen closes and the login view opens.
			if (AJGlobalInfo.currentActivity instanceof AJLogin)
			{
				((AJLogin) AJGlobalInfo.currentActivity).AuthFailed();
			}
			else
			{
				if (AJGlobalInfo.currentActivity instanceof AJLoginCheck
						|| AJGlobalInfo.currentActivity instanceof com.welvaRen.AJAutoLogin)
				{
					AJGlobalInfo.currentActivity.finish();
				}
				aj.ShowLoginView();
			}
		}
		else
		{
			// Without the SDK's screens, only the auth-view flag is cleared.
			aj.HasAuthView(false);
		}
		IAuthServiceCallBack delegate = AJAuthService.GetDelegate();
		if (delegate != null)
		{
			// A user cancel reaches the delegate as a cancel, not as a failure.
			if (errorCode == AJErrorNo.USER_CANCEL)
			{
				delegate.AuthServiceCancelled();
			}
			else
			{
				delegate.AuthServiceFailed(ErrorInfo(errorCode));
			}
		}
	}

	/**
	 * The uin and account are always present, and each set bit adds one key; for example ST_SIG |
	 * S_KEY gives uin, account, stSig and sKey.
	 */
	private HashMap<String, Object> GetKeys(int keyType)
	{
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("uin", Long.valueOf(AppleJuice.GetInstance().m_Uin));
		info.put("account", AppleJuice.GetInstance().m_account);
		if ((keyType & AJAuthService.ST_SIG) != 0)
			info.put("stSig", AJAuthPackInterface.GetSigKey(AJAuthService.ST_SIG));
		if ((keyType & AJAuthService.LS_KEY) != 0)
			info.put("lsKey", AJAuthPackInterface.GetSigKey(AJAuthService.LS_KEY));
		if ((keyType & AJAuthService.ST_WEB_SIG) != 0)
			info.put("stWebSig", AJAuthPackInterface.GetSigKey(AJAuthService.ST_WEB_SIG));
		if ((keyType & AJAuthService.S_KEY) != 0)
			info.put("sKey", AJAuthPackInterface.GetSigKey(AJAuthService.S_KEY));
		if ((keyType & AJAuthService.V_KEY) != 0)
			info.put("vKey", AJAuthPackInterface.GetSigKey(AJAuthService.V_KEY));
		return info;
	}

	/**
	 * The error code and its readable text, for the delegate's failure callbacks.
	 */
	private HashMap<String, Object> ErrorInfo(int errorCode)
	{
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("errorNo", Integer.valueOf(errorCode));
		info.put("errorDescription", AJErrorNo.sGetErrorDescription(errorCode));
		return info;
	}

	/**
	 * "MconnTotalTime" and the step's own timing start together; the step key is remembered for
	 * EndTiming.
	 */
	private void StartTiming(String key)
	{
		m_timingKey = key;
		AJBasicInfo.GetInstance().StartTiming("MconnTotalTime");
		AJBasicInfo.GetInstance().StartTiming(key);
	}

	/**
	 * Ends both timings once, on the first answer after a StartTiming; later calls do nothing.
	 */
	private void EndTiming()
	{
		if (m_timingKey != null)
		{
			AJBasicInfo.GetInstance().EndTiming(m_timingKey);
			AJBasicInfo.GetInstance().EndTiming("MconnTotalTime");
			m_timingKey = null;
		}
	}

	private static String LongToIp(long ip)
	{
		return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
	}

	private static byte[] Download(String url)
	{
		try
		{
			// Connect and read timeouts are both netTimeOut milliseconds.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AJGlobalInfo.netTimeOut);
			conn.setReadTimeout(AJGlobalInfo.netTimeOut);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads until the end of the stream; any exception, an HTTP error status included,
			// drops to the catch.
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			AJLog.w("AJWLogin", "download failed: " + e);
			// null tells DownloadVerifyCode that the download failed.
			return null;
		}
	}

	/**
	 * The push registration the sample host asks for. There is no push service here: it only
	 * keeps the registration and reports it in the log.
	 */
	public static class AJWLoginHelp
	{
		/**
		 * Last account passed to RegisterPush; used only in InitPushService's log line.
		 */
		private String m_pushAccount;

		/**
		 * Only the account is kept; packageName and activityClass appear only in the log.
		 */
		public void RegisterPush(String account, long appId, long subAppId, int type, int iconRes,
				String packageName, String extra, String activityClass)
		{
			m_pushAccount = account;
			AJLog.i("AJWLogin", "push registered for " + account + " -> " + packageName + "/" + activityClass);
		}

		public void InitPushService(int type)
		{
			AJLog.i("AJWLogin", "push service " + type + " for " + m_pushAccount);
		}
	}
}
