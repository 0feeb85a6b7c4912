/*
 * Shorter form of TIgamePlusActInfoStruct that drops the content, picture, source, topic template
 * and chCheckin. It keeps the id, name, digest, game and location ids, address, distance,
 * coordinates, times, type, icon and chSubscribe.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusActSimepleInfoStruct implements IPackUnPack {

	public long dwId;
	public String szName;
	public String szDigest;
	public long dwGameId;
	public long dwLocationID;
	public String szAddress;
	public long dwDistance;
	public double dLongitude;
	public double dLatitude;
	public long dwStartTime;
	public long dwEndTime;
	public long dwType;
	public String szIcon;
	public byte chSubscribe;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
