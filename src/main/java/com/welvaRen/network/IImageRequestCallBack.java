/*
 * Two callbacks: the decoded bitmap on success, or a failure with no details.
 */
package com.welvaRen.network;

import android.graphics.Bitmap;

/**
 * Result of an image download by AJURLService.
 */
public interface IImageRequestCallBack
{
	void DownloadImageSuccess(Bitmap bitmap);

	void DownloadImageFailed();
}
