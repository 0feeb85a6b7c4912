/*
 * Fetches a URL with a plain HttpURLConnection GET and returns the whole response body as one
 * string. AJTask.call runs it and passes the result, or the thrown error, to the listener.
 */
package com.welvaRen.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AJHttpTask extends AJTask<String> {
	
	private String url;
	
	public AJHttpTask(AJTaskListener _listener , String _url) {
		super(_listener);
		url = _url;
	}

	@Override
	public String get() throws Exception {
		// Trimming guards against stray whitespace around the stored address, which would
		// otherwise make URL parsing fail.
		URL url = new URL(this.url.trim());
		HttpURLConnection uc = (HttpURLConnection) url.openConnection();
		uc.setDoInput(true);
		InputStream is = uc.getInputStream();
		InputStreamReader inputReader = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(inputReader);
		String inputLine = null;
		StringBuffer sb = new StringBuffer();
		// readLine drops line terminators, so the lines are joined with no separators, and "a\nb"
		// comes back as "ab".
		while ((inputLine = reader.readLine()) != null) {
			sb.append(inputLine);
		}
		String result = sb.toString();
		inputReader.close();
		reader.close();
		if (is != null) {
			is.close();
		}
		uc.disconnect();
		return result;
	}
}
