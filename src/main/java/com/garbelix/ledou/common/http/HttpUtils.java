/*
 * Holds the shared HTTP helpers. Download tasks, WUP posts and the player's movie loader open
 * their connections through getHttpURLConnection, which first passes the URL through toPortal.
 * InputStreamToByte drains a response stream into memory.
 */
package com.garbelix.ledou.common.http;

import com.garbelix.ledou.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens every HTTP connection of the app. The system property {@link #PORTAL} (a base address
 * such as http://127.0.0.1:8080) points the code's fixed hosts at another server: when it is set,
 * the scheme, host and port of each http(s) URL are replaced by it and the path and query stay.
 * Unset, the URLs are opened as they are.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	public static final String PORTAL = "ledou.portal";

	/**
	 * Returns the connection for the URL, or null when it cannot be opened (callers catch the use
	 * of a null connection with their own try).
	 */
	public static HttpURLConnection getHttpURLConnection(String url) {
		try {
			return (HttpURLConnection) new URL(toPortal(url)).openConnection();
		} catch (Exception e) {
			Logger.e(TAG, "[getHttpURLConnection] url=" + url + " exception=" + e.getMessage());
			return null;
		}
	}

	static String toPortal(String url) {
		String base = System.getProperty(PORTAL);
		// An unset or empty property, or a null url, returns the url unchanged.
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		String scheme = start < 0 ? "" : url.substring(0, start).toLowerCase();
		// A url with no "://", or with a scheme such as file or content, passes through untouched.
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		String rest = url.substring(end);
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (rest.startsWith("/") ? rest : "/" + rest);
	}

	/**
	 * Reads the stream to its end and returns all its bytes.
	 */
	public static byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies 1 KB at a time until read returns -1 and leaves the stream open.
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
