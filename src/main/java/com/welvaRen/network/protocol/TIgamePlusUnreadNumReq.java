/*
 * Carries an unread count request for a single uin, packed natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUnreadNumReq implements IPackUnPack {

    public long dwUin;
    
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
