/*
 * Unit-tests AJActivity's request counting with a bare subclass that counts its AllResponseArrived
 * calls. The screen is started with the singlePage extra on a plain Application, with no sign-in.
 */
package com.welvaRen.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welvaRen.AppleJuice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AJActivityTest {

	public static class Screen extends AJActivity {
		/**
		 * Counts how many times AllResponseArrived ran; the test expects exactly one.
		 */
		int allArrived;

		@Override
		public void AllResponseArrived() {
			allArrived++;
		}
	}

	@Before
	public void setUp() {
		// No sign-in runs here, so the AppleJuice singleton gets the application context by hand.
		AppleJuice.GetInstance().m_context = RuntimeEnvironment.getApplication();
	}

	private Screen start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("singlePage", true);
		return Robolectric.buildActivity(Screen.class, intent).setup().get();
	}

	/** The screen waits for as many answers as the last BeginRequest named, then calls the hook once. */
	@Test
	public void requestCountIsSetNotAdded() {
		Screen screen = start();
		screen.BeginRequest(3);
		// The second call replaces the count of 3 with 2, so two answers finish the wait, not
		// five.
		screen.BeginRequest(2);
		screen.ResponseArrived();
		assertFalse(screen.IsResponseArrived());
		assertEquals(0, screen.allArrived);
		// The second answer reaches the count and fires the hook once.
		screen.ResponseArrived();
		assertTrue(screen.IsResponseArrived());
		assertEquals(1, screen.allArrived);
		// Started with the singlePage extra, the screen sets up no bottom bar.
		assertEquals(null, screen.m_bottomBar);
	}
}
