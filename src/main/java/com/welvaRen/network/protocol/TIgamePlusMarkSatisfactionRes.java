/*
 * Reply carrying only a result head, serialized through native methods.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusMarkSatisfactionRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	
	public native byte[] Pack();
	public native int UnPack(byte[] raw);
}
