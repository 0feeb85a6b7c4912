package com.welvaRen.network.protocol;

/**
 * 拉取消息摘要数据请求
 * 
 */
public class TIgamePlusGetMsgBatReq implements IPackUnPack {
	/**
	 * Request for a batch of message summaries, bounded by start and end IDs.
	 */
	public long dwQueryType;		// 查询方式
	public long dwNum;				// 拉取条数
	public long dwMsgBox;			// 消息类型
	public long dwStartMsgID;		// 起始消息ID
	/**
	 * Ending message ID of the range, paired with dwStartMsgID.
	 */
	public long dwEndMsgID;
	public long dwState;			// 消息状态
	
	/**
	 * Game version string packed natively; set it before calling Pack.
	 */
	public String szGameVer;		// 游戏版本
	
	public native byte[] Pack();	// 将变量转换成二进制
	public native int UnPack(byte[] raw); // 将二进制转换成变量
	
}
