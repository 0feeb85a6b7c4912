/*
 * Tests PlayerActivity and the chain of activities that ends in it. Before each test the bundled
 * swf is copied to the path UrlUtility.calcPath gives for SWF_URL, and a PortalGate is opened;
 * after the test the gate is closed. Players are built by play, which wraps a FlashInfo in the
 * key_flashInfo extra, and viewOf takes their FlashView as the first child of windowcontainer.
 * Frames render on the FlashTrack thread, so tests first emit a 480x320 surface, then poll the
 * private iBitmap field while idling the main looper. nextStarted follows the activities started
 * by MainActivity, DownloadActivity, LoadingActivity and GuideActivity.
 */
package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.GameZoneApplication;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.flash.FlashView;
import com.garbelix.ledou.engine.location.LocationManager;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.UrlUtility;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player screen over the engine stand-in, with the swf the application copies from its assets
 * (480x320, background 0x336699).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/**
	 * Game 880's swf; the setup below places the bundled file at this URL's computed path, so the
	 * tests using it need no download.
	 */
	private static final String SWF_URL = "imtt://880/QPetFight/main.swf";
	private PortalGate gate;

	@Before
	public void startPortal() throws Exception {
		gate = new PortalGate(false);
		StartApp.giveThePhoneAnImei();
		// the bundled swf where the download would have put it
		File swf = new File(UrlUtility.calcPath(SWF_URL));
		swf.getParentFile().mkdirs();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(GameZoneApplication.SWF_FILE)) {
			// REPLACE_EXISTING overwrites a copy left by an earlier test, since every test repeats
			// this setup.
			Files.copy(in, swf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@After
	public void stopPortal() {
		gate.close();
	}

	/**
	 * flashVars is set to an empty string; setup runs create, start and resume, so callers can
	 * read the view and its track at once.
	 */
	private static ActivityController<PlayerActivity> play(String url, String gameId) {
		FlashInfo info = new FlashInfo();
		info.flashUrl = url;
		info.flashVars = "";
		info.gameId = gameId;
		return Robolectric.buildActivity(PlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("key_flashInfo", info)).setup();
	}

	private static FlashView viewOf(PlayerActivity player) {
		return (FlashView) ((ViewGroup) player.findViewById(R.id.windowcontainer)).getChildAt(0);
	}

	/** Waits for the view's bitmap, where FlashView draws the engine's frames, to show the swf's colour. */
	private static boolean waitForFrame(FlashView view, int millis) throws InterruptedException {
		// Polls millis/10 times, 10 ms apart, so 5000 gives 500 tries; each try idles the main
		// looper first so posted updates reach the bitmap before it is read.
		for (int i = 0; i < millis / 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap frame = ReflectionHelpers.getField(view, "iBitmap");
			// Checks the centre pixel (240,160) of the 480x320 surface: red within 8 of 0x33 and
			// blue within 8 of 0x99; green is not checked.
			if (frame != null && Math.abs(Color.red(frame.getPixel(240, 160)) - 0x33) < 8
					&& Math.abs(Color.blue(frame.getPixel(240, 160)) - 0x99) < 8) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	@Test
	public void playsPausesResumesAndExitsThroughTheDialog() throws Exception {
		ActivityController<PlayerActivity> controller = play(SWF_URL, "880");
		PlayerActivity activity = controller.get();
		FlashView view = viewOf(activity);
		// The private iTrack field holds the engine thread; the test later joins it to prove it
		// ends with the screen.
		FlashTrack track = ReflectionHelpers.getField(view, "iTrack");
		assertTrue(track.isAlive());
		// the window system hands the view its surface
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 320);
		assertTrue("a frame of the swf's colour", waitForFrame(view, 5000));
		// Both flag bits are passed together as one mask.
		assertTrue(track.getStatus(FlashTrack.PLAYER_RUNNING | FlashTrack.PLAYER_PLAYING));

		controller.pause();
		assertTrue(track.getStatus(FlashTrack.PLAYER_PAUSED));
		((Bitmap) ReflectionHelpers.getField(view, "iBitmap")).eraseColor(0);
		// a touch asks the engine for a new frame, which it holds back while paused
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// The bitmap was erased to 0 just before, so a match inside this 300 ms window could only
		// come from a new frame.
		assertFalse("no frames while paused", waitForFrame(view, 300));
		controller.resume();
		assertTrue(track.getStatus(FlashTrack.PLAYER_PLAYING));
		assertTrue("frames again after resume", waitForFrame(view, 5000));

		// Back is consumed (true) and opens the exit dialog instead of finishing at once; only the
		// dialog's ok button finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());
		// finish alone runs no lifecycle here, so pause, stop and destroy are driven before
		// waiting at most MILLIS_WAIT_MAX for the track.
		controller.pause().stop().destroy();
		track.join(FlashTrack.MILLIS_WAIT_MAX);
		assertFalse("the track ends with the screen", track.isAlive());
	}

	@Test
	public void aSwfThatIsGoneIsToldAndDownloadedAgain() throws Exception {
		// Nothing exists at this URL's path, because the setup copies only to SWF_URL's path.
		PlayerActivity activity = play("imtt://42/gone.swf", "42").get();
		shadowOf(viewOf(activity)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 320);
		// Waits at most 500 rounds of 10 ms; getTextOfLatestToast stays null until the first toast
		// appears.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("Flash已被删除，请刷新页面重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBrowsersCallDownloadsAndPlaysTheGame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String swfUrl = "imtt://884/game884/main.swf";
		File swf = new File(UrlUtility.calcPath(swfUrl));
		// Deleting the file forces the download step to fetch it; the length check below proves
		// the fetch happened.
		swf.delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, browserCall(swfUrl, "1.0")).setup().get();
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, nextStarted(main, DownloadActivity.class))
				.setup().get();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, nextStarted(download, PlayerActivity.class))
				.setup().get();
		assertTrue("the swf was downloaded", swf.length() > 0);
		FlashView view = viewOf(player);
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 320);
		Bitmap frame = null;
		// Any non-zero centre pixel is accepted here, not the bundled swf's colour; the loop gives
		// up after 500 rounds.
		for (int i = 0; i < 500 && (frame == null || frame.getPixel(240, 160) == 0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			frame = ReflectionHelpers.getField(view, "iBitmap");
		}
		assertTrue("the game's frame is drawn", frame != null && frame.getPixel(240, 160) != 0);
		player.finish();
	}

	/** The intent the host browser sends, with the flash parameters of its page. */
	private Intent browserCall(String swfUrl, String minver) {
		// playURL and imtt point at the gate's portal, so the download and play pages come from
		// it; minver is the plugin version the page demands.
		return new Intent("com.garbelix.flash.action.MAIN")
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("playURL", gate.portal.getBaseUrl() + "/play?iGameID=884")
				.putExtra("data", swfUrl)
				.putExtra("imtt", gate.portal.getBaseUrl() + "/imtt")
				.putExtra("flashvars", "gameid=884&gamename=游戏884")
				.putExtra("minver", minver);
	}

	@Test
	public void aGameThatNeedsANewerPluginIsRefused() throws Exception {
		// the page asks for plugin 2.10; this app is 2.8
		Robolectric.buildActivity(MainActivity.class, browserCall("imtt://884/game884/main.swf", "2.10")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该游戏需要最新插件，\n请更新插件！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Drains every started intent queued on from, discarding those for other classes; between
	 * rounds it sleeps 20 ms and advances the main looper by 100 ms so delayed starts fire,
	 * failing after 250 rounds.
	 */
	private static Intent nextStarted(android.app.Activity from, Class<?> target) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Intent next;
			while ((next = shadowOf(from).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
					return next;
				}
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("no " + target.getSimpleName() + " started");
	}

	@Test
	public void aShortcutPlaysThroughLoadingAndGuideWithThePortalsParameters() throws Exception {
		// Only playURL is given; the FlashInfo assertion below shows that the chain resolves it to
		// SWF_URL.
		Intent shortcut = new Intent("com.garbelix.ledou.action.SHORTCUT")
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("playURL", "http://portal.example/play?iGameID=880");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
		Intent loading = nextStarted(main, LoadingActivity.class);
		LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		Intent guide = nextStarted(loadingActivity, GuideActivity.class);
		FlashInfo info = (FlashInfo) guide.getSerializableExtra("key_flashInfo");
		assertEquals(SWF_URL, info.flashUrl);

		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideActivity.findViewById(R.id.guide_start_img).performClick();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, nextStarted(guideActivity, PlayerActivity.class))
				.setup().get();
		// the portal's sidewardsdsp=1
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		shadowOf(viewOf(player)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 320);
		assertTrue(waitForFrame(viewOf(player), 5000));
		player.finish();
	}

	@Test
	public void twoQuickBackPressesThatDoNotQuitLeaveTheGuidesStartPlaying() throws Exception {
		// the game centre stays open under the guide, opened for sign-in as LoadingActivity does
		Robolectric.buildActivity(GameZoneActivity.class).setup();
		// param_gameid 880 is SWF_URL's game, which the final assertion checks.
		Intent signIn = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("param_gameid", "880");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, signIn).setup().get();
		// the sign-in SDK hands over the vKey of the portal's player 10001
		HashMap<String, Object> keys = new HashMap<String, Object>();
		keys.put("vKey", "sid-10001".getBytes("UTF-8"));
		// Signs in player 10001 with the vKey bytes, in UTF-8.
		guide.AuthServiceSuccess(10001L, keys);
		PortalGate.waitFor(() -> ShadowToast.shownToastCount() > 0); // the welcome
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two back presses in a row; the start image must still launch the player afterwards.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		guide.findViewById(R.id.guide_start_img).performClick();
		Intent game = nextStarted(guide, PlayerActivity.class);
		assertEquals(SWF_URL, ((FlashInfo) game.getSerializableExtra("key_flashInfo")).flashUrl);
	}

	/** Asks the track for the location from a thread of its own, as the engine does. */
	private static String askLocation(final FlashTrack track) throws InterruptedException {
		final String[] result = new String[1];
		// The answer goes through a one-element array, because the lambda cannot assign a local
		// variable.
		Thread engine = new Thread(() -> result[0] = track.getLocationInfo());
		engine.start();
		// Spins until the asking thread is WAITING or has ended; only then is the main looper
		// idled, so work posted to it runs and the ask can return.
		while (engine.getState() != Thread.State.WAITING && engine.isAlive()) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Bounded join: if no answer comes, result[0] stays null.
		engine.join(FlashTrack.MILLIS_WAIT_MAX);
		return result[0];
	}

	/** The live threads the location service runs in, once they are at most max (or after 2 s). */
	private static int locationThreads(int max) throws InterruptedException {
		// Starting at MAX_VALUE makes the loop run at least once. Each pass counts the threads
		// whose stack holds a frame from a class named with LocationManager's prefix, so nested
		// classes count too. The loop makes at most 200 passes, 10 ms apart.
		int live = Integer.MAX_VALUE;
		for (int i = 0; i < 200 && live > max; i++) {
			Thread.sleep(10);
			live = 0;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				live += Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(LocationManager.class.getName())) ? 1 : 0;
			}
		}
		return live;
	}

	@Test
	public void theEngineGetsTheLastLocationBase64Encoded() throws Exception {
		// These coordinates are the ones expected back in the decoded answer below.
		System.setProperty("qlbs.latitude", "22.5");
		System.setProperty("qlbs.longitude", "114.25");
		ActivityController<PlayerActivity> controller = play(SWF_URL, "880");
		PlayerActivity activity = controller.get();
		FlashTrack track = ReflectionHelpers.getField(viewOf(activity), "iTrack");

		// the first ask starts the location service, which has no fix yet
		assertEquals("", askLocation(track));
		String location = "";
		// Asks up to 100 more times, 10 ms apart, until an answer is non-empty.
		for (int i = 0; i < 100 && location.isEmpty(); i++) {
			Thread.sleep(10);
			location = askLocation(track);
		}
		assertEquals("lat=22.5&lon=114.25&gps=1", new String(Base64.decode(location, Base64.DEFAULT), "UTF-8"));
		// Five more asks must still leave a single live location thread.
		for (int i = 0; i < 5; i++) {
			askLocation(track);
		}
		assertEquals("only the newest location thread loops", 1, locationThreads(1));
		System.clearProperty("qlbs.latitude");
		System.clearProperty("qlbs.longitude");
		activity.finish();
		controller.pause().stop().destroy();
		// Destroying the player must leave no location thread running.
		assertEquals("no location thread after the player", 0, locationThreads(0));
	}

	@Test
	public void theSameGameAskedForAgainKeepsPlaying() throws Exception {
		ActivityController<PlayerActivity> controller = play(SWF_URL, "880");
		FlashTrack track = ReflectionHelpers.getField(viewOf(controller.get()), "iTrack");
		FlashInfo again = new FlashInfo();
		again.flashUrl = SWF_URL;
		again.flashVars = "";
		again.gameId = "880";
		// The same game is launched again from the running player.
		AppEngine.getInstance().getLauncher().launcher(controller.get(), again);
		Intent front = shadowOf(controller.get()).getNextStartedActivity();
		// The flags must equal REORDER_TO_FRONT exactly, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
		// Delivering the intent to the same activity must keep the same live track.
		controller.newIntent(front);
		assertSame(track, ReflectionHelpers.getField(viewOf(controller.get()), "iTrack"));
		assertTrue(track.isAlive());
		controller.get().finish();
	}
}
