/*
 * Holds a switch update reply that carries only the response head.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusUpdateSwitchRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	@Override
	public native byte[] Pack();
	@Override
	public native int UnPack(byte[] bBuffer);

}
