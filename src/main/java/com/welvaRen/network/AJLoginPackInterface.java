package com.welvaRen.network;

/**
 * JNI bridge whose methods are implemented in native code. A Result is filled in by the native
 * side for the None and Syn commands.
 */
public class AJLoginPackInterface
{
	// 用于结果回调的类
	public class Result
	{
		public int m_requestID = -1;
		public int m_retCode;
		public byte[] m_retBuffer;
	}

	/***
	 * 
	 * @param data
	 *            需要处理的数据
	 */
	native static void HandleTpduCmdNone(byte[] data, Result result);

	/***
	 * 
	 * @param data
	 *            需要处理的数据
	 */
	native static void HandleTpduCmdSyn(byte[] data, Result result);

	/***
	 * 
	 * @param data
	 *            需要处理的数据
	 */
	native static int HandleTpduCmdIdent(byte[] data);

	/***
	 * 
	 * @param data
	 *            需要处理的数据
	 */
	native static int HandleTpduCmdStop(byte[] data);

	/***
	 * 
	 * @param data
	 *            需要处理的数据
	 */
	native static int HandleTpduCmdChgSkey(byte[] data);

	/**
	 * Returns a packed login request for the given account.
	 */
	native static byte[] LoginPlatform(long accountNo);

	/***
	 * 
	 * @param iPlatformId
	 *            平台类型
	 * @param data
	 *            可变长度数据
	 * @param length
	 *            可变长度数据大小
	 */
	native static byte[] SendCrsMsg(int iPlatformId, long Uin, byte[] data, int length);
}
