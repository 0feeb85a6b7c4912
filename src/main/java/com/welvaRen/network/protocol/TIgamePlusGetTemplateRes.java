/*
 * Share-template reply that declares dwNum ahead of the result head, followed by the template
 * array; conversion happens in native code.
 */
package com.welvaRen.network.protocol;

/**
 * 获取分享模板返回
 */
public class TIgamePlusGetTemplateRes  implements IPackUnPack{
	public long dwNum;
	public TCrsSvcResponseHead stResult;
	public TIgamePlusShareTemplateStruct[] astInfo;

	@Override
	public native byte[] Pack();	
	@Override
	public native int UnPack(byte[] raw); 

}
