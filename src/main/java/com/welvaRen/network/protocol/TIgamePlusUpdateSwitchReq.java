/*
 * Carries a switch update request that wraps one switch info struct.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUpdateSwitchReq implements IPackUnPack {

	public TIgamePlusSwitchInfoStruct stInfo;
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
