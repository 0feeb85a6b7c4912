/*
 * Runs a TCP client loop on its own thread. A ConnectWithServer overload stores the host, port and
 * timeout and creates an unconnected socket. run then connects and, every 50 ms, checks the
 * network, moves queued outgoing messages into one send buffer, writes part of it, reads whatever
 * bytes are available and hands them to the delegate to split into messages. Other threads queue
 * messages through SendProtocol under a lock on the send queue, and run drains that queue under
 * the same lock. ConnectWithServer and SetDelegate must be called before run, because run
 * dereferences both the socket and the delegate.
 */
package com.welvaRen.network;

import com.welvaRen.manager.config.AJConfigInfo;
import com.welvaRen.manager.config.AJConfigInfoManager;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJTools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class AJSocketService implements AJSocketDelegate, Runnable {

	/**
	 * Default connect timeout in milliseconds, used by the constructor and by SetMaxTimeOut(0).
	 */
	private static final int MAX_TIME_OUT = 10000; // ms
	/**
	 * Caps how many buffered bytes ProcessSend writes in one loop pass.
	 */
	private static final int SOCKET_BUFFER_SIZE = 4096;
	/**
	 * Set when a timeout led to a retry with reloaded config; while it is true, a later
	 * IOException in connect reports no error 2.
	 */
	private boolean mIsRepeat = false;
	private boolean mIsRead = false;
	private boolean mIsNeedReconnect = false;
	private boolean mIsError = false;
	private Socket m_socket;
	/**
	 * Filled by caller threads and emptied by run into m_sendBuffer; both sides synchronize on
	 * this vector.
	 */
	private Vector<AJBufferStream> m_sendQuene = new Vector<AJBufferStream>();
	/**
	 * Receives messages through RecvProtocol and is handed to HandMessage on every successful
	 * pass; nothing here clears it.
	 */
	private Vector<AJBufferStream> m_recvQueue = new Vector<AJBufferStream>();
	private AJBufferStream m_sendBuffer = new AJBufferStream();
	private AJBufferStream m_recvBuffer = new AJBufferStream();
	private AJSocketServiceDelegate m_delegate = null;
	private boolean m_exit = false;
	/**
	 * Count of received bytes the delegate has not yet packed; it is replaced by the value
	 * PackRecvData returns.
	 */
	private int m_receiveLength = 0;
	private String m_host = "";
	private int m_port = 0;
	/**
	 * Connect timeout in milliseconds; config and argument values are seconds, e.g. 5 becomes
	 * 5000.
	 */
	private int m_maxTimeOut;
	private String mServerName;

	public AJSocketService() {
		m_delegate = null;
		m_maxTimeOut = MAX_TIME_OUT;
	}

	public void SetDelegate(AJSocketServiceDelegate delegate) {
		m_delegate = delegate;
	}

	/**
	 * Takes the IP, port and timeout in seconds for the named server from the config manager, and
	 * keeps the name so a reconnect can look it up again.
	 */
	public void ConnectWithServer(String serverName) {
		mServerName = serverName;
		AJConfigInfo configInfo = AJConfigInfoManager.getInstance().getConfigInfo(mServerName, true);
		m_host = configInfo.getServerIP();
		m_port = configInfo.getServerPort();
		m_maxTimeOut = configInfo.getServerTimeOut() * 1000;
		ConnectWithServer();
	}

	public void ConnectWithServer(String host, int port, int timeOut) {
		m_host = host;
		m_port = port;
		m_maxTimeOut = timeOut * 1000;
		ConnectWithServer();
	}

	/**
	 * Only creates a fresh unconnected socket; the real connect happens later in connect(), called
	 * from run.
	 */
	private void ConnectWithServer() {
		AJLog.d("Login Test", "ConnectWithServer: host = " + m_host + " port = " + m_port + " serverName = " + mServerName);
		m_socket = new Socket();
	}

	public void SendProtocol(byte[] buf) {
		AJBufferStream sendMsg = new AJBufferStream();
		sendMsg.WriteBytes(buf, 0);
		SendProtocol(sendMsg);
	}

	public void SendProtocol(AJBufferStream sendMsg) {
		synchronized (m_sendQuene) {
			m_sendQuene.add(sendMsg);
		}
	}

	/**
	 * Reports error 3 when a timeout leaves no usable host or port in config, and error 2 on any
	 * other connect failure unless a timeout retry already happened.
	 */
	private void connect() {
		boolean retry = true;
		while (retry) {
		retry = false;
		mIsError = false;
		InetSocketAddress addr = new InetSocketAddress(m_host, m_port);
		try {
			m_socket.connect(addr, m_maxTimeOut);
		} catch (SocketTimeoutException e) {
			AJLog.d("AJSocketService", "connect: SocketTimeoutException | serverName = " + mServerName);
			// time out
			AJConfigInfo configInfo = AJConfigInfoManager.getInstance().getConfigInfo(mServerName);
			// On timeout, reload the server address from config and try again. Each new attempt
			// loops with a new socket, so while the config keeps giving a host and port,
			// repeated timeouts keep retrying.
			if (configInfo.getServerIP() != null && !configInfo.getServerIP().equals("") && configInfo.getServerPort() != 0) {
				// 重新读取配置文件内容再次链接服务器
				mIsRepeat = true;
				m_host = configInfo.getServerIP();
				m_port = configInfo.getServerPort();
				m_maxTimeOut = configInfo.getServerTimeOut() * 1000;
				ConnectWithServer();
				retry = true;
			} else {
				mIsRepeat = false;
				mIsError = true;
				m_delegate.HandleSocketError(3);
			}
		} catch (IOException e) {
			if (!mIsRepeat) {
				// connect failed
				mIsError = true;
				m_delegate.HandleSocketError(2);
			}
		}
		}
	}

	@Override
	public void run() {
		boolean errorOccured = false;
		// 连接
		connect();
		// An error only skips the rest of the current pass; the loop keeps running until SetExit
		// sets m_exit.
		while (!m_exit) {

			try {
				// An interrupt is swallowed, so the loop can only be stopped through SetExit.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			errorOccured = false;
			// 网络中断检测
			if (!AJTools.IsNetworkAvailable()) {
				errorOccured = true;
				mIsError = true;
				m_delegate.HandleSocketError(2);// 网络断开
			}

			if (!errorOccured) {
				// 将发送队列中的消息移入发送缓冲区
				if (m_sendQuene.size() > 0) {
					synchronized (m_sendQuene) {
						for (int i = 0; i < m_sendQuene.size(); i++) {
							AJBufferStream stream = m_sendQuene.get(i);
							// Each message is appended after the buffer's last byte while the read
							// position is saved and restored, so unsent bytes stay ahead of new
							// ones. Example: length 10 with position 4 and a 6-byte message gives
							// length 16 with position back at 4.
							stream.SetPosition(0);
							int pos = m_sendBuffer.m_position;
							m_sendBuffer.SetPosition(m_sendBuffer.m_length);
							m_sendBuffer.WriteBytesFrom(stream, 0, stream.m_length);
							m_sendBuffer.SetPosition(pos);
						}
						m_sendQuene.removeAllElements();
					}
				}

				// 发送数据
				errorOccured = ProcessSend();
				if (!errorOccured) {
					// 接收新消息
					int availableBytes = 0;
					try {
						// available() reports the bytes readable without blocking, so a pass never
						// blocks on read; 0 skips reading.
						availableBytes = m_socket.getInputStream().available();
					} catch (IOException e) {
						errorOccured = true;
						mIsError = true;
						m_delegate.HandleSocketError(5);// 读取失败
					}

					if (!errorOccured) {
						int bytesRead = 0;
						if (availableBytes > 0) {
							// 读取网络数据
							mIsRead = true;
							byte[] recvBuf = new byte[availableBytes];
							try {
								bytesRead = m_socket.getInputStream().read(recvBuf);
							} catch (IOException e) {
								errorOccured = true;
								mIsError = true;
								m_delegate.HandleSocketError(5);// 读取失败
							}
							// 处理接收到的数据
							if (bytesRead > 0 && !errorOccured) {
								m_receiveLength += bytesRead;
								// Same append-and-restore as the send side; the delegate then
								// parses from the current position, and its return value becomes
								// the unpacked byte count.
								int pos = m_recvBuffer.m_position;
								m_recvBuffer.SetPosition(m_recvBuffer.m_length);
								m_recvBuffer.WriteBytes(recvBuf, 0, bytesRead);
								m_recvBuffer.SetPosition(pos);
								m_receiveLength = m_delegate.PackRecvData(m_receiveLength, m_recvBuffer, this);
							}
						}
						if (!errorOccured) {
							// Called on every error-free pass, even when nothing new arrived.
							m_delegate.HandMessage(m_recvQueue);
						}
					}
				}
			}
		}

		try {
			m_socket.close();
		} catch (IOException e) {
			AJLog.e("AJSocketService", "Failed to close Socket:" + e.toString());
		}

		AJLog.i("AJSocketService", Thread.currentThread().toString() + "Has success to exit");
		// When set, the flags are reset, the server config is reloaded by name and run is called
		// again on this same thread, so each reconnect adds a stack frame.
		if (mIsNeedReconnect) {
			// 在线程退出并关闭socket之后再重新连接
			AJLog.d("Login Test", "reconnect serverName = " + mServerName);
			mIsNeedReconnect = false;
			mIsRead = false;
			ConnectWithServer(mServerName);
			run();
		}
	}

	/**
	 * Writes at most 4096 of the pending bytes per pass, e.g. 10000 pending bytes go out as 4096,
	 * 4096 and 1808 over three passes. Returns true after reporting error 4 when the write fails.
	 */
	private boolean ProcessSend() {
		boolean errorOccured = false;
		int writeLength = ((m_sendBuffer.AvailableBytes() < SOCKET_BUFFER_SIZE) ? m_sendBuffer.AvailableBytes() : SOCKET_BUFFER_SIZE);

		if (writeLength != 0) {
			byte[] sendBuf = new byte[SOCKET_BUFFER_SIZE];
			m_sendBuffer.ReadBytes(sendBuf, 0, writeLength);
			try {
				m_socket.getOutputStream().write(sendBuf, 0, writeLength);
				m_sendBuffer.UselessClean();
			} catch (IOException e) {
				errorOccured = true;
				mIsError = true;
				m_delegate.HandleSocketError(4);// 发送失败
			}
		}

		return errorOccured;
	}

	@Override
	public void RecvProtocol(AJBufferStream recvMsg) {
		m_recvQueue.add(recvMsg);
	}

	/**
	 * run finishes its current pass, closes the socket and returns.
	 */
	public void SetExit() {
		m_exit = true;
	}

	public void SetStart() {
		m_exit = false;
	}

	/**
	 * 0 restores the 10000 ms default; other values are seconds, e.g. 15 becomes 15000.
	 */
	public void SetMaxTimeOut(int timeOut) {
		if (timeOut == 0) {
			m_maxTimeOut = MAX_TIME_OUT;
		} else {
			m_maxTimeOut = timeOut * 1000;
		}
	}
}
