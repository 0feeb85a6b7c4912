/*
 * Shared helpers for the screen tests. They start the servers, sign in through Start's login
 * screen, take each activity the app launches from Robolectric's queue of started intents and
 * build it, and read screens back as a joined text dump or as list rows. next keeps the last built
 * controller in s_last, so a test can drive that screen's lifecycle. waitFor is how tests let
 * background answers land: it idles the main looper in a loop until a condition holds.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import applejuice.server.AJStandInServers;

import com.garbelix.ledou.R;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.manager.config.AJConfigDBManager;
import com.welvaRen.manager.config.AJConfigInfo;
import com.welvaRen.manager.config.AJConfigInfoManager;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.test.Start;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/** Signs in from the SDK sample Start against the stand-in servers and follows the screens. */
public class AJScreenTestSupport {
	/**
	 * This is the controller of the activity that next built most recently. Every call overwrites
	 * it, so read it before opening the next screen.
	 */
	public static ActivityController<?> s_last;
	/** AJListActivity.LIST_VIEW_ID */
	static final int LIST_VIEW_ID = 133313571;

	public static AJStandInServers servers() {
		return AJStandInServers.start();
	}

	/**
	 * Checks the condition first, so one that already holds returns at once. Otherwise it asserts
	 * the 15-second deadline, runs queued main-thread tasks and sleeps 20 ms so worker threads can
	 * post their answers. A condition that throws ends the wait with that exception.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T next(Class<T> cls) {
		// Takes queued intents one by one and throws away those aimed at other classes until one
		// targets cls. Skipped intents are lost, so a test must ask for screens in the order they
		// open. setup() then takes the built activity through create, start and resume.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("not started: " + cls.getSimpleName(), intent);
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		s_last = controller;
		return controller.setup().get();
	}

	/** Start's sign-in with the account; returns Start once the login channel stands. */
	public static Start signIn(String account, String password) throws Exception {
		servers();
		// A fresh Start every time; its auth button opens the login screen.
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.auth).performClick();
		AJLogin login = next(AJLogin.class);
		((EditText) login.findViewById(R.id.aj_login_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.aj_login_edit_password)).setText(password);
		login.findViewById(R.id.aj_login_loginImage).performClick();
		// Sign-in counts as done when the SDK reports the connected state, not when the login
		// screen closes.
		waitFor(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected);
		// Clears intents queued during sign-in, so a test's first next() sees only screens it
		// opens itself.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return start;
	}

	/** The config managers keep the context (and database) of their first use, as for a process. */
	public static void freshConfigManagers() {
		// Nulling the singleton fields makes the next use build new managers around the current
		// test's context.
		ReflectionHelpers.setStaticField(AJConfigManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(AJConfigInfoManager.class, "mInstance", null);
	}

	/** Start stores the config server's list; then the list names a port out of reach for the server. */
	public static void serverOutOfReach(String server) throws Exception {
		freshConfigManagers();
		servers();
		// Starting Start makes it fetch and store the config server list, and only the database is
		// waited on.
		Robolectric.buildActivity(Start.class).setup();
		AJConfigDBManager db = new AJConfigDBManager(RuntimeEnvironment.getApplication());
		waitFor(() -> db.getConfigInfos(server, "release").size() == 1);
		Vector<AJConfigInfo> infos = db.getConfigInfos(server, "release");
		// Binding port 0 gets a free port, and closing the socket right after leaves that port
		// with no listener, so connections to it fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			infos.get(0).setServerPort(closed.getLocalPort());
		}
		// The old rows are removed before saving, so the server keeps a single entry, now carrying
		// the unreachable port.
		db.removeConfig(server, "release");
		db.saveConfigInfos(infos);
	}

	/** The texts of the shown TextViews of the screen, in layout order. */
	public static String texts(Activity screen) {
		StringBuilder s = new StringBuilder();
		texts(screen.getWindow().getDecorView(), s);
		return s.toString();
	}

	private static void texts(View view, StringBuilder s) {
		// An invisible or gone view hides its whole subtree, so recursion stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped and every other text ends with '|'. For example, two shown views
		// with texts A and B give "A|B|", parents before their children.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			s.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), s);
			}
		}
	}

	/** A finger's down and up on the view, for the views that act on touches. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events share the same down time. The up event comes 50 ms later at the same point
		// (1, 1), so views that handle touches see a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The first shown TextView (or Button) of the view whose text, trimmed, is the text. */
	public static TextView withText(View view, String text) {
		// Searches depth first, testing a parent before its children, without checking visibility.
		// It returns null when no view matches.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the row of the list that holds the item. */
	public static void click(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, so item must be the very object the adapter holds, as rows()
			// returns. Every matching position is clicked, with the position also used as the row
			// id.
			if (list.getAdapter().getItem(i) == item) {
				list.performItemClick(null, i, i);
			}
		}
	}

	public static ListView list(Activity screen) {
		return (ListView) screen.findViewById(LIST_VIEW_ID);
	}

	/** The resources the list of an AJListActivity shows, by class. */
	public static <T> List<T> rows(Activity screen, Class<T> cls) {
		List<T> rows = new ArrayList<T>();
		// Walks every adapter position and keeps only items of cls, in order, so other row kinds
		// such as load-more or invite rows are left out.
		ListAdapter adapter = list(screen).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (cls.isInstance(item)) {
				rows.add(cls.cast(item));
			}
		}
		return rows;
	}
}
