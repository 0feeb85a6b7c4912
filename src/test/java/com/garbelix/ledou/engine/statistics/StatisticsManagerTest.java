/*
 * Exercises StatisticsManager against the PortalServer behind PortalGate. Click counters are kept
 * locally and uploaded by uploadstat. Download failures are stored in the statistics_info table
 * until putFlashDownloadState reports them. Game-exit reports must carry the same GUID across a
 * new launch. Each check reads the server's request log, the tables or the manager's log lines,
 * polling with waitFor until the background work is done.
 */
package com.garbelix.ledou.engine.statistics;

import static com.garbelix.ledou.PortalGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.StatisticsInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadFailedInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Click counters and the WUP reports (uploadstat, putFlashDownloadState) to the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
	private PortalGate gate;
	private StatisticsManager sm;

	@Before
	public void setUp() throws Exception {
		gate = new PortalGate(false);
		StartApp.giveThePhoneAnImei();
		// AppEngine hands out managers by byte key; this one is cast to StatisticsManager.
		sm = (StatisticsManager) AppEngine.getInstance().getManager((byte) 1);
	}

	@After
	public void tearDown() {
		gate.close();
	}

	/**
	 * Keeps only the logged request lines that begin with WUP and the given function name.
	 */
	private List<String> wup(String func) {
		List<String> lines = gate.portal.requests();
		lines.removeIf(l -> !l.startsWith("WUP " + func));
		return lines;
	}

	@Test
	public void clicksAreUploadedOnceADayThenCleared() throws Exception {
		sm.update(ClickedInfo.COUNT_FEEDBACK_NOW);
		sm.update(ClickedInfo.COUNT_FEEDBACK_NOW);
		sm.update(ClickedInfo.COUNT_NETWORK_GAME_DOWNLOAD);
		// Two COUNT_FEEDBACK_NOW updates give k31 the count 2; the single
		// COUNT_NETWORK_GAME_DOWNLOAD lands in k5, as the sent line shows.
		assertEquals(2, sm.query("k31", false));

		sm.submitClickedInfo();
		// The counter dropping to 0 is the sign that the upload finished and the counters were
		// cleared.
		waitFor(() -> sm.query("k31", false) == 0);
		List<String> sent = wup("uploadstat");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).startsWith("WUP uploadstat ADR" + AppInfo.appVersion()));
		assertTrue(sent.get(0), sent.get(0).endsWith(" k5=1 k31=2"));
		assertEquals(0, sm.query("k5", false));

		// not again the same day
		sm.update(ClickedInfo.COUNT_FEEDBACK_NOW);
		sm.submitClickedInfo();
		// The second submit on the same day neither sends nor clears, so the new click stays at 1
		// and the server still has one uploadstat line.
		assertEquals(1, sm.query("k31", false));
		assertEquals(1, wup("uploadstat").size());
	}

	@Test
	public void aDownloadFailureIsReportedThenDropped() throws Exception {
		FlashInfo info = new FlashInfo();
		info.flashUrl = "imtt://881/game881/main.swf";
		info.imtt = "http://imtt.example/fgc";
		DownloadFailedInfoTableManager table = (DownloadFailedInfoTableManager) ((DBManager) AppEngine.getInstance()
				.getManager((byte) 4)).getTableManager("statistics_info");

		sm.submitDownloadFailedInfo(info, 2, "timeout");
		// The row is written at once, before the report goes out, and is removed after it.
		assertEquals(1, rowsOf(table, info.flashUrl));
		waitFor(() -> rowsOf(table, info.flashUrl) == 0);
		String sent = wup("putFlashDownloadState").get(0);
		// The desc field is the failure time as yyyy-MM-dd HH:mm:ss, joined to the error text by a
		// semicolon.
		assertTrue(sent, sent.matches("WUP putFlashDownloadState imtt://881/game881/main.swf errorCode=2 desc=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;timeout dropped=0"));
	}

	@Test
	public void theReportsKeepTheDeviceGuidOverANewLaunch() throws Exception {
		sm.submitGameExitInfo("881");
		ReflectionHelpers.setStaticField(AppInfo.class, "gzSmguid", ""); // as a new launch finds it
		sm.submitGameExitInfo("881");
		// Both exit reports must succeed before their GUID log lines are compared.
		waitFor(() -> logged("[mSubmitHandler]SUBMIT_GFROM_INFO_SUCCESS").size() == 2);
		assertEquals(2, wup("uploadstat").size());
		List<String> guids = logged("GUID : ");
		assertEquals(guids.get(0), guids.get(1));
	}

	/**
	 * Collects the manager's log lines under its TAG that begin with the given text.
	 */
	private static List<String> logged(String start) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticsManager.TAG)) {
			if (item.msg.startsWith(start)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	/**
	 * Counts the stored failure rows whose file url matches.
	 */
	private static int rowsOf(DownloadFailedInfoTableManager table, String url) {
		int n = 0;
		for (StatisticsInfo s : table.getAllStatisticInfo()) {
			if (url.equals(s.mFileUrl)) {
				n++;
			}
		}
		return n;
	}
}
