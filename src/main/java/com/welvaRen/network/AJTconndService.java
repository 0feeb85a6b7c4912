/*
 * Keeps one session with the login server and a table of outstanding requests keyed by sequence
 * id. SendCrsMsg registers a request and its timeout, then sends it at once if the session is
 * connected, or otherwise parks it and opens the session. Open starts the socket thread and sends
 * the platform login; the SYN answer triggers the area login, and a good area-login answer marks
 * the session connected and sends the parked requests. Received bytes are cut into TPDU frames on
 * the socket thread and handled on the main thread. Any session error closes the channel and fails
 * every outstanding request with the same code.
 */
package com.welvaRen.network;

import android.content.Intent;
import android.os.Build;

import com.welvaRen.AJConfig;
import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.network.protocol.CrsPkg;
import com.welvaRen.network.protocol.CrsPkgHead;
import com.welvaRen.network.protocol.TCrsSvcFrame;
import com.welvaRen.network.protocol.TCrsSvcHead;
import com.welvaRen.network.protocol.TCrsSvcReqLoginArea;
import com.welvaRen.network.protocol.TCrsSvcResLoginArea;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The login-server (tconnd) channel. A request is a CrsPkg (command 100) whose frame carries the
 * sub command and its packed body; the native session code wraps it into a TPDU. The first request
 * opens the session (LoginPlatform, then area login 1000/1001); requests made meanwhile wait and
 * go out once the session stands. Answers reach the callbacks on the main thread as a map with
 * "requestID", "errorNo", "data" and "extraData".
 *
 * TPDU frames on the socket: u8 command, u8 version, u32 total length (header included), body.
 */
public class AJTconndService implements AJSocketServiceDelegate
{
	/**
	 * Values of the command byte that starts each TPDU frame; HandleFrame dispatches on them.
	 */
	public static final int TPDU_CMD_NONE = 0;
	public static final int TPDU_CMD_SYN = 1;
	public static final int TPDU_CMD_IDENT = 2;
	public static final int TPDU_CMD_STOP = 3;
	public static final int TPDU_CMD_CHGSKEY = 4;
	/**
	 * u8 command + u8 version + u32 length = 6 bytes.
	 */
	public static final int TPDU_HEAD_LEN = 6;

	/**
	 * Command of the outer package; the request's own command travels as dwSubCmd in the frame
	 * head.
	 */
	private static final int CRS_CMD_ID = 100;
	private static final int CMD_LOGIN_AREA = 1000;
	private static final int PLATFORM_ID = 1;
	private static final int AREA_ID = 3;
	// 请求超时时间(秒)
	private static final float MAX_TIME_OUT = 30;

	private static AJTconndService sInstance;

	/**
	 * One outgoing call: its sequence id, sub command, packed body, callback, and the caller's
	 * extraData, which is echoed back in the answer map.
	 */
	private class Request
	{
		int m_id;
		int m_cmd;
		byte[] m_body;
		IRequestCallBack m_cb;
		long m_extraData;
	}

	/**
	 * Every request not yet answered, cancelled, timed out or failed. Answers and timers look
	 * requests up here by id.
	 */
	private HashMap<Integer, Request> m_requestsMap = new HashMap<Integer, Request>();
	/**
	 * Requests made before the session is connected; they are sent in order once the area login
	 * succeeds.
	 */
	private Vector<Request> m_waitingRequests = new Vector<Request>();
	private AJSocketService m_socketService;
	/**
	 * Shared by requests and area logins. It starts at 1, so -1 never matches a real id.
	 */
	private int m_sequenceID = 1;
	/**
	 * Id of the area login in flight, or -1. Its answer goes to HandleLoginArea instead of to a
	 * callback.
	 */
	private int m_loginAreaID = -1;
	/**
	 * Timer of the current session opening; Open cancels the previous timer before arming a new
	 * one.
	 */
	private int m_loginTimerID = -1;
	// 登录流程由授权发起时，成功后通知授权代理
	private boolean m_isAuthLogin = false;

	public static AJTconndService GetInstance()
	{
		if (sInstance == null)
		{
			sInstance = new AJTconndService();
		}
		return sInstance;
	}

	public int SendCrsMsg(int cmd, byte[] body, IRequestCallBack cb)
	{
		return SendCrsMsg(cmd, body, cb, 0);
	}

	/**
	 * Queues the request and returns its id; the session is opened first when needed.
	 */
	public int SendCrsMsg(int cmd, byte[] body, IRequestCallBack cb, long extraData)
	{
		Request request = new Request();
		request.m_id = m_sequenceID++;
		request.m_cmd = cmd;
		request.m_body = body;
		request.m_cb = cb;
		request.m_extraData = extraData;
		m_requestsMap.put(request.m_id, request);
		// Every request gets its own timer, whether it is sent now or parked; see OnCheckTimer.
		AJMethodUtils.sPerformSelector(this, "OnCheckTimer", Integer.valueOf(request.m_id), MAX_TIME_OUT);
		if (AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected
				&& m_socketService != null)
		{
			Send(request);
		}
		else
		{
			m_waitingRequests.add(request);
			// While the state is Connecting, parked requests wait for the session already being
			// opened, so a burst of requests opens it only once.
			if (AppleJuice.GetInstance().GetLoginState() != AppleJuice.AJLoginState.AJLoginStateConnecting)
			{
				Open();
			}
		}
		// The caller can pass this id to CancelRequest; it is also the requestID in the answer
		// map.
		return request.m_id;
	}

	/**
	 * Opens the session right after sign-in; its end is reported to the auth delegate.
	 */
	public void Login()
	{
		// The flag is set first, so that area-login success or ErrorHandle reports to AJWLogin.
		// Close drops any older session before the new one opens.
		m_isAuthLogin = true;
		Close();
		Open();
	}

	/** Forgets a request: its answer, if any, is dropped. */
	public void CancelRequest(int requestID)
	{
		// Once the request is out of the map, its timer finds nothing and its answer is dropped in
		// HandleCrsPkg.
		Request request = m_requestsMap.remove(requestID);
		if (request != null)
		{
			// A parked request is also removed, so it is never sent.
			m_waitingRequests.remove(request);
		}
	}

	private void Open()
	{
		// Connecting is set before the socket exists, so requests made meanwhile park instead of
		// opening another session.
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnecting);
		AJMethodUtils.sCancelPerformSelector(m_loginTimerID);
		// If the state is still Connecting when this timer fires, everything pending fails with
		// TIMEOUT.
		m_loginTimerID = AJMethodUtils.sPerformSelector(this, "OnLoginTimer", MAX_TIME_OUT);
		AJBasicInfo.GetInstance().StartTiming("TconnTotalTime");
		AJBasicInfo.GetInstance().StartTiming("TconnFirstTime");
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		m_socketService.ConnectWithServer("loginHost");
		// The socket service runs on its own thread; its data comes back through this class's
		// PackRecvData and HandMessage.
		new Thread(m_socketService).start();
		// The platform login goes out before any request; the SYN answer to it leads to
		// SendLoginArea.
		byte[] loginBuffer = AJLoginPackInterface.LoginPlatform(AppleJuice.GetInstance().m_Uin);
		m_socketService.SendProtocol(loginBuffer);
	}

	public void Close()
	{
		if (m_socketService != null)
		{
			// SetExit tells the socket thread to stop, and the reference is dropped so that Send
			// no longer reaches it.
			m_socketService.SetExit();
			m_socketService = null;
		}
		// With the state at None, the next SendCrsMsg opens a new session. The request tables are
		// left alone here; ErrorHandle clears them.
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateNone);
	}

	private void Send(Request request)
	{
		CrsPkg pkg = new CrsPkg();
		pkg.stHeader = new CrsPkgHead();
		pkg.stHeader.iCmdID = CRS_CMD_ID;
		// HandleCrsPkg matches the answer to its request by this sequence id.
		pkg.stHeader.dwSeqID = request.m_id;
		pkg.stBody = new TCrsSvcFrame();
		pkg.stBody.stHead = new TCrsSvcHead();
		pkg.stBody.stHead.dwSubCmd = request.m_cmd;
		// A null body goes out as an empty one, with size 0.
		pkg.stBody.szData = request.m_body == null ? new byte[0] : request.m_body;
		pkg.stBody.dwCurSize = pkg.stBody.szData.length;
		byte[] buffer = pkg.Pack();
		// The native code wraps the packed package into a TPDU frame for this user.
		byte[] tpdu = AJLoginPackInterface.SendCrsMsg(PLATFORM_ID, AppleJuice.GetInstance().m_Uin, buffer,
				buffer.length);
		if (m_socketService != null)
		{
			m_socketService.SendProtocol(tpdu);
		}
	}

	// 按TPDU头中的长度拆分收到的数据
	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate)
	{
		// Cuts out as many complete frames as recvLen holds and returns the number of bytes left
		// over, including any partial frame.
		while (recvLen >= TPDU_HEAD_LEN)
		{
			int position = recvBuf.m_position;
			// The length is read at offset 2, after the command and version bytes. The position is
			// then restored, so the copy starts at the frame's first byte.
			recvBuf.SetPosition(position + 2);
			int frameLen = recvBuf.ReadInt();
			recvBuf.SetPosition(position);
			// With recvLen 30 and a 20-byte frame, one frame is passed on and 10 bytes remain. If
			// those 10 declare 16, the loop stops and returns 10. A declared length under 6 also
			// stops it.
			if (frameLen < TPDU_HEAD_LEN || recvLen < frameLen)
			{
				break;
			}
			AJBufferStream message = new AJBufferStream();
			// The copy moves recvBuf's position past the frame, so the next pass reads the next
			// header.
			message.WriteBytesFrom(recvBuf, 0, frameLen);
			delegate.RecvProtocol(message);
			recvLen -= frameLen;
		}
		return recvLen;
	}

	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
		while (recvQueue.size() > 0)
		{
			AJBufferStream msgStream = recvQueue.remove(0);
			// Each message stream holds exactly one TPDU frame.
			byte[] frame = new byte[msgStream.m_length];
			msgStream.SetPosition(0);
			msgStream.ReadBytes(frame, 0, frame.length);
			// Handling moves to the main thread by method name, so HandleFrame and every state
			// change it makes run there.
			AJMethodUtils.performSelector(this, "HandleFrame", frame);
		}
	}

	@Override
	public void HandleSocketError(int error)
	{
		// The socket's error is combined with NETWORKERROR by bitwise OR, and the session then
		// fails on the main thread.
		AJMethodUtils.performSelector(this, "ErrorHandle", Integer.valueOf(AJErrorNo.NETWORKERROR | error));
	}

	private void HandleFrame(byte[] frame)
	{
		// Result is an inner class, so an AJLoginPackInterface instance is needed to create one.
		AJLoginPackInterface.Result result = new AJLoginPackInterface().new Result();
		switch (frame[0])
		{
		case TPDU_CMD_SYN:
			AJLoginPackInterface.HandleTpduCmdSyn(frame, result);
			// The first-answer timing ends at the SYN, whether or not the SYN succeeded.
			AJBasicInfo.GetInstance().EndTiming("TconnFirstTime");
			if (result.m_retCode != 0)
			{
				ErrorHandle(AJErrorNo.SERVERERROR | result.m_retCode);
			}
			else
			{
				SendLoginArea();
			}
			break;
		case TPDU_CMD_NONE:
			AJLoginPackInterface.HandleTpduCmdNone(frame, result);
			if (result.m_retCode != 0 || result.m_retBuffer == null)
			{
				// Only the low 16 bits of the native code are kept under the error class.
				ErrorHandle(AJErrorNo.PACK_UNPACK_ERROR | (result.m_retCode & 0xFFFF));
			}
			else
			{
				HandleCrsPkg(result.m_retBuffer);
			}
			break;
		case TPDU_CMD_IDENT:
			// IDENT and STOP frames both end the session with the code the server sent.
			ErrorHandle(AJErrorNo.SERVERERROR | (AJLoginPackInterface.HandleTpduCmdIdent(frame) & 0xFFFF));
			break;
		case TPDU_CMD_STOP:
			ErrorHandle(AJErrorNo.SERVERERROR | (AJLoginPackInterface.HandleTpduCmdStop(frame) & 0xFFFF));
			break;
		case TPDU_CMD_CHGSKEY:
			// A key change is only passed to the native code; no callback runs.
			AJLoginPackInterface.HandleTpduCmdChgSkey(frame);
			break;
		default:
			AJLog.w("AJTconndService", "unknown tpdu command " + frame[0]);
		}
	}

	private void SendLoginArea()
	{
		// Describes the user, the game and the device: client and app versions, channel, model,
		// screen, CPU, memory and OS release.
		TCrsSvcReqLoginArea req = new TCrsSvcReqLoginArea();
		req.dwUin = AppleJuice.GetInstance().m_Uin;
		req.dwAreaID = AREA_ID;
		req.szAjCltVer = AJConfig.GetInstance().GetVersion();
		req.iChannel = AJUserConfig.getInstance().getChannelId();
		req.dwAppID = AppleJuice.GetInstance().m_gameID;
		req.szHardVerInfo = Build.MODEL;
		req.szUUID = Build.SERIAL;
		req.szTermHardVer = Build.MODEL;
		req.szTermSoftVer = Build.VERSION.RELEASE;
		req.szGLVersion = AJTools.getGLVersion();
		req.szGLRender = "";
		req.dwScreenX = AJTools.s_screenWidth;
		req.dwScreenY = AJTools.s_screenHeight;
		req.fDensity = AJTools.GetDensity();
		String[] cpuInfo = AJTools.getCpuInfo();
		req.szCpuType = cpuInfo[0];
		req.szCpuHZ = cpuInfo[1];
		req.szCpuHardware = AJTools.fetch_cpu_info();
		req.iCpuCnt = AJTools.getCpuCount();
		req.szMemory = AJTools.getTotalMemory();
		req.szNetwork = "";
		req.szTelecomOper = "";
		req.szAppVer = AJTools.getAppVersionName();

		// Built here rather than through SendCrsMsg. It must go out while the state is still
		// Connecting, where SendCrsMsg would park it, and it is kept out of m_requestsMap and its
		// per-request timer.
		Request request = new Request();
		request.m_id = m_sequenceID++;
		request.m_cmd = CMD_LOGIN_AREA;
		request.m_body = req.Pack();
		m_loginAreaID = request.m_id;
		AJBasicInfo.GetInstance().StartTiming("TconnSecondTime");
		Send(request);
	}

	private void HandleCrsPkg(byte[] buffer)
	{
		CrsPkg pkg = new CrsPkg();
		// An unpack failure fails the whole session, not just one request.
		if (pkg.UnPack(buffer) != 0 || pkg.stBody == null)
		{
			ErrorHandle(AJErrorNo.PACK_UNPACK_ERROR);
			return;
		}
		int requestID = (int) pkg.stHeader.dwSeqID;
		if (requestID == m_loginAreaID)
		{
			m_loginAreaID = -1;
			HandleLoginArea(pkg.stBody.szData);
			return;
		}
		// Taking the request out of the map leaves its timer nothing to find. An answer for an
		// unknown or cancelled id is dropped.
		Request request = m_requestsMap.remove(requestID);
		if (request != null && request.m_cb != null)
		{
			HashMap<String, Object> retMap = new HashMap<String, Object>();
			retMap.put("requestID", Integer.valueOf(requestID));
			retMap.put("errorNo", Integer.valueOf(0));
			// data holds the raw body bytes from the frame, for the caller to unpack.
			retMap.put("data", pkg.stBody.szData);
			retMap.put("extraData", Long.valueOf(request.m_extraData));
			request.m_cb.RequestFinished(retMap);
		}
	}

	private void HandleLoginArea(byte[] data)
	{
		AJBasicInfo.GetInstance().EndTiming("TconnSecondTime");
		HashMap<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("data", data);
		// A non-zero code from ProccessRetMap fails the session like any other error.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, new TCrsSvcResLoginArea());
		if (ret != 0)
		{
			ErrorHandle(ret);
			return;
		}
		AJBasicInfo.GetInstance().EndTiming("TconnTotalTime");
		// From here on, new requests skip the queue and are sent directly.
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnected);
		while (m_waitingRequests.size() > 0)
		{
			// Parked requests go out in the order they were made.
			Send(m_waitingRequests.remove(0));
		}
		if (m_isAuthLogin)
		{
			// The tips screen appears only when both flags are true. In that case the sign-in
			// completes when ShowLoginTipsFinised is called.
			if (AppleJuice.GetInstance().m_showTips && AppleJuice.GetInstance().m_isInternal)
			{
				Intent intent = new Intent(AppleJuice.GetInstance().GetContext(), AJLoginTipsActivity.class);
				// The same NEW_TASK rule that AppleJuice applies to a context that is not an
				// activity.
				if (!(AppleJuice.GetInstance().GetContext() instanceof android.app.Activity))
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				AppleJuice.GetInstance().GetContext().startActivity(intent);
			}
			else
			{
				ShowLoginTipsFinised();
			}
		}
	}

	/** The login tips are done: the sign-in is complete. */
	public void ShowLoginTipsFinised()
	{
		// Guarded by the flag, so a second call, or a call after a failure, does nothing.
		if (m_isAuthLogin)
		{
			m_isAuthLogin = false;
			AJWLogin.GetInstance().LoginFinished();
		}
	}

	/** The user left the waiting screen while the session was being opened. */
	public void HandleLoginCancelled()
	{
		ErrorHandle(AJErrorNo.USER_CANCEL);
	}

	private void OnLoginTimer()
	{
		// If the session connected or failed before the timer fired, nothing happens.
		if (AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnecting)
		{
			ErrorHandle(Integer.valueOf(AJErrorNo.TIMEOUT));
		}
	}

	private void OnCheckTimer(Integer requestID)
	{
		// A request that was answered or cancelled is gone from the map, so its timer does
		// nothing.
		Request request = m_requestsMap.get(requestID);
		if (request != null)
		{
			// With a connected session only this request times out. While the session is not yet
			// connected, the timeout is taken as a stuck session and everything fails.
			if (AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected)
			{
				m_requestsMap.remove(requestID);
				Finish(request, AJErrorNo.TIMEOUT);
			}
			else
			{
				ErrorHandle(Integer.valueOf(AJErrorNo.TIMEOUT));
			}
		}
	}

	/**
	 * Closes the session and fails every pending request with errorCode; a sign-in waiting for the
	 * session fails too.
	 */
	private void ErrorHandle(Integer errorCode)
	{
		AJLog.w("AJTconndService", "ErrorHandle: " + Integer.toHexString(errorCode));
		AJBasicInfo.GetInstance().SetTconnError(errorCode);
		// Closing first sets the state to None, so the next SendCrsMsg opens a fresh session.
		Close();
		m_loginAreaID = -1;
		m_waitingRequests.clear();
		// The map is swapped for a new one before the callbacks run, so a request a callback sends
		// lands in the new map and is not failed here.
		HashMap<Integer, Request> requests = m_requestsMap;
		m_requestsMap = new HashMap<Integer, Request>();
		Iterator<Request> it = requests.values().iterator();
		while (it.hasNext())
		{
			Finish(it.next(), errorCode);
		}
		// A sign-in waiting for this session fails with the same code, and only once, since the
		// flag is cleared.
		if (m_isAuthLogin)
		{
			m_isAuthLogin = false;
			AJWLogin.GetInstance().LoginFailed(errorCode);
		}
	}

	private void Finish(Request request, int errorCode)
	{
		// Failure answers carry no data key; callers tell them apart by their non-zero errorNo.
		if (request.m_cb != null)
		{
			HashMap<String, Object> retMap = new HashMap<String, Object>();
			retMap.put("requestID", Integer.valueOf(request.m_id));
			retMap.put("errorNo", Integer.valueOf(errorCode));
			retMap.put("extraData", Long.valueOf(request.m_extraData));
			request.m_cb.RequestFinished(retMap);
		}
	}
}
