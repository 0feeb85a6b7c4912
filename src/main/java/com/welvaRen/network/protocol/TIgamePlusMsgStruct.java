/*
 * Message record used by both message replies, holding IDs, box, type, times, parent ID, peer
 * number and name, subject, state, body and action info.
 */
package com.welvaRen.network.protocol;

/**
 * 消息结构
 * 
 */
public class TIgamePlusMsgStruct implements IPackUnPack {
	/** 整体信息 */
	public long dwMsgId;
	public long dwMsgBox;
	public long dwMsgType;
	public long dwCreateTime;
	public long dwUpdateTime;
	public long dwFatherMsgId;

	public long dwPeerUin;
	public String szPeerName;
	/** 消息信息 */
	public String szSubject;
	public long dwState;
	public String szBody;

	public String szActionInfo;

	public native byte[] Pack();	
	public native int UnPack(byte[] raw); 

}
