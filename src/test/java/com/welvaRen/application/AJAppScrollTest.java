/*
 * Checks paging in AJAppScroll on a 100 by 100 px view with three child pages, feeding touch
 * events straight to onTouchEvent and recording each page number it gives to the index strip.
 */
package com.welvaRen.application;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AJAppScrollTest {

	private static void touch(AJAppScroll scroll, int action, long time, float x) {
		// Down time is always 0 and y always 50; only the event time and x vary between events.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, 50, 0);
		scroll.onTouchEvent(event);
		event.recycle();
	}

	// a slow drag over more than half a page moves one page on; a short one springs back
	@Test
	public void dragReportsTheNewPageToTheIndexStrip() {
		AJAppScroll scroll = new AJAppScroll(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 3; i++) {
			scroll.addView(new View(RuntimeEnvironment.getApplication()));
		}
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 100);
		final List<Integer> pages = new ArrayList<Integer>();
		scroll.setIndexUI(new AJPageChangeInterface() {
			public void setIndexChange(int index) {
				pages.add(index);
			}
		});

		// First drag: x 90 to 30 is 60 px of a 100 px page, at 30 px per second over 1 s steps.
		// Second drag: 50 to 40 is 10 px, and it adds nothing to the list.
		touch(scroll, MotionEvent.ACTION_DOWN, 0, 90);
		touch(scroll, MotionEvent.ACTION_MOVE, 1000, 60);
		touch(scroll, MotionEvent.ACTION_MOVE, 2000, 30);
		touch(scroll, MotionEvent.ACTION_UP, 3000, 30);
		touch(scroll, MotionEvent.ACTION_DOWN, 4000, 50);
		touch(scroll, MotionEvent.ACTION_MOVE, 5000, 40);
		touch(scroll, MotionEvent.ACTION_UP, 6000, 40);

		assertEquals("[1]", pages.toString());
	}
}
