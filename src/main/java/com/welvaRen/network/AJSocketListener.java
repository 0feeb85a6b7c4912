package com.welvaRen.network;

/**
 * 
 *接口响应回调接口.
 */
public interface AJSocketListener {
	/**
	 * 数据包获取完毕.
	 * @param results 返回数据
	 */
	public void SocketCompleted(byte[] results);
	/**
	 * 获取数据异常
	 * @param error 异常
	 */
	public void SocketFailed(Throwable error);
}
