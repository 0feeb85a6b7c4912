/*
 * Drives a swf download through DownloadManager with PortalGate in front of the server.
 * startDownloadFlash makes the WUP request, and a main-looper handler receives the swf url and
 * starts the file download. The test then polls the manager until the task completes or fails.
 * Each case finally runs DownloadService on the intent the app sent and taps its notification to
 * see which activity opens. The download folder is moved into a temporary folder for each test and
 * restored afterwards.
 */
package com.garbelix.ledou.engine.download;

import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.garbelix.ledou.ui.DownloadActivity;
import com.garbelix.ledou.ui.MainActivity;
import com.garbelix.ledou.ui.PlayerActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The swf download through DownloadManager against the portal stand-in: WUP getFlashFile to the
 * imtt url, then the swf from sDownUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private PortalGate gate;
	private String savedPath;
	private DownloadManager manager;
	private FlashInfo info;

	@Before
	public void setUp() throws Exception {
		gate = new PortalGate(false);
		savedPath = DownloadManager.mFlashDownPath;
		DownloadManager.mFlashDownPath = dir.getRoot().getPath() + "/";
		manager = (DownloadManager) AppEngine.getInstance().getManager((byte) 6);
	}

	@After
	public void tearDown() {
		gate.close();
		DownloadManager.mFlashDownPath = savedPath;
	}

	private static FlashInfo game(int id) {
		FlashInfo info = new FlashInfo();
		info.flashUrl = "imtt://" + id + "/game" + id + "/main.swf";
		info.imtt = "http://imtt.example/fgc";
		info.gameName = "游戏" + id;
		return info;
	}

	/** What DownloadActivity does with the sDownUrl message of the WUP answer. */
	private Handler ui(final boolean stopServer) {
		// The handler is bound to the main looper, so it runs only when waitFor idles that looper.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DownloadManager.MSG_DWNLOAD_MAINSWF) {
					if (stopServer) {
						// Stopping the gate here makes the swf request fail, while the WUP answer
						// has already arrived.
						gate.stop();
					}
					manager.startDownloadMainFlashTask((String) msg.obj, null, info);
				}
			}
		};
	}

	/**
	 * Runs DownloadService as the system would on the intent the app sent, then taps the notice
	 * it posts; returns the activity that the tap starts.
	 */
	private static Intent tapNotice(int id, boolean success) {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and given the intent
		// here.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getNotification(id);
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals("com.garbelix.ledou.action.NOTIFICATION", tap.getAction());
		assertEquals(id, tap.getIntExtra(DownloadNotification.PARAM_ID, 0));
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(success, tap.getBooleanExtra(DownloadNotification.PARAM_ISSUCESS, !success));
		Robolectric.buildActivity(MainActivity.class, tap).create();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void downloadsTheSwfNamedByTheWupAnswerFromWhereItStopped() throws Exception {
		info = game(881);
		byte[] swf = new URL(gate.portal.getBaseUrl() + "/swf/881.swf").openStream().readAllBytes();
		// Ten bytes of the real swf are left as a partial file, so the download has to continue
		// from byte 10 using the Range header the gate forwards.
		File part = new File(dir.getRoot(), "imtt___881_game881_main.swf.tmp");
		Files.write(part.toPath(), Arrays.copyOf(swf, 10));

		assertTrue(manager.startDownloadFlash(info, ui(false)));
		waitFor(() -> manager.getCompleteTask(881) != null);

		DownloadTask task = manager.getCompleteTask(881);
		// Status 3, here and in the download table, together with progress 100 marks the finished
		// task; the part file is gone once the full file is written.
		assertEquals(3, task.getStatus());
		assertEquals(100, task.getProgress());
		assertArrayEquals(swf, Files.readAllBytes(new File(info.flashFilePath).toPath()));
		assertFalse(part.exists());
		DownloadTableManager table = (DownloadTableManager) ((DBManager) AppEngine.getInstance()
				.getManager((byte) 4)).getTableManager("download");
		assertEquals(3, table.queryDownloadInfo("881").mStatus);
		assertFalse(manager.hasTaskRunning());

		// the notice of the finished download plays the game
		Intent next = tapNotice(881, true);
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void serverGoneFailsTheTaskAndPostsANotice() throws Exception {
		info = game(882);
		assertTrue(manager.startDownloadFlash(info, ui(true)));
		// The failed list is what gets filled when the swf request cannot reach the stopped gate.
		waitFor(() -> manager.getFlashInfoFromeFailedList(882) != null);

		DownloadTask task = manager.getTask(882);
		// Status 5, an error text and isResume true mark a failed task that can be started again.
		assertEquals(5, task.getStatus());
		assertNotNull(task.getErrorDesc());
		assertTrue(manager.isResume(882));

		Intent next = tapNotice(882, false);
		// the tap restarts the failed game's download
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		// The restart intent carries the same FlashInfo, checked by its url, and the failure
		// notice has been cancelled.
		assertEquals(info.flashUrl, ((FlashInfo) next.getSerializableExtra("key_flashInfo")).flashUrl);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(null, shadowOf(nm).getNotification(882));
	}
}
