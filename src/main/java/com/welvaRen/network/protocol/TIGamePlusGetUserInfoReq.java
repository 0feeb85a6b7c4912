/*
 * User info query that wraps nothing but a TIGamePlusUserReq block.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetUserInfoReq implements IPackUnPack {

	public TIGamePlusUserReq stUserReq;

	public native byte[] Pack();

	public native int UnPack(byte[] dataStr);
}
