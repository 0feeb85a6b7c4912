/*
 * Checks that records built with AJLogService are kept in AJLogSqlite until a report, are sent by
 * the report service, and lose their stored row once the server answers. Each test first calls
 * ReportLog so that no log counts as ended since the last report. The frames the server received
 * are then read back field by field at fixed byte offsets.
 */
package com.welvaRen.api;

import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import applejuice.server.AJStandInServers;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.AJLogConnService;
import com.welvaRen.network.protocol.TLogInfo;
import com.welvaRen.service.AJLogReportService;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AJLogServiceTest {

	@After
	public void signOut() {
		AppleJuice.GetInstance().Logout();
	}

	/**
	 * Scans an array copy of the received frames and returns the first whose big-endian int at
	 * byte offset 3 equals the log id, or null when none matches.
	 */
	private static byte[] frameOf(AJStandInServers servers, long logId) {
		for (byte[] frame : servers.logs.toArray(new byte[0][])) {
			if (ByteBuffer.wrap(frame).getInt(3) == logId) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * True while a row with this id is still in the local log table.
	 */
	private static boolean stored(long logId) {
		for (TLogInfo log : AJLogSqlite.GetInstance().GetLog()) {
			if (log.GetLogId() == logId) {
				return true;
			}
		}
		return false;
	}

	/** The service that Initialized starts sends the finished record; the answer deletes its row. */
	@Test
	public void recordSentByReportService() throws Exception {
		AJStandInServers servers = AJScreenTestSupport.servers();
		servers.logs.clear();
		Robolectric.buildActivity(Start.class).setup();
		// Start may start several services; intents are taken one by one until the report
		// service's turns up. Robolectric only records started services, so that intent is used
		// below to create and run the service by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!AJLogReportService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}

		// as after the last report: no log ended since
		AJLogConnService.GetInstance().ReportLog();
		long id = AJLogService.StartLog(1, 1040, 10007);
		AJLogService.AddInt(7, id);
		AJLogService.AddString("abc", id);
		AJLogService.EndLog(id);
		// a level the config does not record
		assertEquals(-1, AJLogService.StartLog(2, 1040, 10007));
		// The ended record waits in the table until the report service sends it.
		assertTrue(stored(id));

		ServiceController<AJLogReportService> controller = Robolectric.buildService(AJLogReportService.class, service);
		controller.create().startCommand(0, 1);
		// Both must hold: the frame has reached the server and the answer has removed the row.
		waitFor(() -> frameOf(servers, id) != null && !stored(id));
		controller.destroy();
		byte[] frame = frameOf(servers, id);
		// The ints at offsets 7 and 11 carry StartLog's 1040 and 10007; the short at offset 1
		// equals 27, the end of the range compared below.
		assertEquals(27, ByteBuffer.wrap(frame).getShort(1));
		assertEquals(1040, ByteBuffer.wrap(frame).getInt(7));
		assertEquals(10007, ByteBuffer.wrap(frame).getInt(11));
		assertArrayEquals(new byte[] {3, 0, 0, 0, 7, 9, 0, 3, 'a', 'b', 'c', (byte) 0xff},
				Arrays.copyOfRange(frame, 15, 27));
	}

	/** Once logFreq logs are ended, the next one waits for the next report. */
	@Test
	public void endLogWaitsForReport() throws Exception {
		AJScreenTestSupport.servers();
		Robolectric.buildActivity(Start.class).setup();
		AJLogConnService.GetInstance().ReportLog();
		long id = 0;
		// The loop ends logFreq + 1 records; afterwards 20 rows are stored and the last id is not
		// among them, so the extra end was held back.
		for (int i = 0; i <= AJDynamicConfig.GetInstance().GetLogFreq(); i++) {
			id = AJLogService.StartLog(1, 1040, 10008);
			AJLogService.AddShort((short) i, id);
			AJLogService.EndLog(id);
		}
		assertEquals(20, AJLogSqlite.GetInstance().GetLog().size());
		assertFalse(stored(id));
		AJLogConnService.GetInstance().ReportLog();
		// After a fresh report the held record can be ended again, and this time it is stored.
		AJLogService.EndLog(id);
		final long last = id;
		// the reported 20 are deleted as the server answers; the last one waits for the next report
		waitFor(() -> AJLogSqlite.GetInstance().GetLog().size() == 1 && stored(last));
	}
}
