/*
 * Sends TCSADPkg requests to the ad host and delivers each reply or error to the callback
 * registered under the request's sequence ID. SendCrsMsg opens a new socket connection, stamps the
 * package built by packageData with the next ID, records the callback in m_requestsMap and
 * schedules OnCheckTimer, then sends. Replies pass through PackRecvData and HandMessage into
 * HandleResponse, which calls the callback with the unpacked package and closes the connection
 * once the map is empty. Socket errors and timeouts reach callbacks as maps carrying errorNo.
 */
package com.welvaRen.network;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.protocol.TCSADPkg;
import com.welvaRen.network.protocol.TCSADPkgBody;
import com.welvaRen.network.protocol.TCSADPkgHead;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AJAdService implements AJSocketServiceDelegate
{

	private static final int MAX_TIME_OUT = 120;
	private AJSocketService m_socketService;
	private Thread m_logConnThread;
	private HashMap<Long,IRequestCallBack> m_requestsMap = new HashMap<Long, IRequestCallBack>();
	private int sSequenceID = 0;
	/**
	 * Last package built by packageData; SendCrsMsg uses the package passed to it, not this field.
	 */
	public TCSADPkg tCSADPkg;
	private int m_callTimeoutMehodID = -1;
	
	/**
	 * Holds the latest callback given to SendCrsMsg; delivery goes through m_requestsMap, not this
	 * field.
	 */
	private IRequestCallBack cb;
	
	public void Open()
	{
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate((AJSocketServiceDelegate) this);
		m_socketService.ConnectWithServer("adHost");
		m_logConnThread = new Thread(m_socketService);
		m_logConnThread.start();
	}
	
	public TCSADPkg packageData(int _wVersion, int _iCmdID, byte[] data)
	{
		tCSADPkg = new TCSADPkg();
		tCSADPkg.stHeader = new TCSADPkgHead();
		tCSADPkg.stBody = new TCSADPkgBody();
		tCSADPkg.stHeader.wVersion = _wVersion;		
		tCSADPkg.stHeader.iCmdID = _iCmdID;
		tCSADPkg.stBody.szData = data;
		tCSADPkg.stBody.dwCurSize = tCSADPkg.stBody.szData.length;
		return tCSADPkg;
	}
	
	public void SendCrsMsg(TCSADPkg _tCSADPkg, IRequestCallBack _cb)
	{
		// Open runs on every send, replacing m_socketService and its thread with a new connection
		// each time.
		Open();
		int uRequestID = sSequenceID;
		sSequenceID++;
		TCSADPkg tCSADPkg = _tCSADPkg;
		tCSADPkg.stHeader.dwSeqID = uRequestID;
		byte[] buffer = tCSADPkg.Pack();
		cb = _cb;
		AddRequestActionMap(uRequestID, cb);
		AddTimeoutTimer(uRequestID);
		if(m_socketService != null)
		    m_socketService.SendProtocol(buffer);
	}
	
	private void AddTimeoutTimer(int requestID)
	{
		// The handle from sPerformSelector is not kept, so a reply does not cancel this timer;
		// when it fires after the reply, CheckTimeout finds no entry and does nothing.
		AJMethodUtils.sPerformSelector(this, "OnCheckTimer", Integer.valueOf(requestID), MAX_TIME_OUT);
	}
	
	public void Close()
	{
		if(m_socketService != null)
			m_socketService.SetExit();
		m_logConnThread = null;
		m_socketService = null;
	}
	
	//处理返回信息
	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
		while(recvQueue.size() > 0)
	      {
			  AJBufferStream msgStream = recvQueue.get(0);			  
			  HandleTpduCmdNone(msgStream);  		
			  recvQueue.remove(0);
		  }	
	}
	
	//解包返回信息
	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate)
	{
		int postion = recvBuf.m_position;
		
		// The whole buffer is unpacked only to read the first frame's head and body lengths; the
		// position is restored so frames are copied from the start.
		byte[] temp = new byte[recvLen];
		recvBuf.ReadBytes(temp, 0, recvLen);
		recvBuf.SetPosition(postion);
		TCSADPkg tCSADPkg = new TCSADPkg();
		tCSADPkg.UnPack(temp);
		
        int uTPDUBaseLen = tCSADPkg.stHeader.wHeadlen + tCSADPkg.stHeader.wBodylen;
        // uTPDUBaseLen is computed once, so every frame in this call is cut at the first frame's
        // length. Example: recvLen 40 with head 12 and body 8 delivers two 20-byte frames and
        // returns 0; recvLen 25 delivers one and returns 5.
        while(recvLen >= uTPDUBaseLen && recvLen >= uTPDUBaseLen && uTPDUBaseLen > 0)
        {          		
       		 AJBufferStream message = new AJBufferStream();		
       		 message.WriteBytesFrom( recvBuf, 0, uTPDUBaseLen );
       		 delegate.RecvProtocol(message);
       	     recvLen -= uTPDUBaseLen;              
        }	
		return recvLen;
	}
	
	private void HandleTpduCmdNone(AJBufferStream msgStream)
	{
		int numBytes = msgStream.m_length; 
		byte[] buffer = new byte[numBytes]; 
		// Rewinds so the full frame is read from offset 0.
		msgStream.m_position = 0;
		msgStream.ReadBytes(buffer, 0, numBytes);		
		TCSADPkg tCSADPkg = new TCSADPkg();
		tCSADPkg.UnPack(buffer);
		
		HashMap<String,Object> pkgDictionary = new HashMap<String, Object>();
		pkgDictionary.put("data", tCSADPkg);
		// The callback receives this same map, so it gets the package under data and the ID under
		// requestID.
		pkgDictionary.put("requestID", Long.valueOf(tCSADPkg.stHeader.dwSeqID));
		AJMethodUtils.performSelector(this, "HandleResponse", pkgDictionary);
	}
	
	public void ErrorHandle(int iErrorCode)
	{
		ErrorHandle(iErrorCode, false);
	}
	
	public void ErrorHandle(int iErrorCode, boolean onlyRemoveCacheRequest)
	{
		CancelSendTimer();
		// Pending callbacks are finished by a method posted by name through performSelector, and
		// Close runs right after posting.
		if(!onlyRemoveCacheRequest)
		    AJMethodUtils.performSelector(this, "RemoveAllRequests", Integer.valueOf(iErrorCode));
		else
			AJMethodUtils.performSelector(this, "RemoveAllCacheRequests", Integer.valueOf(iErrorCode));
		
		Close();
	}											  
	
	private void RemoveAllRequests(Integer errorCode)
	{
		if(AppleJuice.GetInstance().GetLoginState() != AppleJuice.AJLoginState.AJLoginStateConnected)
		{
			
		}
		
		HashMap<String, Object>	userInfo = new HashMap<String, Object>();
		Set<Long> keySet = m_requestsMap.keySet();
		Iterator<Long> it = keySet.iterator();
		// Gives each callback its own userInfo map, and removes each entry from the map.
		while(it.hasNext())
		{
			long requestID = it.next().longValue();
			IRequestCallBack cb = m_requestsMap.get(requestID);
			it.remove();
			if(cb != null)
			{			
				userInfo = new HashMap<String, Object>();
				userInfo.put("requestID", requestID);
				userInfo.put("errorNo", errorCode);				
				cb.RequestFinished(userInfo);
			}
			
		}
	}
	
	private void OnCheckTimer(Integer requestID)
	{
		// IDs from sSequenceID start at 0, so a negative ID appears only after the int counter
		// wraps past Integer.MAX_VALUE; that case fails every pending request through ErrorHandle.
		if(requestID >= 0)
		      CheckTimeout(requestID);
		else
			ErrorHandle(9961472);
	}
	
	private void CheckTimeout(int requestID)
	{
		// The int ID is widened to long because m_requestsMap is keyed by Long; an autoboxed
		// Integer would never equal a Long key.
		if(m_requestsMap.containsKey((long) requestID))
		{
			IRequestCallBack cb = m_requestsMap.get((long) requestID);
			if(cb != null)
			{			
				HashMap<String, Object>	pkgDictionary = new HashMap<String, Object>();
				pkgDictionary.put("errorNo", 9961472);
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
	
	@Override
	public void HandleSocketError(int errorCode)
	{
		// ORs the socket code into 0x990000, e.g. code 5 gives 0x990005, and fails every pending
		// request.
		ErrorHandle((0x990000 | errorCode));
	}
	
	private void HandleResponse(HashMap<String,Object> pkgDictionary)
	{
		long requestID = (Long)pkgDictionary.get("requestID");
		
		if(m_requestsMap.containsKey(requestID))
		{
			IRequestCallBack cb = m_requestsMap.get(requestID);
			if(cb != null)
			{
				cb.RequestFinished(pkgDictionary);
			}
			
			removeRequest((int)requestID);
		}		
		
		// Checked even when the reply matched nothing, so a stray reply with no pending requests
		// also closes the connection.
		if(m_requestsMap.isEmpty())
		{
			Close();
		}
	}
	
	public void removeRequest(long requestID)
	{
		if(m_requestsMap.containsKey(requestID))
		{
			m_requestsMap.remove(requestID);
		}
	}
	
	private void AddRequestActionMap(long requestID, IRequestCallBack cb)
	{
		m_requestsMap.put(requestID, cb);
	}
}
