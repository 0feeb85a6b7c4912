/*
 * Declares authentication and crypto entry points whose bodies are native and implemented outside
 * Java through JNI. The class keeps no Java state, so any key, signature or ticket set here lives
 * on the native side between calls. Calling any method before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.welvaRen.network;

/**
 * @Description: 认证登录的相关密码操作
 */
public class AJAuthPackInterface
{
	public static native byte[] Encrypt(byte[] byteSource, String szKey);

	public static native byte[] Decrypt(byte[] byteSource, String szKey);

	public static native byte[] Md5HashBuffer(byte[] bytes);

	/**
	 * Encrypt and Decrypt receive a key argument on each call, apart from this setter.
	 */
	public static native void SetEncryptKey(String szKey);

	public static native String GetVerifyCodeURL();

	public static native int HandleMconnRes(byte[] bytes);

	public static native long GetUin();

	public static native void SetTGTGT(byte[] sTemp, byte[] sTemp2);

	public static native void SetSigInfo(int uiKeyType, byte[] psig_info);

	public static native byte[] GetSigInfo(int uiKeyType);

	public static native void SetApplicationIDs(long[] dwAppID);

	public static native void SetDeviceGUID(String DeviceGUID);

	public static native byte[] AuthWithSavedInfo(long uin);

	public static native byte[] AuthWithTGT();

	//邮箱登陆
	public static native byte[] AuthWithEmailAccount(String account, String password);

	public static native byte[] AuthWithAccount(long uin, String password);

	public static native byte[] GetTGTGT();

	public static native byte[] GetSigKey(int uiKeyType);

	public static native byte[] GetGTKey();

	// 获取重定向后的IP
	public static native long GetRedirectHost();

	// 获取重定向后的端口号
	public static native int GetRedirectPort();

	//发送验证码登录
	public static native byte[] AuthWithVerifyCode(String szVerifyCode);

}
