/*
 * Drives the friend list's side index with synthetic touches and records every letter its listener
 * reports. The expected list checks three things: a letter is reported once when the finger enters
 * its row, a move past the bottom reports the last letter, and lifting the finger lets the same
 * letter be reported again.
 */
package com.welvaRen.blog;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AJBlogFriendsIndexListViewTest {

	private static void touch(AJBlogFriendsIndexListView view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Builds a touch at x 5 and the given y, with both times set to now, and recycles it after
		// dispatch because obtain takes events from a shared pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	// 27 rows of 10 px: "#", then A to Z; the friend list's index keys are lower case
	@Test
	public void reportsTheLetterUnderTheFingerOncePerLetter() {
		AJBlogFriendsIndexListView view = new AJBlogFriendsIndexListView(RuntimeEnvironment.getApplication(), null);
		// A height of 270 gives each of the 27 rows 10 px, so row = y / 10: y 3 is row 0 (#), and
		// y 25 and 28 both fall in row 2, which is b after # and a.
		view.layout(0, 0, 20, 270);
		final List<String> letters = new ArrayList<String>();
		view.setOnTouchingLetterChangedListener(new AJBlogFriendsIndexListView.IndexListener() {
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		touch(view, MotionEvent.ACTION_DOWN, 3);
		touch(view, MotionEvent.ACTION_MOVE, 25);
		// Still row 2, so no second b is expected here.
		touch(view, MotionEvent.ACTION_MOVE, 28);
		// Far below the view; the expected z shows that such a position counts as the last row.
		touch(view, MotionEvent.ACTION_MOVE, 500);
		touch(view, MotionEvent.ACTION_UP, 500);
		// After the up, a new down at the same spot reports z again, giving the second z in the
		// expected list.
		touch(view, MotionEvent.ACTION_DOWN, 500);

		assertEquals("[#, b, z, z]", letters.toString());
	}
}
