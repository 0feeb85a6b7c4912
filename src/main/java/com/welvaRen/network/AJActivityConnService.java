/*
 * Sends requests over one lazily opened socket connection and routes replies back to per-request
 * callbacks by sequence ID. sendMessage opens the connection on first use, numbers the request,
 * stores its callback in mCallBackMap and a timeout timer in mCheckTimeMap, then sends a packed
 * TCSMoreAppPkg. The socket layer calls PackRecvData to split raw bytes into frames and
 * HandMessage to dispatch them; command 50002 replies are unpacked and, through performSelector,
 * delivered by handleResponse, which closes the connection once no callbacks remain. Socket errors
 * and timeouts finish pending callbacks with an errorNo entry instead of reply data.
 */
package com.welvaRen.network;

import com.welvaRen.network.protocol.TCSGetActivityRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppPkgBody;
import com.welvaRen.network.protocol.TCSMoreAppPkgHead;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJMethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AJActivityConnService implements AJSocketServiceDelegate
{
	private static final int MAX_TIMEOUT = 120;
	
	private static AJActivityConnService mInstance;
	private AJSocketService mSocketService;
	private Thread mThread;
	/**
	 * Next sequence ID, starting at 0 and incremented once per sent request; close does not reset
	 * it, so IDs stay distinct across reconnections.
	 */
	private long mSequenceID = 0;
	private HashMap<Long, IRequestCallBack> mCallBackMap = new HashMap<Long, IRequestCallBack>();
	/**
	 * Maps a sequence ID to the handle returned by sPerformSelector so a reply or error can cancel
	 * that request's timeout.
	 */
	private HashMap<Long, Integer> mCheckTimeMap = new HashMap<Long, Integer>();
	private boolean mIsOpen = false;
	
	public static AJActivityConnService getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new AJActivityConnService();
		}
		return mInstance;
	}
	
	/**
	 * 接收数据
	 */
	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
		while (recvQueue.size() > 0)
		{
			AJBufferStream recvMessage = (AJBufferStream)recvQueue.get(0);
			// Skips 2 bytes, then reads the command ID at offset 2 and the sequence ID at offset
			// 6.
			recvMessage.SetPosition(2);
			int iCmdId = recvMessage.ReadInt();
			int iSequenceId = recvMessage.ReadInt();
			// The timer is cancelled before the command is inspected, so a reply with a command
			// other than 50002 stops its timeout but leaves its callback in mCallBackMap.
			endTimer(iSequenceId);
			switch (iCmdId) 
			{
			case 50002://活动状态
				handleActivityUpdate(recvMessage);
				break;
			}
			// Removing only after handling keeps index 0 on the next unprocessed message.
			recvQueue.remove(0);
		}
	}
	
	/**
	 * 解包接收的数据
	 */
	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf,
			AJSocketDelegate delegate)
	{
		AJLog.d("AJActivityConnService", "PackRecvData: recvLen = " + recvLen);
		// A frame needs at least 14 bytes before the head and body lengths at offset 10 and 12 can
		// be read.
		int iBaseLength = 14;
		while (recvLen >= iBaseLength)
		{
			int iPostion = recvBuf.m_position;
			//包头长度和包体长度位于偏移10处
			recvBuf.SetPosition(iPostion + 10);
			int iHead = recvBuf.ReadShort();
			int iBody = recvBuf.ReadShort();
			int iPkg = iHead + iBody;
			recvBuf.SetPosition(iPostion);
			// iPkg > 0 matters because a zero length would never shrink recvLen and the loop would
			// not end. Example: recvLen 30 with head 10 and body 8 gives iPkg 18, one frame is
			// delivered, recvLen drops to 12, below 14, and 12 is returned as the bytes still
			// pending.
			if (recvLen >= iPkg && iPkg > 0)
			{
				AJBufferStream recvMessage = new AJBufferStream();
				recvMessage.WriteBytesFrom(recvBuf, 0, iPkg);
				if (delegate != null)
				{
					delegate.RecvProtocol(recvMessage);
				}

			}
			else
			{
				break;
			}
			recvLen -= iPkg;
		}
		return recvLen;
	}

	/**
	 * 发生错误
	 */
	@Override
	public void HandleSocketError(int errorCode)
	{
		AJLog.w("AJActivityConnService", "HandleSocketError: " + errorCode);
		// Pending callbacks get the socket code ORed with AJErrorNo.NETWORKERROR; close then drops
		// the socket so the next sendMessage opens a new one.
		AJMethodUtils.performSelector(this, "handleError", Integer.valueOf(errorCode | AJErrorNo.NETWORKERROR));
		close();
	}
	
	/**
	 * 以错误码通知所有未完成的请求
	 */
	private void handleError(Integer errorNo)
	{
		// Iterates a copy of the keys because entries are removed from mCallBackMap inside the
		// loop.
		for (Long sequenceId : new ArrayList<Long>(mCallBackMap.keySet()))
		{
			endTimer(sequenceId);
			IRequestCallBack cb = mCallBackMap.remove(sequenceId);
			if (cb != null)
			{
				HashMap<String, Object> mapRequestInfo = new HashMap<String, Object>();
				mapRequestInfo.put("errorNo", errorNo);
				cb.RequestFinished(mapRequestInfo);
			}
		}
	}
	
	/**
	 * 发送内容
	 */
	public void sendMessage(int cmdId, byte[] sendMessage, IRequestCallBack cb)
	{
		if (!mIsOpen)
		{
			open();
		}
		if (mSocketService != null)
		{
			long iSequenceID = mSequenceID;
			mSequenceID++;
			//添加回掉函数
			addRequestCallBack(iSequenceID, cb);
			//新增定时器
			startTimer(iSequenceID);
			mSocketService.SendProtocol(pack(cmdId, iSequenceID, sendMessage));
		}
	}
	
	/**
	 * 开启连接
	 */
	private void open()
	{
		mSocketService = new AJSocketService();
		mSocketService.SetDelegate(this);
		mSocketService.ConnectWithServer("csgHost");
		mThread = new Thread(mSocketService);
		mThread.start();
		mIsOpen = true;
	}
	
	/**
	 * 关闭连接
	 */
	private void close()
	{
		AJLog.i("AJActivityConnService", "close connection");
		if (mIsOpen)
		{
			mSocketService.SetExit();
			mThread = null;
			mSocketService = null;
			mIsOpen = false;
		}
	}
	
	/**
	 * 包装成发送内容
	 */
	private byte[] pack(int cmdId, long sequenceId, byte[] sendMessage)
	{
		TCSMoreAppPkg tcsMoreAppPkg = new TCSMoreAppPkg();
		tcsMoreAppPkg.stHeader = new TCSMoreAppPkgHead();
		tcsMoreAppPkg.stBody = new TCSMoreAppPkgBody();
		tcsMoreAppPkg.stBody.dwCurSize = sendMessage.length;
		tcsMoreAppPkg.stBody.szData = sendMessage;
		tcsMoreAppPkg.stHeader.wVersion = 1;
		tcsMoreAppPkg.stHeader.iCmdID = cmdId;
		tcsMoreAppPkg.stHeader.dwSeqID = sequenceId;
		return tcsMoreAppPkg.Pack();
	}
	
	/**
	 * 处理活动链接返回
	 */
	private void handleActivityUpdate(AJBufferStream recvBuffer)
	{
		// Unpacks from the whole frame at offset 0, not from where HandMessage left the position.
		int byteLength = recvBuffer.m_length;
		recvBuffer.SetPosition(0);
		byte[] recvByte = new byte[byteLength];
		recvBuffer.ReadBytes(recvByte, 0, byteLength);
		TCSMoreAppPkg tcsMoreAppPkg = new TCSMoreAppPkg();
		tcsMoreAppPkg.UnPack(recvByte);
		TCSGetActivityRes tcsGetActivityRes = new TCSGetActivityRes();		
		tcsGetActivityRes.UnPack(tcsMoreAppPkg.stBody.szData);
		// A zero iRet gives a map with activityId and newActivity; any other value gives errorNo
		// carrying iRet. Both carry sequenceId so handleResponse can find the callback.
		if (tcsGetActivityRes.stResult.iRet == 0)
		{
			HashMap<String, Object> mapRequestInfo = new HashMap<String, Object>();
			mapRequestInfo.put("sequenceId", tcsMoreAppPkg.stHeader.dwSeqID);
			mapRequestInfo.put("activityId", tcsGetActivityRes.dwServerActID);
			mapRequestInfo.put("newActivity", tcsGetActivityRes.dwNewActivity);
			AJMethodUtils.performSelector(this, "handleResponse", mapRequestInfo);
		}
		else
		{
			HashMap<String, Object> mapRequestInfo = new HashMap<String, Object>();
			mapRequestInfo.put("sequenceId", tcsMoreAppPkg.stHeader.dwSeqID);
			mapRequestInfo.put("errorNo", tcsGetActivityRes.stResult.iRet);
			AJMethodUtils.performSelector(this, "handleResponse", mapRequestInfo);
		}
	}
	
	/**
	 * 返回响应
	 */
	private void handleResponse(HashMap<String, Object> requestInfo)
	{
		long iSequenceId = (Long)requestInfo.get("sequenceId");
		// An error reply reaches the callback without sequenceId, like the other error maps here.
		if (requestInfo.containsKey("errorNo")) requestInfo.remove("sequenceId");
		if (mCallBackMap.containsKey(iSequenceId))
		{
			IRequestCallBack cb = mCallBackMap.get(iSequenceId);
			if (cb != null)
			{
				cb.RequestFinished(requestInfo);
			}
			removeRequestCallBack(iSequenceId);
		}
		
		// Runs even when the reply matched no callback, so an unmatched reply with nothing pending
		// also closes the connection.
		if (mCallBackMap.size() == 0)
		{
			close();
		}
	}
	
	/**
	 * 增加请求回掉
	 */
	private void addRequestCallBack(long sequenceId, IRequestCallBack cb)
	{
		if (mCallBackMap != null)
		{
			if (!mCallBackMap.containsKey(sequenceId))
			{
				mCallBackMap.put(sequenceId, cb);
			}
		}
	}
	
	/**
	 * 移除请求回掉
	 */
	private void removeRequestCallBack(long sequenceId)
	{
		if (mCallBackMap != null)
		{
			if (mCallBackMap.containsKey(sequenceId))
			{
				mCallBackMap.remove(sequenceId);
			}
		}
	}
	
	/**
	 * 增加定时器
	 */
	private void startTimer(long sequenceId)
	{
		// The returned handle is what endTimer later passes to sCancelPerformSelector.
		final int iTimeId = AJMethodUtils.sPerformSelector(this, "checkTimeout", Long.valueOf(sequenceId), 120.0F);
		if (mCheckTimeMap != null)
		{
			mCheckTimeMap.put(sequenceId, iTimeId);
		}
	}
	
	/**
	 * 移除定时器
	 */
	private void endTimer(long sequenceId)
	{
		if (mCheckTimeMap != null)
		{
			if (mCheckTimeMap.containsKey(sequenceId))
			{
				int iTimeId = mCheckTimeMap.get(sequenceId);
				AJMethodUtils.sCancelPerformSelector(iTimeId);
				mCheckTimeMap.remove(sequenceId);
			}
		}
	}
	
	/**
	 * 检测时间是否超时
	 */
	private void checkTimeout(Long sequenceId)
	{
		if (sequenceId >= 0)
		{
			// Reached only if no reply came first, since a reply cancels the timer and removes the
			// callback; the callback gets errorNo 9961472 without a sequenceId, and the connection
			// stays open.
			IRequestCallBack cb = mCallBackMap.get(sequenceId);
			if (cb != null)
			{
				HashMap<String, Object> mapRequestInfo = new HashMap<String, Object>();
				mapRequestInfo.put("errorNo", 9961472);
				cb.RequestFinished(mapRequestInfo);
				removeRequestCallBack(sequenceId);
			}
			mCheckTimeMap.remove(sequenceId);
		}
	}
}
