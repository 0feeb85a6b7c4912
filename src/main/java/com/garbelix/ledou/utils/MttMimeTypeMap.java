/*
 * Lazily built singleton that answers MIME types from its own small map, holding only 3gp as
 * video/3gpp, and falls back to Android's MimeTypeMap.
 */
package com.garbelix.ledou.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;

public class MttMimeTypeMap {
	private static MttMimeTypeMap mttMimeTypeMap;
	
	private HashMap<String, String> mWhiteListMap = new HashMap<String, String>();
	
	private MttMimeTypeMap()
	{
		;
	}
	
	public static MttMimeTypeMap getSingleton()
	{
		if (null == mttMimeTypeMap) {
			mttMimeTypeMap = new MttMimeTypeMap();
			mttMimeTypeMap.mWhiteListMap.put("3gp", "video/3gpp");
		}
		return mttMimeTypeMap;
	}
	
	public String getMimeTypeFromExtension(String extension)
	{
		String mimeType = null;
		if (null != extension && extension.length() > 0 ) {
			// Lowercased here so "3GP" matches, but the fallback gets the original string.
			mimeType = mWhiteListMap.get(extension.toLowerCase());
			if (null != mimeType) {
				return mimeType;
			}
		}
		
		MimeTypeMap systemMap =MimeTypeMap.getSingleton();
		mimeType = systemMap.getMimeTypeFromExtension(extension);
		return mimeType;
	}
}
