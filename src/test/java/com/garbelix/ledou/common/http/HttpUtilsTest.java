/*
 * Checks that, when the HttpUtils.PORTAL property is set, getHttpURLConnection sends any url to
 * that base while keeping its path and query. Without the property the url is used unchanged. An
 * echo server returns the request URI it received.
 */
package com.garbelix.ledou.common.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

	@After
	public void clearSetting() {
		// Clears the property so a setting from one test never redirects the next.
		System.clearProperty(HttpUtils.PORTAL);
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection con = HttpUtils.getHttpURLConnection(url);
		return new String(HttpUtils.InputStreamToByte(con.getInputStream()), "UTF-8");
	}

	@Test
	public void portalSettingReplacesSchemeHostAndPort() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// The base ends with a slash, yet each echoed path starts with a single one, so the
			// slash is not doubled.
			System.setProperty(HttpUtils.PORTAL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			assertEquals("/ajax?g_ut=3&iAjaxType=39&iType=9", fetch("http://fg.html5.qq.com/ajax?g_ut=3&iAjaxType=39&iType=9"));
			// A url with its own port and a url with no path both reach this server; the second
			// arrives as /?feed=1.
			assertEquals("/", fetch("http://update.example:28000/"));
			assertEquals("/?feed=1", fetch("http://stat.example?feed=1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutSettingTheCodesHostStands() {
		HttpURLConnection con = HttpUtils.getHttpURLConnection("http://update.example:28000/wup");
		assertEquals("http://update.example:28000/wup", con.getURL().toString());
	}
}
