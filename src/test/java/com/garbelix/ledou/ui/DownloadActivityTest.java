/*
 * Runs DownloadActivity against a local portal through a PortalGate built with true, opening the
 * gate at the moment each test chooses so the screen can be caught mid-download. The static
 * DownloadManager.mFlashDownPath is pointed at a fresh temporary folder in setUp and restored in
 * tearDown, and external storage is reported as mounted. Each test starts one game with its own
 * number (883 to 886) and polls with waitFor for the screen's state. On success, playerStarted
 * checks that the next started activity is PlayerActivity and that it gets a file with bytes in
 * it.
 */
package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static com.garbelix.ledou.PortalGate.nextStarted;
import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.ui.floatwin.FloatWinManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * DownloadActivity's swf download against the portal stand-in, reached through a gate that holds
 * the swf back so that the download can be paused or sent to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private PortalGate gate;
	private String savedPath;
	private ActivityController<DownloadActivity> controller;
	private DownloadActivity activity;

	@Before
	public void setUp() throws Exception {
		gate = new PortalGate(true);
		// The field is static and shared by every test in the JVM, so its old value is kept here
		// and put back in tearDown.
		savedPath = DownloadManager.mFlashDownPath;
		DownloadManager.mFlashDownPath = dir.getRoot().getPath() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		gate.close();
		DownloadManager.mFlashDownPath = savedPath;
		// off the activity stack of the app engine, which outlives the test
		controller.pause().stop().destroy();
	}

	private void start(int game) {
		FlashInfo info = new FlashInfo();
		info.flashUrl = "imtt://" + game + "/game" + game + "/main.swf";
		info.imtt = "http://imtt.example/fgc";
		info.gameName = "游戏" + game;
		info.actionName = "com.garbelix.flash.action.MAIN";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class);
		intent.putExtra("key_flashInfo", info);
		controller = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
		activity = controller.get();
	}

	private String tips() {
		return ((TextView) activity.findViewById(R.id.textTips)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for the player screen and checks that it gets the downloaded swf. */
	private void playerStarted() throws Exception {
		Intent next = nextStarted();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		// The FlashInfo handed on names the downloaded file; a length above zero shows that bytes
		// were written, not merely that the file exists.
		FlashInfo played = (FlashInfo) next.getSerializableExtra("key_flashInfo");
		assertTrue(new File(played.flashFilePath).length() > 0);
	}

	@Test
	public void pausedDownloadContinuesAndThenPlays() throws Exception {
		start(884);
		// Cancel and background only show once the download is running, and the gate, still
		// closed, keeps it running.
		waitFor(() -> shown(R.id.textcancel) && shown(R.id.backstageImage));
		activity.findViewById(R.id.textcancel).performClick();
		// The pause leaves the tips text changed and the continue button shown, and the progress
		// line still reports what was loaded so far.
		waitFor(() -> "暂停加载".equals(tips()) && shown(R.id.textcontinue_load));
		assertTrue(((TextView) activity.findViewById(R.id.textProgress)).getText().toString().startsWith("已加载"));

		// The gate is opened before continue is clicked, so the resumed download can finish and
		// the screen hands over to the player and finishes.
		gate.open();
		activity.findViewById(R.id.textcontinue_load).performClick();
		playerStarted();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backgroundWindowCarriesTheDownloadOnToPlay() throws Exception {
		start(885);
		waitFor(() -> shown(R.id.backstageImage));
		// Sending the download to the background finishes the activity and leaves the download to
		// a floating window kept by the engine's manager 9.
		activity.findViewById(R.id.backstageImage).performClick();
		assertTrue(activity.isFinishing());
		FloatWinManager windows = (FloatWinManager) AppEngine.getInstance().getManager((byte) 9);
		assertTrue(windows.isFloatWinCreated());
		// the window's foreground poll sleeps with SystemClock.sleep, which the host's clock does
		// not block, so it would spin
		windows.stopFloatWinListener();
		// The window's root view is the private field named view, read by reflection.
		View window = ReflectionHelpers.getField(windows.getFloatWin(), "view");
		// the first time, a guide covers the window until it is closed
		window.findViewById(R.id.newGuidelines_close).performClick();

		gate.open();
		TextView progress = (TextView) window.findViewById(R.id.floatwin_text_progress);
		// Play is only tapped once the window's progress text has reached 100%.
		waitFor(() -> "下载进度:100%".equals(progress.getText().toString()));
		window.findViewById(R.id.newGuidelines_close).performClick();
		window.findViewById(R.id.play).performClick();
		playerStarted();
	}

	@Test
	public void failedDownloadIsShownAndReported() throws Exception {
		// The gate is open from the start, yet game 883 still ends in the failure text; the report
		// with its URL and errorCode=2 is then looked for in the requests the portal logged.
		gate.open();
		start(883);
		waitFor(() -> "加载失败".equals(tips()) && shown(R.id.textcontinue_load));
		// the failure went to the portal's download state report
		waitFor(() -> gate.portal.requests().toString().contains(
				"WUP putFlashDownloadState imtt://883/game883/main.swf errorCode=2"));
	}

	@Test
	public void reloadAfterTheServerWasUnreachable() throws Exception {
		gate.open();
		// The port is kept so the server can come back on the same address the app already uses;
		// while it is stopped the connection fails and the reload button shows.
		int port = gate.port();
		gate.stop();
		start(886);
		waitFor(() -> DownloadManager.ERROR_INFO_NETWORK_CONNECT_FAILED.equals(tips()) && shown(R.id.textreload));

		// Restarting on the old port lets the reload reach the server and carry on to the player.
		gate.start(port);
		activity.findViewById(R.id.textreload).performClick();
		playerStarted();
	}
}
