/*
 * Request that adds honor events, made of an int count iNum and a long array of event ids kept
 * separate from that count.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddHonorEventReq implements IPackUnPack {

	public int iNum;
	public long eventIdArray[];

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
