/*
 * Tests the engine's ActivityManager through real lifecycles of two minimal BaseActivity
 * subclasses: resuming one puts it on top of the manager's stack, and finishing or destroying it
 * takes it off. The same cleanup runs before and after each test, so screens from another test
 * never linger in the engine's singleton.
 */
package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.ui.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

	/** A screen of the app with the game-zone id (5). */
	public static class Zone extends BaseActivity {
		/**
		 * An empty create leaves only BaseActivity's own lifecycle handling, which is what these
		 * tests exercise.
		 */
		public void create(Bundle savedInstanceState) {
		}

		public byte activityId() {
			return GAMEZONE_ID;
		}
	}

	/** A screen of the app with the sub-list id (6). */
	public static class Sublist extends Zone {
		public byte activityId() {
			return SUBLIST_ID;
		}
	}

	private ActivityManager am;

	/**
	 * Runs both before and after each test: it ends every screen the engine still holds and
	 * fetches the manager anew.
	 */
	@Before
	@After
	public void noActivityLeft() {
		StartApp.endActivities();
		am = (ActivityManager) AppEngine.getInstance().getManager(IManager.ACTIVITY_ID);
	}

	@Test
	public void stackFollowsResumeOrder() {
		ActivityController<Zone> zone = Robolectric.buildActivity(Zone.class).setup();
		ActivityController<Sublist> sublist = Robolectric.buildActivity(Sublist.class).setup();

		assertSame(sublist.get(), am.currentActivity());
		// Position 1 is one below the top, because the zone was resumed first and the sub-list was
		// pushed above it.
		assertSame(zone.get(), am.getActivityByPosition(1));
		assertSame(zone.get(), am.getActivity(BaseActivity.GAMEZONE_ID));
		assertSame(sublist.get(), AppEngine.getInstance().getContext());

		// back to the zone: it moves on top and is held once
		sublist.pause();
		// Resuming the zone again moves it to the top instead of adding a second entry, so
		// position 2 stays empty.
		zone.pause().resume();
		assertSame(zone.get(), am.currentActivity());
		assertNull(am.getActivityByPosition(2));
		// oneActivity is false while the sub-list is still held, and becomes true only once it is
		// destroyed.
		assertFalse(am.oneActivity(BaseActivity.GAMEZONE_ID));

		sublist.stop().destroy();
		assertFalse(am.containsActivity(BaseActivity.SUBLIST_ID));
		assertTrue(am.oneActivity(BaseActivity.GAMEZONE_ID));
	}

	@Test
	public void finishActivityEndsEveryScreenWithTheId() {
		ActivityController<Zone> zone = Robolectric.buildActivity(Zone.class).setup();
		ActivityController<Sublist> sublist = Robolectric.buildActivity(Sublist.class).setup();

		// Finishing by id marks only the sub-list as finishing, and the zone becomes current
		// again.
		am.finishActivity(BaseActivity.SUBLIST_ID);

		assertTrue(sublist.get().isFinishing());
		assertFalse(zone.get().isFinishing());
		assertSame(zone.get(), am.currentActivity());
		am.finishActivity(BaseActivity.GAMEZONE_ID);
		// with no screen left the engine's context is the application
		assertEquals(RuntimeEnvironment.getApplication(), AppEngine.getInstance().getContext());
	}
}
