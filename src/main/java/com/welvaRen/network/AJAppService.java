/*
 * Sends request packages over a socket and routes each reply, timeout or socket error to the
 * callback registered for that request. SendCrsMsg opens the connection on demand, stamps a
 * sequence ID, records the callback in m_requestsMap and schedules OnCheckTimer. The socket side
 * calls PackRecvData to cut packets out of the stream and HandMessage to deliver them, which ends
 * in HandleResponse. Whichever answer comes first removes the entry. The connection closes when
 * the map empties or an error occurs, and it reopens on the next send.
 */
package com.welvaRen.network;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.protocol.TCSMoreAppGetVerReq;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppPkgBody;
import com.welvaRen.network.protocol.TCSMoreAppPkgHead;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AJAppService implements AJSocketServiceDelegate
{
	
	// 请求ID 到回调的映射
	private HashMap<Long, IRequestCallBack> m_requestsMap;

	

	private IRequestCallBack cb;

	// 单例
	private static AJAppService sInstance;

	public static AJAppService GetInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AJAppService();
		}
		return sInstance;
	}

	/**
	 * Registers this object as delegate before the socket thread starts, so data and errors from
	 * the first read already reach it.
	 */
	public void Open()
	{
		this.m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		
		m_socketService.ConnectWithServer("moreAppHost");
		m_logConnThread = new Thread(m_socketService);
		m_logConnThread.start();
		
		m_isOpen = true;
	}

	public AJAppService()
	{
		m_requestsMap = new HashMap<Long, IRequestCallBack>();
		m_callTimeoutMehodID = -1;
	}
	
	//更多应用
	public void sendAppVerion(int cmdId, TCSMoreAppGetVerReq _tvq,
			TCSMoreAppPkgHead thead) {
	}
	
	/**
	 * Also replaces the public tCSMoreAppPkg field; dwCurSize copies the payload length, so a
	 * 12-byte air gives 12, and a null air throws NullPointerException.
	 */
	public TCSMoreAppPkg packageData(int wVersion, int cmdId,
			byte[] air) {
		tCSMoreAppPkg = new TCSMoreAppPkg();
		tCSMoreAppPkg.stHeader = new TCSMoreAppPkgHead();
		tCSMoreAppPkg.stBody = new TCSMoreAppPkgBody();
		tCSMoreAppPkg.stHeader.wVersion = wVersion;
		tCSMoreAppPkg.stHeader.iCmdID = cmdId;
		tCSMoreAppPkg.stBody.szData = air;
		tCSMoreAppPkg.stBody.dwCurSize = tCSMoreAppPkg.stBody.szData.length;
		return tCSMoreAppPkg;
	}
	
	public  TCSMoreAppPkg tCSMoreAppPkg;

	

	// 发送数据包，并登记回调与超时定时器
	public void SendCrsMsg(TCSMoreAppPkg _tCSMoreAppPkg, IRequestCallBack _cb)
	{
		if (!m_isOpen)
		{
			Open();
		}
		
		// The ID goes into the header before Pack so the sent bytes carry it, and
		// HandleTpduCmdNone reads dwSeqID back from the reply to find the entry. The callback and
		// timer are registered before sending, so a quick reply or failure already finds them.
		int uRequestID = sSequenceID++;
		
		TCSMoreAppPkg tCSMoreAppPkg = _tCSMoreAppPkg;
		tCSMoreAppPkg.stHeader.dwSeqID = uRequestID;
		byte[] buffer = tCSMoreAppPkg.Pack();
		
		cb = _cb;
		
		AddRequestActionMap(uRequestID, cb);
		
		// 添加定时器
		AddTimeoutTimer(uRequestID);
		
		if (m_socketService != null)
		{
			m_socketService.SendProtocol(buffer);
		}
		
		
	}
	

	private void AddTimeoutTimer(int requestID)
	{
		// OnCheckTimer is named as a string, so renaming that method silently breaks timeouts;
		// MAX_TIME_OUT is passed as the delay.
		AJMethodUtils.sPerformSelector(this, "OnCheckTimer", Integer.valueOf(requestID), (float) MAX_TIME_OUT);
	}

	public void Close()
	{
		if(this.m_isOpen)
		{
			this.m_socketService.SetExit();
			this.m_logConnThread = null;
			this.m_socketService = null;
			
			m_isOpen = false;
		}
	}
	

	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
//		一次回调，多次消息
		while(recvQueue.size() > 0)
		{
			AJBufferStream msgStream = recvQueue.get(0);
			HandleTpduCmdNone(msgStream);
			recvQueue.remove(0);
		}
		
	}
	
	private boolean m_isOpen;
	
	private Thread m_logConnThread;
	
	
	// 按包头中的长度拆分收到的数据
	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate)
	{
		// The header is parsed from a copy and the position is restored, so this peek consumes
		// nothing. With wHeadlen 16 and wBodylen 100, a recvLen of 116 delivers one packet and
		// returns 0. A recvLen of 80 delivers none and returns 80 as still incomplete.
		int postion = recvBuf.m_position;
		byte[] temp = new byte[recvLen];
		recvBuf.ReadBytes(temp, 0, recvLen);
		recvBuf.SetPosition(postion);
		TCSMoreAppPkg tCSMoreAppPkg = new TCSMoreAppPkg();
		tCSMoreAppPkg.UnPack(temp);

		int wHeadlen = tCSMoreAppPkg.stHeader.wHeadlen;
		int wBodylen = tCSMoreAppPkg.stHeader.wBodylen;
		int uTPDUBaseLen = wHeadlen + wBodylen;
		while (recvLen >= uTPDUBaseLen && recvLen >= uTPDUBaseLen && uTPDUBaseLen > 0)
		{
			AJBufferStream message = new AJBufferStream();
			message.WriteBytesFrom(recvBuf, 0, uTPDUBaseLen);
			// 每收到一个完整的包，回调一次
			delegate.RecvProtocol(message);
			recvLen -= uTPDUBaseLen;
		}

		return recvLen;
	}

	private void HandleTpduCmdNone(AJBufferStream msgStream)
	{
		int numBytes = msgStream.m_length;
		byte[] buffer = new byte[numBytes];
		msgStream.m_position = 0;
		msgStream.ReadBytes(buffer, 0, numBytes);

		TCSMoreAppPkg tCSMoreAppPkg = new TCSMoreAppPkg();
		tCSMoreAppPkg.UnPack(buffer);

		HashMap<String, Object> pkgDictionary = new HashMap<String, Object>(2);
		pkgDictionary.put("data", tCSMoreAppPkg);
		pkgDictionary.put("requestID", tCSMoreAppPkg.stHeader.dwSeqID);

		// HandleResponse is also named as a string; the map carries the unpacked package under
		// data and the sequence ID under requestID, and callbacks receive it as is.
		AJMethodUtils.performSelector(this, "HandleResponse", pkgDictionary);
	}

	// 请求超时时间
	private static final int MAX_TIME_OUT = 120;

	// 用于生产 requestID的的
	private static int sSequenceID = 0;

	// 统一的错误处理
	public void ErrorHandle(int iErrorCode)
	{
		ErrorHandle(iErrorCode, false);
	}

	/**
	 * With onlyRemoveCacheRequest false, every pending callback gets iErrorCode. The connection
	 * closes either way, so the next SendCrsMsg reopens it.
	 */
	public void ErrorHandle(int iErrorCode, boolean onlyRemoveCacheRequest)
	{

		CancelSendTimer();

		if(!onlyRemoveCacheRequest)
		{
			AJMethodUtils.performSelector(this, "RemoveAllRequests", Integer.valueOf(iErrorCode));
		}
		else
		{
			AJMethodUtils.performSelector(this, "RemoveAllCacheRequests", Integer.valueOf(iErrorCode));
		}
		
		Close();
	}

	// 以错误码通知所有未完成的请求
	private void RemoveAllRequests(Integer errorCode)
	{
		if(AppleJuice.GetInstance().GetLoginState() != AppleJuice.AJLoginState.AJLoginStateConnected)
		{
		}
		
		// One map is reused and overwritten for every callback, so a callback must copy what it
		// needs before returning.
		HashMap<String, Object> userInfo = new HashMap<String, Object>(1);
		Iterator<Long> it = m_requestsMap.keySet().iterator();
		while (it.hasNext())
		{
			long requestID = it.next();
			IRequestCallBack cb = m_requestsMap.get(requestID);
			if (cb != null)
			{
				userInfo.put("requestID", requestID);
				userInfo.put("errorNo", errorCode);
				cb.RequestFinished(userInfo);
			}

		}
		// answered: their timeouts find nothing left to answer
		m_requestsMap.clear();
	}

	private void OnCheckTimer(Integer requestID)
	{
		// IDs start at 0, so a negative value appears only once the int counter wraps; it then
		// fails every pending request with TIMEOUT.
		if(requestID >= 0)
		{
			CheckTimeout(requestID);
		}
		else
		{
			ErrorHandle(AJErrorNo.TIMEOUT);
		}
	}
	
	// 检查某一个包是否存在
	private void CheckTimeout(int requestID)
	{
		// If the reply already arrived, the entry is gone and nothing happens; otherwise the
		// callback gets errorNo TIMEOUT and the entry is dropped.
		if(m_requestsMap.containsKey((long) requestID))
		{
			IRequestCallBack cb = m_requestsMap.get((long) requestID);
			if(cb != null)
			{
				HashMap<String, Object> pkgDictionary = new HashMap<String, Object>(2);
				pkgDictionary.put("errorNo", AJErrorNo.TIMEOUT);
				pkgDictionary.put("requestID", requestID);
				cb.RequestFinished(pkgDictionary);
			}
			
			removeRequest(requestID);
		}
	}

	

	private void CancelSendTimer()
	{
		if(m_callTimeoutMehodID != -1)
		{
			AJMethodUtils.sCancelPerformSelector(m_callTimeoutMehodID);
			m_callTimeoutMehodID = -1;
		}
	}
	
	private int m_callTimeoutMehodID;

	@Override
	public void HandleSocketError(int errorCode)
	{
		// The socket error becomes the low 16 bits under the NETWORKERROR type; for example,
		// AJSocketErrorConnectTimeout 3 gives 0x00990003.
		ErrorHandle(errorCode | AJErrorNo.NETWORKERROR);
	}
	
	private void HandleResponse(HashMap<String, Object> pkgDictionary)
	{
		long requestID = (Long) pkgDictionary.get("requestID");
		if(m_requestsMap.containsKey(requestID))
		{
			IRequestCallBack cb = m_requestsMap.get(requestID);
			if(cb != null)
			{
				cb.RequestFinished(pkgDictionary);
			}
			// 先回调，后删除
			removeRequest((int) requestID);
		}
		// 此处加上，用于判断，当全部请求完毕，则自动断开连接
		if(m_requestsMap.isEmpty())
		{
			// Runs even when the reply was for an unknown or already timed-out ID, as long as
			// nothing is left pending.
			Close();
		}
	}
	
	private void AddRequestActionMap(long requestID, IRequestCallBack cb)
	{
		m_requestsMap.put(requestID, cb);
	}
	
	public void removeRequest(long requestID)
	{
		if(m_requestsMap.containsKey(requestID))
		{
			m_requestsMap.remove(requestID);
		}
	}
	
	private AJSocketService m_socketService;
}
