/*
 * Extracts every file entry of a zip archive under a target folder, keeping each entry's relative
 * path. Directory entries become folders, and file entries are streamed through an 8 KB buffer. An
 * IOException stops the loop and propagates, leaving files already written in place, and the
 * archive is closed in every case.
 */
package com.garbelix.ledou.utils.gzip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Unpacks the zip into folderPath. A file already there is replaced only when isChange.
	 */
	public static void upZipFile(File zipFile, String folderPath, boolean isChange)
			throws IOException {
		File folder = new File(folderPath);
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// With isChange false, files already present are kept, so a second run only fills
				// in what is missing.
				if (out.exists() && !isChange) {
					continue;
				}
				// Parent folders are made here too, since an archive need not list a directory
				// entry before the files inside it.
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					// Each entry's streams are closed before the next entry, so only one pair is
					// open at a time.
					in.close();
					os.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
