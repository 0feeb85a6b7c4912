/*
 * Ad response made of a TCSADResponseHead, an order count and an array of order entries. The count
 * is a field separate from the array's length.
 */
package com.welvaRen.network.protocol;

public class TCSADRes implements IPackUnPack {
	public TCSADResponseHead stResult;
	public long dwOrderCount;
	public TCSADOrderInfo astOrderInfo[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
