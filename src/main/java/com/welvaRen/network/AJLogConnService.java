/*
 * Uploads stored log records to a log server in batches and deletes each record the server
 * accepts. StartService fires a Timer at once and then every configured interval; the timer thread
 * only posts a message, so ReportLog runs on the Handler's thread. ReportLog opens a socket
 * connection, sends up to 200 records and arms a timeout for each. Replies are cut into 12-byte
 * answers; each answer cancels its timeout and drops its record from m_mapReport. The connection
 * closes once every record is answered, or on a socket error or timeout.
 */
package com.welvaRen.network;

import android.os.Handler;
import android.os.Message;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.protocol.TLogInfo;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AJLogConnService implements AJSocketServiceDelegate
{
	private static final int MAX_TIME_OUT = 120;
	private static AJLogConnService m_instance = null;
	private HashMap<Long, TLogInfo> m_mapReport = new HashMap<Long, TLogInfo>();
	private Thread m_logConnThread;
	private Timer m_timer;

	private AJSocketService m_socketService;

	private HashMap<Long, Integer> m_mapCheckTimeout = new HashMap<Long, Integer>();

	private int m_logCount = 0;

	private final Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == 1)
			{
				ReportLog();
			}
		}
	};

	public static AJLogConnService GetInstance()
	{
		if (m_instance == null)
		{
			m_instance = new AJLogConnService();
		}
		return m_instance;
	}

	private boolean m_isOpen = false;
	private int m_logFreq = 0;

	private AJLogConnService()
	{
		m_logFreq = AJDynamicConfig.GetInstance().GetLogFreq();
	}

	/**
	 * True while fewer logs were counted than the frequency read from config at construction;
	 * ReportLog resets the count to zero.
	 */
	public boolean CanEndLog()
	{
		return m_logCount < m_logFreq;
	}

	public void AddLogCount()
	{
		m_logCount++;
	}

	public void Open(String host, int port)
	{
		if(m_socketService == null)
		{
			m_socketService = new AJSocketService();
		}
		m_socketService.SetDelegate(this);
		m_socketService.ConnectWithServer("logHost");
		// Each Open starts a new thread running the socket service, which is reused if Close has
		// not cleared it.
		m_logConnThread = new Thread(m_socketService);
		m_logConnThread.start();

		m_isOpen = true;
	}

	public void Close()
	{

		if (m_isOpen)
		{
			AJLog.i("AJLogConnService", "close connection");
			if(m_socketService != null) m_socketService.SetExit();
			m_logConnThread = null;
			m_socketService = null;
			if (m_mapReport != null)
			{
				m_mapReport.clear();
			}
			m_isOpen = false;
		}
	}

	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
		while( recvQueue.size() > 0)
		{
			// The answers are handled on the thread that reads and writes the log rows.
			AJMethodUtils.performSelector(this, "HandleAnswer", recvQueue.remove(0));
		}
	}

	private void HandleAnswer(AJBufferStream msgStream)
	{
		// The log ID is read as the int at offset 3 of the 12-byte answer, and the result code as
		// the int at offset 7.
		msgStream.SetPosition(3);
		long lLogId = msgStream.ReadInt();
		// 清除定时器
		CancelSendTimer(lLogId);
		msgStream.SetPosition(7);
		int iRet = msgStream.ReadInt();
		// A non-zero result keeps the row in the database, so the next ReportLog sends it again.
		if (iRet == 0)
		{
			AJLogSqlite.GetInstance().DeleteLog(lLogId);
		}
		m_mapReport.remove(lLogId);
		AJLog.d("AJLogConnService", "HandMessage:LogId = " + lLogId);
		if (m_mapReport.isEmpty())
		{
			Close();
		}
	}

	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate)
	{
		int iLength = recvLen;
		// 按每条12字节的回包拆分; the bytes of an incomplete reply stay for the next read
		while(iLength >= 12)
		{
			AJBufferStream buffer = new AJBufferStream();
			recvBuf.ReadBytesTo(buffer, 0, 12);
			delegate.RecvProtocol(buffer);
			iLength -= 12;
		}

		return iLength;
	}
	@Override
	public void HandleSocketError(int errorCode)
	{
		AJLog.w("AJLogConnService", "HandleSocketError: " + errorCode);
		Close();
	}

	public void ReportLog()
	{
		m_logCount = 0;
		Vector<TLogInfo> vectorLogInfo = AJLogSqlite.GetInstance().GetLog();
		if (vectorLogInfo == null || vectorLogInfo.size() <= 0)
		{
			return;
		}
		Open(AJDynamicConfig.GetInstance().GetLogHost(),
				AJDynamicConfig.GetInstance().GetLogPort());
		m_mapCheckTimeout.clear();
		// At most 200 records go out per run; the rest stay in the database for later runs.
		int nCount = 200;
		if (vectorLogInfo.size() < 200)
		{
			nCount = vectorLogInfo.size();
		}
		for (int i = 0; i < nCount; i++)
		{
			TLogInfo logInfo = vectorLogInfo.get(i);

			m_mapReport.put(logInfo.GetLogId(), logInfo);
			if(m_socketService != null)
			{
				m_socketService.SendProtocol(logInfo.Pack());
				// 设置超时定时器
				StartSendTimer(logInfo.GetLogId());
			}
		}
	}

	private void StartSendTimer(Long logId)
	{
		int iTimeoutId = AJMethodUtils.sPerformSelector(this, "CheckTimeout",
				(float) MAX_TIME_OUT);
		// The returned timer ID is kept per log ID, so HandleAnswer can cancel that record's
		// timeout.
		m_mapCheckTimeout.put(logId, Integer.valueOf(iTimeoutId));
	}

	private void CancelSendTimer(Long logId)
	{
		if (m_mapCheckTimeout.containsKey(logId))
		{
			AJMethodUtils.sCancelPerformSelector(m_mapCheckTimeout.get(logId)
					.intValue());
		}
	}

	private void CheckTimeout()
	{
		AJLog.w("AJLogConnService", "CheckTimeout: time out");
		// Routes a timeout through the socket-error path, which closes the connection and clears
		// the pending records.
		HandleSocketError(9961472);
	}

	public void StartService()
	{
		AJLog.i("AJLogConnService", "Start Log Service");
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		m_timer = new Timer();
		int iLogInterval = AJDynamicConfig.GetInstance().GetLogInterval();
		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				Message message = new Message();
				message.arg1 = 1;
				m_handler.sendMessage(message);
			}
		};
		// The first report runs at once. The configured interval is multiplied by 1000 to get the
		// period in milliseconds, so 60 means once a minute.
		m_timer.scheduleAtFixedRate(timerTask, 0, iLogInterval * 1000);
	}
}
