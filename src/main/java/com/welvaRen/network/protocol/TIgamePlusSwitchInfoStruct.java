/*
 * Holds a push switch and start and end remind values as ints for native packing.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSwitchInfoStruct implements IPackUnPack {

	public int iPushSwitch;
	public int iStartRemind;
	public int iEndRemind;
	
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
