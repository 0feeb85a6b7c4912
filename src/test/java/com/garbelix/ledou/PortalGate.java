/*
 * Relays the app's HTTP traffic to a PortalServer through a loopback HttpServer whose address goes
 * into the HttpUtils.PORTAL system property, so tests can hold, cut or stop that traffic. The
 * latch gates /swf/ requests, and cutPlugins truncates /plugins/ replies and takes the gate down
 * with them. start(port) brings the gate back on the same port so the property stays valid.
 * waitFor and nextStarted poll while idling the Robolectric main looper, and close undoes
 * everything the constructor set up.
 */
package com.garbelix.ledou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garbelix.ledou.common.http.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import portal.PortalServer;

/**
 * Test helper: a loopback HTTP server that the app is pointed at and that passes each request on
 * to the portal stand-in. Swf requests wait until open() is called; while cutPlugins is set, the
 * gate stops half way through a plugin package.
 */
public class PortalGate {
	public final PortalServer portal = new PortalServer();
	public volatile boolean cutPlugins = false;
	private final CountDownLatch open;
	private HttpServer http;

	public PortalGate(boolean holdSwf) throws Exception {
		// A count of 0 lets await return at once, so swf requests pass straight through unless
		// holdSwf was asked for.
		open = new CountDownLatch(holdSwf ? 1 : 0);
		portal.start(0);
		start(0);
		System.setProperty(HttpUtils.PORTAL, "http://127.0.0.1:" + http.getAddress().getPort());
	}

	/** Starts passing requests on again, on the port it had. */
	public void start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// A cached pool gives each exchange its own thread, so a request held at the latch does
		// not block the others.
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().toString();
			try {
				if (path.startsWith("/swf/")) {
					open.await();
				}
				HttpURLConnection c = (HttpURLConnection) new URL(portal.getBaseUrl() + path).openConnection();
				c.setRequestMethod(exchange.getRequestMethod());
				// Only these two request headers are copied; Range is what lets a download resume
				// from a partial file.
				for (String header : new String[] {"Range", "Content-Encoding"}) {
					String value = exchange.getRequestHeaders().getFirst(header);
					if (value != null) {
						c.setRequestProperty(header, value);
					}
				}
				if ("POST".equals(exchange.getRequestMethod())) {
					c.setDoOutput(true);
					c.getOutputStream().write(exchange.getRequestBody().readAllBytes());
				}
				int code = c.getResponseCode();
				// From status 400 on, the body is in the error stream, which can be null, hence
				// the empty-body fallback below.
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				if (c.getContentType() != null) {
					exchange.getResponseHeaders().set("Content-Type", c.getContentType());
				}
				// For HttpServer a length of -1 means no body, while 0 would mean a chunked body
				// of any length.
				exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (cutPlugins && path.startsWith("/plugins/")) {
					// the connection drops half way: the gate goes down with it
					out.write(body, 0, body.length / 2);
					out.flush();
					// Stopping the server refuses later requests too, until a test calls start
					// with the old port.
					exchange.getHttpContext().getServer().stop(0);
					return;
				}
				out.write(body);
				out.close();
			} catch (Exception e) {
				// Any failure closes the exchange without a reply, so the client sees a broken
				// connection.
				exchange.close();
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void open() {
		open.countDown();
	}

	public void stop() {
		http.stop(0);
	}

	/** Runs the main looper until done (at most 10 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the messages already posted to the main looper, so handler callbacks
			// happen between polls.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the app starts (at most 10 s). */
	public static Intent nextStarted() throws Exception {
		// A one-element array lets the lambda hand the intent out.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public void close() {
		// Releasing the latch first frees any handler thread still waiting on it.
		open();
		http.stop(0);
		portal.stop();
		System.clearProperty(HttpUtils.PORTAL);
	}
}
