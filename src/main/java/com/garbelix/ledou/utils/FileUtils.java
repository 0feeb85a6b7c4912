/*
 * Copies a file through an 8 KB buffer and reports failure as false plus a warning log rather than
 * as an exception.
 */
package com.garbelix.ledou.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies src over dst; false when src cannot be read or dst written.
	 */
	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// Opened only after src has opened, so a missing src leaves dst untouched; an existing
			// dst is truncated.
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			Logger.w("FileUtils", "[copyFile] " + src + " -> " + dst + ": " + e.getMessage());
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
