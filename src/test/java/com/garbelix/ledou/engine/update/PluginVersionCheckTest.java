package com.garbelix.ledou.engine.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.ledou.common.http.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/** The plugin check: a WUP checkPlugin POST to the portal stand-in and its reply decoded. */
@RunWith(RobolectricTestRunner.class)
public class PluginVersionCheckTest {
	private final PortalServer server = new PortalServer();

	@Before
	public void startPortal() throws Exception {
		server.start(0);
		System.setProperty(HttpUtils.PORTAL, server.getBaseUrl());
	}

	@After
	public void stopPortal() {
		System.clearProperty(HttpUtils.PORTAL);
		server.stop();
	}

	@Test
	public void checkSendsTheAppVersionAndReadsTheReply() {
		PluginVersionCheck check = new PluginVersionCheck();
		// 3: the reply came and was decoded
		assertEquals(3, check.requestPluginWUP());
		assertTrue(server.requests().toString(), server.requests().contains("WUP checkPlugin application/x-shockwave-flash v2.8"));
		// the portal has no plugin newer than the app's, so none is taken
		assertEquals("", check.getSDownLoadUrl());
	}
}
