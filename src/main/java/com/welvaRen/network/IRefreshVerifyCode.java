/*
 * AJWLogin calls RefreshSuccess or RefreshFailed after a picture download, and Refresh when a
 * typed code is refused.
 */
package com.welvaRen.network;

/**
 * Receiver of the verify-code events of AJWLogin: a new picture, a failed refresh, or a rejected
 * code that asks for a new picture.
 */
public interface IRefreshVerifyCode
{
	void RefreshSuccess(byte[] imageByte);

	void RefreshFailed();

	void Refresh();
}
