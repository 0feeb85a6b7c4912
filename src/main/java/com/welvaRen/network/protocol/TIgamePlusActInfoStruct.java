/*
 * Full activity record holding an id, name, digest, content, icon and picture, game and location
 * ids, an address and distance, and longitude and latitude as doubles. It also holds a source,
 * start and end times, a type, a topic template, and two single-byte values: chSubscribe and
 * chCheckin.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusActInfoStruct implements IPackUnPack {

	public long dwId;
	public String szName;
	public String szDigest;
	public String szContent;
	public String szIcon;
	public String szPicture;
	public long dwGameId;
	public long dwLocationID;
	public String szAddress;
	public long dwDistance;
	public double dLongitude;
	public double dLatitude;
	public String szSource;
	public long dwStartTime;
	public long dwEndTime;
	public long dwType;
	public String szTopicTemplate;
	public byte chSubscribe;
	public byte chCheckin;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
