package com.garbelix.ledou.engine.download;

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

import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.task.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import FGC.FlashFileRsp;

import com.qq.jce.wup.UniPacket;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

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
 * The swf download through DownloadManager: WUP getFlashFile to the imtt url, then the swf from
 * sDownUrl, against a small server of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final byte[] swf = new byte[50000];
	private HttpServer server;
	private DownloadManager manager;
	private FlashInfo info;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < swf.length; i++) {
			swf[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/imtt", exchange -> {
			exchange.getRequestBody().readAllBytes();
			FlashFileRsp rsp = new FlashFileRsp();
			rsp.sFileUrl = "imtt://42/game.swf";
			rsp.sGameName = "game";
			rsp.sDownUrl = "http://cdn.example/swf/42.swf";
			UniPacket packet = new UniPacket();
			packet.setServantName("fgc");
			packet.setFuncName("getFlashFile");
			packet.put("rsp", rsp);
			send(exchange, 200, packet.encode());
		});
		server.createContext("/swf/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			byte[] body = new byte[swf.length - from];
			System.arraycopy(swf, from, body, 0, body.length);
			send(exchange, from == 0 ? 200 : 206, body);
		});
		server.start();
		System.setProperty(HttpUtils.PORTAL, "http://127.0.0.1:" + server.getAddress().getPort());
		DownloadManager.mFlashDownPath = dir.getRoot().getPath() + "/";

		manager = (DownloadManager) AppEngine.getInstance().getManager((byte) 6);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty(HttpUtils.PORTAL);
	}

	private FlashInfo game(int id) {
		FlashInfo info = new FlashInfo();
		info.flashUrl = "imtt://" + id + "/game.swf";
		info.imtt = "http://imtt.example/fgc";
		info.gameName = "game";
		return info;
	}

	private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body)
			throws java.io.IOException {
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** What DownloadActivity does with the sDownUrl message of the WUP answer. */
	private Handler ui(final boolean stopServer) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DownloadManager.MSG_DWNLOAD_MAINSWF) {
					if (stopServer) {
						server.stop(0);
						server = null;
					}
					manager.startDownloadMainFlashTask((String) msg.obj, null, info);
				}
			}
		};
	}

	private DownloadTableManager table() {
		return (DownloadTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 4))
				.getTableManager("download");
	}

	@Test
	public void downloadsTheSwfNamedByTheWupAnswer() throws Exception {
		info = game(42);
		File part = new File(dir.getRoot(), "imtt___42_game.swf.tmp");
		Files.write(part.toPath(), java.util.Arrays.copyOf(swf, 1000));

		assertTrue(manager.startDownloadFlash(info, ui(false)));
		waitFor(() -> manager.getCompleteTask(42) != null);

		DownloadTask task = manager.getCompleteTask(42);
		assertEquals(3, task.getStatus());
		assertEquals(100, task.getProgress());
		// the part already on disk was kept and the rest asked for with a Range header
		assertArrayEquals(swf, Files.readAllBytes(new File(info.flashFilePath).toPath()));
		assertFalse(part.exists());
		assertEquals(3, table().queryDownloadInfo("42").mStatus);
		assertFalse(manager.hasTaskRunning());
	}

	@Test
	public void serverGoneFailsTheTaskAndPostsANotice() throws Exception {
		info = game(43);
		assertTrue(manager.startDownloadFlash(info, ui(true)));
		waitFor(() -> manager.getFlashInfoFromeFailedList(43) != null);

		DownloadTask task = manager.getTask(43);
		assertEquals(5, task.getStatus());
		assertNotNull(task.getErrorDesc());
		assertTrue(manager.isResume(43));

		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getNotification(43);
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals("com.garbelix.ledou.action.NOTIFICATION", tap.getAction());
		assertEquals(43, tap.getIntExtra(DownloadNotification.PARAM_ID, 0));
		assertFalse(tap.getBooleanExtra(DownloadNotification.PARAM_ISSUCESS, true));
	}
}
