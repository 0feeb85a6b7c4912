package com.welvaRen.network.protocol;

/**
 * 获取历史反馈请求
 * 
 */
public class TIgamePlusGetUserQuestionReq implements IPackUnPack {
	/**
	 * Paged, time-bounded request for past feedback.
	 */
	public long dwIndex;			// 历史反馈起始位置
	/**
	 * Upper bound on the number of entries returned.
	 */
	public long dwSize;				// 历史反馈总条数上限
	/**
	 * Earliest and latest feedback times bound the query.
	 */
	public long dwBegintime;		// 最早的反馈时间
	public long dwEndtime;			// 最晚的反馈时间

	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量

}
