/*
 * Checks how the config managers fetch and store the server list when the host screen starts. The
 * list comes from the config server and is stored in the config database by server name and
 * environment, where the tests read it back. When the config server cannot be reached, a single
 * HTTP query names a live one. The managers are recreated before and after each test because they
 * keep the context and state of their first use.
 */
package com.welvaRen.manager.config;

import static com.welvaRen.ui.AJScreenTestSupport.freshConfigManagers;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import applejuice.server.AJStandInServers;

import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AJConfigManagerTest {

	/** The managers keep the context of their first use, as for the life of a process. */
	@Before
	public void freshManagers() {
		freshConfigManagers();
	}

	@After
	public void signOut() {
		// The refusal test switches the game id to 9999, so it is set back to 1040 before
		// sign-out.
		AppleJuice.GetInstance().m_gameID = 1040;
		AppleJuice.GetInstance().Logout();
		freshConfigManagers();
	}

	/** Initialized asks the config server; its server list is stored and used by the channels. */
	@Test
	public void serverListStored() throws Exception {
		AJScreenTestSupport.servers();
		Robolectric.buildActivity(Start.class).setup();
		AJConfigDBManager db = new AJConfigDBManager(RuntimeEnvironment.getApplication());
		// Startup runs asynchronously, so the test waits until exactly one entry for this server
		// name has been stored.
		waitFor(() -> db.getConfigInfos(AJConfigInfoManager.SERVER_CSG, "release").size() == 1);
		AJConfigInfo csg = db.getConfigInfos(AJConfigInfoManager.SERVER_CSG, "release").get(0);
		assertEquals("127.0.0.1", csg.getServerIP());
		assertEquals(28405, csg.getServerPort());
		// The same timeout of 10 is also expected through the info manager's lookup for the login
		// server.
		assertEquals(10, csg.getServerTimeOut());
		Vector<AJConfigInfo> log = db.getConfigInfos(AJConfigInfoManager.SERVER_LOG, "release");
		assertEquals(28402, log.get(0).getServerPort());
		assertEquals(10, AJConfigInfoManager.getInstance().getConfigInfo(AJConfigInfoManager.SERVER_LOGIN, true)
				.getServerTimeOut());
	}

	/** A game the config server does not know: the HTTP address is asked once, the list stays. */
	@Test
	public void refusedConfigKeepsList() throws Exception {
		AJStandInServers servers = AJScreenTestSupport.servers();
		Robolectric.buildActivity(Start.class).setup();
		AJConfigDBManager db = new AJConfigDBManager(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getConfigInfos(AJConfigInfoManager.SERVER_LOG, "release").size() == 1);
		// Queries from the first start are cleared so only the request made below is counted.
		servers.configUrlQueries.clear();
		AppleJuice.GetInstance().m_gameID = 9999;
		AJConfigManager.getInstance(RuntimeEnvironment.getApplication()).requestConfig();
		waitFor(() -> servers.configUrlQueries.size() == 1);
		assertEquals("format=xml&env=release", servers.configUrlQueries.get(0));
		// Runs the main looper for another second so that any retry would show up as a second
		// query.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(1, servers.configUrlQueries.size());
		// The stored list still holds the port from the first start.
		assertEquals(28402, db.getConfigInfos(AJConfigInfoManager.SERVER_LOG, "release").get(0).getServerPort());
	}

	/** The config server's port closed: its HTTP address names a live one, whose list is stored. */
	@Test
	public void configServerOutOfReachAskedThroughHttp() throws Exception {
		AJStandInServers servers = AJScreenTestSupport.servers();
		AJConfigService.getInstance().close();
		AJConfigDBManager db = new AJConfigDBManager(RuntimeEnvironment.getApplication());
		AJConfigInfo cfg = new AJConfigInfo();
		cfg.setServerName(AJConfigInfoManager.SERVER_CONFIG);
		cfg.setServerIP("127.0.0.1");
		// A socket bound to a free port and closed at once leaves a port with nothing listening,
		// so connecting to it fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			cfg.setServerPort(closed.getLocalPort());
		}
		cfg.setServerTimeOut(10);
		cfg.setEnvironment("release");
		Vector<AJConfigInfo> infos = new Vector<AJConfigInfo>();
		infos.add(cfg);
		// The entry is saved before Start is built so that the first config request uses it.
		db.saveConfigInfos(infos);
		servers.configUrlQueries.clear();
		Robolectric.buildActivity(Start.class).setup();
		waitFor(() -> db.getConfigInfos(AJConfigInfoManager.SERVER_LOG, "release").size() == 1);
		// Exactly one HTTP query is expected, carrying the format and env parameters.
		assertEquals("[format=xml&env=release]", servers.configUrlQueries.toString());
		assertEquals(28402, db.getConfigInfos(AJConfigInfoManager.SERVER_LOG, "release").get(0).getServerPort());
	}
}
