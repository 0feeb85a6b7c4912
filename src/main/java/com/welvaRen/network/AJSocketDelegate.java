package com.welvaRen.network;

/**
 * Receives a single protocol message once it has been split from the socket stream.
 */
public interface AJSocketDelegate
{
	/***
	 * 处理收到的消息
	 * @param buffer
	 * 			收到的协议
	 */
	public void RecvProtocol(AJBufferStream buffer);
}
