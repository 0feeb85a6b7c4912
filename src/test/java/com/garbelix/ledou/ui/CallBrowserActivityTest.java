/*
 * Tests CallBrowserActivity's two paths: handing the game page to an installed host browser and,
 * with no browser, downloading one from the portal. Each test starts with no screens, exit
 * blocked, an empty download folder, a portal served by PortalGate and an IMEI set. @After undoes
 * all of that, so a file downloaded in one test never satisfies another.
 */
package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.start.StartApp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallBrowserActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PortalGate gate;
	private final File browsers = new File(CallBrowserActivity.QQBrowserApkPath);

	@Before
	public void phone() throws Exception {
		StartApp.endActivities();
		StartApp.blockExit(true);
		StartApp.deleteAll(browsers);
		gate = new PortalGate(false);
		StartApp.giveThePhoneAnImei();
	}

	@After
	public void off() {
		StartApp.endActivities();
		StartApp.blockExit(false);
		gate.close();
		StartApp.deleteAll(browsers);
	}

	/**
	 * The app ends these paths with System.exit, which blockExit turns into a Quit; the test fails
	 * if the runnable returns normally or throws something with no Quit among its causes.
	 */
	private static void quits(Runnable r) {
		try {
			r.run();
			fail("the app goes on");
		} catch (RuntimeException e) {
			assertTrue(e.toString(), StartApp.quits(e));
		}
	}

	private Dialog browserDialog() {
		// With no browser package installed the activity shows its download prompt at once, and
		// the latest dialog is that prompt, checked by its text.
		Robolectric.buildActivity(CallBrowserActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.download_qqbrowser_prompt),
				((TextView) dialog.findViewById(R.id.download_resource_text)).getText().toString());
		return dialog;
	}

	/** Presses download, waits for the installer intent and checks the package it is given. */
	private void downloadAndInstall(Dialog dialog) throws Exception {
		dialog.findViewById(R.id.dialog_left).performClick();
		// The download runs off the main thread, so the test polls until the app starts the
		// installer intent.
		PortalGate.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file must have exactly the size the portal serves and open as a zip, so a cut-off
		// download fails here.
		int size = new URL(gate.portal.getBaseUrl() + "/browser/browser.apk").openStream().readAllBytes().length;
		assertEquals(size, apk.length());
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.size() > 0);
		}
	}

	@Test
	public void launcherHandsTheGamePageToTheBrowser() {
		StartApp.installBrowser(app);
		Intent launch = StartApp.launcher(app);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// SplashActivity's first broadcast is the desktop shortcut, and it must point back at the
		// launcher activity.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(launch.getComponent(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());

		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(CallBrowserActivity.class.getName(), call.getComponent().getClassName());
		// With the browser present the activity starts it and then exits; the intent it started is
		// still queued after the Quit.
		quits(() -> Robolectric.buildActivity(CallBrowserActivity.class, call).setup());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.tencent.mtt", "com.tencent.mtt.SplashActivity"), browser.getComponent());
		assertEquals("http://fg.html5.qq.com/forum?gameId=880", browser.getDataString());
		assertEquals(CallBrowserActivity.GAMEZONE_ID_FOR_QQBROWSER, browser.getStringExtra("KEY_PID"));
	}

	@Test
	public void withoutBrowserTheDialogDownloadsItFromThePortal() throws Exception {
		downloadAndInstall(browserDialog());
	}

	@Test
	public void cancellingLeavesNoPartialFileTakenAsDone() throws Exception {
		// a portal that sends half of the package and then holds the rest back
		CountDownLatch held = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request is fetched from the real portal and passed on; for .apk paths only half the
		// bytes are written while the declared length stays whole, so the client receives a short
		// body.
		slow.createContext("/", exchange -> {
			byte[] body = new URL(gate.portal.getBaseUrl() + exchange.getRequestURI()).openStream().readAllBytes();
			boolean cut = exchange.getRequestURI().getPath().endsWith(".apk");
			exchange.getResponseHeaders().set("Content-Type", cut ? "application/octet-stream" : "text/html");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, cut ? body.length / 2 : body.length);
			out.flush();
			// The handler thread blocks on the latch and keeps the connection open until the test
			// releases it after cancelling.
			try {
				if (cut) {
					held.await();
				}
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		// A cached pool lets the blocked apk request wait without stalling the page requests on
		// other threads.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		// The app's portal property points at the slow server for this download only; it is
		// pointed back at the real portal before the retry.
		System.setProperty(HttpUtils.PORTAL, "http://127.0.0.1:" + slow.getAddress().getPort());
		Dialog dialog = browserDialog();
		dialog.findViewById(R.id.dialog_left).performClick();
		// Waits until the progress text shows something other than 0%, so the cancel below hits a
		// transfer in progress.
		PortalGate.waitFor(() -> dialog.findViewById(R.id.download_progress_text).isShown()
				&& !"0%".equals(((TextView) dialog.findViewById(R.id.download_progress_text)).getText().toString()));
		// Pressing the same button again during the transfer must end the app with a Quit.
		quits(() -> dialog.findViewById(R.id.dialog_left).performClick());
		// The latch is released only after the quit, so the handler can finish and stop(0) closes
		// the server without waiting.
		held.countDown();
		slow.stop(0);

		// the part stays as .tmp only, and the next start offers the download again from it
		File[] left = browsers.listFiles();
		assertEquals(1, left.length);
		assertTrue(left[0].getName(), left[0].getName().endsWith(".apk.tmp"));
		System.setProperty(HttpUtils.PORTAL, gate.portal.getBaseUrl());
		downloadAndInstall(browserDialog());
	}
}
