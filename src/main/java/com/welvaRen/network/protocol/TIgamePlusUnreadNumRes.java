/*
 * Holds an unread count reply: the response head and a count.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUnreadNumRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwNum;
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
