/*
 * Runs the self-update end to end with PortalGate in front of the portal. The installed version is
 * set below the portal's plugin, so an update check brings up a confirm dialog. The confirm
 * downloads plugin-v2.8.apk into the hashed plugins path through a .tmp part file, and the
 * finished file goes to the installer as an ACTION_VIEW intent. The cases cover a check started by
 * hand, one found at launch, a download cut half way and then resumed, and a server that ignores
 * Range.
 */
package com.garbelix.ledou.engine.update;

import static com.garbelix.ledou.PortalGate.nextStarted;
import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.CallBrowserActivity;
import com.garbelix.ledou.ui.SplashActivity;
import com.garbelix.ledou.ui.base.MessageBox;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Self-update (AppUpdate from "check update", GameZoneUpdate in the game centre): the WUP
 * checkPlugin answer, the confirm, the package download with Range into the plugins folder and the
 * hand-over to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private PortalGate gate;
	private Application app;
	private ActivityController<GameZoneActivity> centre;
	private File apk;

	@Before
	public void setUp() throws Exception {
		gate = new PortalGate(false);
		app = RuntimeEnvironment.getApplication();
		StartApp.giveThePhoneAnImei();
		// an app older than the portal's plugin
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.7";
		// the game centre, whose More page offers "check update"
		centre = Robolectric.buildActivity(GameZoneActivity.class).setup();
		apk = new File(CommonUtils.getHashSavePathSuffix("/sdcard/QPetFight/plugins/", "plugin-v2.8.apk"));
		// Deleting the package and its .tmp part means every test starts with no partial download
		// to resume.
		apk.delete();
		new File(apk + ".tmp").delete();
	}

	@After
	public void tearDown() {
		// The flag is reset so a version found in one test is not offered in the next.
		AppEngine.getInstance().setHasNewVersion(false);
		centre.pause().stop().destroy();
		gate.close();
		apk.delete();
		new File(apk + ".tmp").delete();
	}

	/** Asks for an update and confirms the offered one. */
	private void confirmUpdate() throws Exception {
		// The dialog showing before the call is recorded so the wait can tell the new offer from
		// it.
		Dialog before = ShadowDialog.getLatestDialog();
		new AppUpdate(centre.get()).updatePlugin();
		confirm(before);
	}

	private void confirm(final Dialog before) throws Exception {
		offer(before).getLeftButton().performClick();
	}

	/** Waits for the dialog that offers the update. */
	private MessageBox.DefineDialog offer(final Dialog before) throws Exception {
		String confirm = app.getString(R.string.dialog_confirm);
		// Only a new DefineDialog whose left button reads the confirm string counts as the offer;
		// any other dialog keeps the wait going.
		waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof MessageBox.DefineDialog
				&& confirm.equals(((MessageBox.DefineDialog) ShadowDialog.getLatestDialog()).getLeftButton().getText()));
		return (MessageBox.DefineDialog) ShadowDialog.getLatestDialog();
	}

	private void installerGets(File file) throws Exception {
		Intent next = nextStarted();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.fromFile(file), next.getData());
		// The file must equal the whole package read straight from the portal, byte for byte.
		byte[] whole = new URL(gate.portal.getBaseUrl() + "/plugins/plugin-v2.8.apk").openStream().readAllBytes();
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void newerPluginIsDownloadedAndHandedToTheInstaller() throws Exception {
		confirmUpdate();
		installerGets(apk);
	}

	@Test
	public void gameCentreOffersTheUpdateThatWasFound() throws Exception {
		// the launcher's start asks the portal for a newer version, then hands over to the browser page
		Robolectric.buildActivity(SplashActivity.class, StartApp.launcher(app)).setup();
		assertEquals(CallBrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
		// With null as the earlier dialog, any offer on screen counts, including one raised during
		// the launch.
		confirm(null);
		installerGets(apk);
	}

	@Test
	public void downloadCutHalfWayFailsAndTheNextOneGoesOnFromThere() throws Exception {
		gate.cutPlugins = true;
		// The port is noted so the gate can come back on it, since the PORTAL property still names
		// that port.
		int port = gate.port();
		confirmUpdate();
		waitFor(() -> app.getString(R.string.update_download_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The toast and the missing installer intent show the failure; the non-empty part file is
		// what the second download resumes from.
		assertTrue(new File(apk + ".tmp").length() > 0);

		gate.cutPlugins = false;
		// Restarting on the same port lets the app reach the gate again without touching the
		// property.
		gate.start(port);
		confirmUpdate();
		installerGets(apk);
	}

	@Test
	public void aServerThatIgnoresTheRangeSendsTheWholePackageOverThePart() throws Exception {
		byte[] whole = new URL(gate.portal.getBaseUrl() + "/plugins/plugin-v2.8.apk").openStream().readAllBytes();
		// A 10-byte part file is left where a resumed download would continue from.
		Files.write(new File(apk + ".tmp").toPath(), Arrays.copyOf(whole, 10));
		// the package comes from a server that answers 200 with all of it, whatever the Range
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/plugins/", exchange -> {
			exchange.sendResponseHeaders(200, whole.length);
			exchange.getResponseBody().write(whole);
			exchange.close();
		});
		files.start();
		try {
			Dialog before = ShadowDialog.getLatestDialog();
			new AppUpdate(centre.get()).updatePlugin();
			MessageBox.DefineDialog offer = offer(before);
			// The property is switched only after the offer shows, so the checkPlugin request
			// still goes through the gate while the package comes from this server.
			System.setProperty(HttpUtils.PORTAL, "http://127.0.0.1:" + files.getAddress().getPort());
			offer.getLeftButton().performClick();
			// A whole-file match means the 200 reply replaced the part rather than being appended
			// to its 10 bytes.
			installerGets(apk);
		} finally {
			files.stop(0);
		}
	}
}
