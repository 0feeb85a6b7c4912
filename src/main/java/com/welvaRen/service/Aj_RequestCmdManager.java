/*
 * Queues raw command packets in a Vector that callers may also reach directly.
 */
package com.welvaRen.service;

import java.util.Vector;

/*请求命令包缓存类
 * 取出时清空缓存，返回最早加入的命令包
 */
public class Aj_RequestCmdManager {
	public Vector<byte[]> RequestCmdPool = new Vector<byte[]>();

	/**
	 * Drains the whole pool and returns only the oldest packet, dropping the rest; an empty pool
	 * makes elementAt throw.
	 */
	public byte[] GetMsgByteFromRequestPool() throws Exception {
		byte[] cmdStr;
		Vector<byte[]> tmpCmd = new Vector<byte[]>();
		while (!CmdPoolIsEmpty()) {
			cmdStr = RequestCmdPool.elementAt(0);

			// 添加到未决命令组
			tmpCmd.addElement(cmdStr);
			RequestCmdPool.removeElementAt(0);
		}

		return tmpCmd.elementAt(0);
	}

	public boolean CmdPoolIsEmpty() {
		if (RequestCmdPool.size() == 0) {
			return true;
		}
		return false;
	}

	public void ClearPool() {
		RequestCmdPool.removeAllElements();
	}
}
