/*
 * Runs the plugin version check against a local portal served by PortalGate, then checks both the
 * request the portal logged and the decoded answer. The gate is opened before each test and closed
 * after it, so each test sees its own request log.
 */
package com.garbelix.ledou.engine.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.ledou.PortalGate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plugin check: a WUP checkPlugin POST to the portal stand-in and its reply decoded. */
@RunWith(RobolectricTestRunner.class)
public class PluginVersionCheckTest {
	private PortalGate gate;

	@Before
	public void startPortal() throws Exception {
		gate = new PortalGate(false);
	}

	@After
	public void stopPortal() {
		gate.close();
	}

	@Test
	public void checkSendsTheAppVersionAndReadsTheReply() {
		PluginVersionCheck check = new PluginVersionCheck();
		// 3: the reply came and was decoded
		assertEquals(3, check.requestPluginWUP());
		// The request log's text is the failure message, so a mismatch prints every request the
		// portal received.
		assertTrue(gate.portal.requests().toString(), gate.portal.requests().contains("WUP checkPlugin application/x-shockwave-flash v2.8"));
		// the portal has no plugin newer than the app's, so none is taken
		assertEquals("", check.getSDownLoadUrl());
	}
}
