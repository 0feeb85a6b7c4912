/*
 * Converts bitmaps to and from byte arrays, and resources into bitmaps, with null standing for no
 * image on both sides.
 */
package com.garbelix.ledou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * Null for null or empty bytes (blobs that were never stored).
	 */
	public static Bitmap bytesToBimap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// BitmapFactory also returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The bitmap as PNG bytes, null for no bitmap.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap resourceToBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
