/*
 * Keeps one shared, process-wide map of decoded bitmaps keyed by name. LoadImage looks up the map
 * first and otherwise resolves a drawable with that name by reflection on
 * AJGlobalInfo.game_R_className, decodes it with the AppleJuice context and stores the result.
 * StoreImage and FetchImage give plain map access, and AJImageView uses them with image URLs as
 * keys.
 */
package com.welvaRen.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;

public class AJImageCache {
	private HashMap<String, Bitmap> m_imagesMap = null;
	private static AJImageCache sInstance = null;

	public AJImageCache() {
		m_imagesMap = new HashMap<String, Bitmap>();
	}

	/**
	 * The shared instance is created on the first call.
	 */
	public static AJImageCache GetInstance() {
		if (sInstance == null) {
			sInstance = new AJImageCache();
		}
		return sInstance;
	}

	public void StoreImage(String imageName, Bitmap bm) {
		m_imagesMap.put(imageName, bm);
	}

	public Bitmap FetchImage(String imageName) {
		return m_imagesMap.get(imageName) == null ? null : m_imagesMap
				.get(imageName);
	}

	public Bitmap LoadImage(String imageName) {
		Bitmap bm = null;
		// A key mapped to null is removed, and the image is then loaded again from resources.
		if (m_imagesMap.containsKey(imageName)) {
			bm = m_imagesMap.get(imageName);
			if (bm != null)
				return bm;
			else
				m_imagesMap.remove(imageName);
		}

		int imgID = AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"drawable", imageName);
		// -1 means no drawable with that name exists, and the result is then null; a null context
		// also returns null.
		if (imgID != -1) {
			if (AppleJuice.GetInstance().GetContext() == null) {
				return null;
			} else {
				bm = BitmapFactory.decodeResource(AppleJuice.GetInstance()
						.GetContext().getResources(), imgID);
				if (bm != null)
					m_imagesMap.put(imageName, bm);
			}
		} else {
			bm = null;
		}
		return bm;
	}

	public HashMap<String, Bitmap> getHashMap() {

		if (m_imagesMap != null) {
			return m_imagesMap;
		}
		return null;
	}

	/**
	 * Drops every entry, for both resource and URL keys.
	 */
	public void Purge() {
		m_imagesMap.clear();
	}
}
