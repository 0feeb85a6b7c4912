/*
 * Checks that under the test application the crash-report constants are in debug mode without the
 * test server. It also checks that RQDUser.init logs its setup line for the given guid under the
 * ExceptionUpload tag.
 */
package com.garbelix.ledou.engine.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.ledou.GameZoneApplication;
import com.tencent.feedback.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The crash reports over the crash-report stand-in: debug mode from the app, then set up per guid. */
@RunWith(RobolectricTestRunner.class)
public class RQDUserTest {

	@Test
	public void debugAppSetsUpCrashReports() {
		// the application's debug build turns on the service's debug mode, not its test server
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameZoneApplication);
		assertTrue(Constants.IS_DEBUG && Constants.IS_CORE_DEBUG);
		assertFalse(Constants.IS_USETESTSERVER);

		RQDUser.init(RuntimeEnvironment.getApplication(), "guid-1");
		boolean on = false;
		// Any one matching line among the tag's logs is enough; the others are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExceptionUpload")) {
			on |= item.msg.contains("on for guid-1 (guid:guid-1)");
		}
		assertTrue(on);
	}
}
