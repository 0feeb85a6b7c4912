/*
 * Opens an asset stream, falling back to the same name under zh/, and returns null when both fail
 * or the context is null, so callers must check for null and close the stream.
 */
package com.garbelix.ledou.utils;

import android.content.Context;

import java.io.InputStream;

public class LocalAssets {
	/**
	 * 获得assets资源文件,找不到时改读zh目录下的同名文件
	 * @param context
	 * @param assetsFile 需要获得的assets文件名
	 * @return 对应的Assets资源
	 */
	public static InputStream getLocalAssetsInput(Context context,String assetsFile)
	{
		InputStream In = null;
		if(context != null)
		{
			String strDefault = "zh/" + assetsFile;
			String strLocaleFile = assetsFile;
			try {
				//直接打开文件
				In = context.getAssets().open(strLocaleFile);
			} catch (Exception e) {
				try {
					//读取zh目录下的文件
					In = context.getAssets().open(strDefault);
				} catch (Exception e1) {
				}
			}	
		}
		
		return In;
	}
}
