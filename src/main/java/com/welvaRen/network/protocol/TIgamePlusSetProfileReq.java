/*
 * Carries a profile update request for one uin with integral and status values, packed by native
 * code.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSetProfileReq implements IPackUnPack {

	public long dwUin;
	public int iIntegral;
	public int iStatus;

	@Override
	public native byte[] Pack();

	@Override
	public native int UnPack(byte[] bBuffer);

}
