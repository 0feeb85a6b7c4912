/*
 * Drives the whole app in one Robolectric test, as a user on a phone would, and records each
 * screen it reaches. run() is the core loop. It builds the activity an intent names, sets it up
 * and idles the main looper. It then collects broadcasts, prints texts and saves a PNG through
 * show(), accepts a download dialog if one is up, and takes the next activity the app started. The
 * started list and the desktop field are shared state that last(), closeFinished() and the
 * shortcut step read later. Exit blocking must be on before the app runs.
 */
package com.garbelix.ledou.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.engine.flash.FlashView;
import com.garbelix.ledou.ui.CallBrowserActivity;
import com.garbelix.ledou.ui.GuideActivity;
import com.garbelix.ledou.ui.MainActivity;
import com.garbelix.ledou.ui.PlayerActivity;
import com.garbelix.ledou.ui.WebViewActivity;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.UrlUtility;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.test.Start;
import com.welvaRen.ui.AJHomePage;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import applejuice.server.AJStandInServers;
import portal.PortalServer;

/**
 * The app's start (README "Start"): runs the app under Robolectric as a phone does. The
 * application named in the manifest, then the manifest's MAIN/LAUNCHER activity, then each
 * activity the app starts; every screen's visible texts are printed and a PNG of it is saved in
 * screens/ of the build folder. The stand-in servers run on loopback and the app is pointed at
 * them with HttpUtils' setting. The host browser is another program: a package that answers the
 * app's intent stands in for it, so that the hand-over is seen; then the start runs again with no
 * browser installed. Then the app's other entries, each as its caller uses it: the host browser's
 * call of a game (download and play), the game's desktop shortcut, the game centre, the web portal,
 * and the SDK's sample host Start with its sign-in and home page. Run it with:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Package of the fake host browser: installBrowser registers it and start() removes it again,
	 * so the second launch takes the path with no browser.
	 */
	static final String BROWSER = "com.tencent.mtt";

	/** screens/ beside test-classes/ in the build folder (target/screens by default). */
	private final File screens = new File(ClassLoader.getSystemResource("com/garbelix/ledou/start/StartApp.class")
			.getPath().replaceFirst("test-classes/com/garbelix/ledou/start/StartApp.class$", "screens"));
	/**
	 * Counts saved screens; show() puts it in front of each PNG name as two digits, so the files
	 * sort in the order they were taken. For example, the third shot of SplashActivity is
	 * 03-SplashActivity.png.
	 */
	private int shots;
	/** The activities the start runs, to end them as the system does once they finish. */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
	/** The latest shortcut the app asked the home screen to install. */
	private Intent desktop;

	/** System.exit of the app (quitApplication) ends the run here instead of the JVM. */
	static class Quit extends SecurityException {
		/**
		 * Being a SecurityException, it is unchecked and leaves System.exit through the app's own
		 * code without a throws clause; quits() looks for it along the cause chain because it can
		 * arrive wrapped.
		 */
		Quit(int status) {
			super("the app quits (exit " + status + ")");
		}
	}

	@Test
	public void start() throws Exception {
		// show() writes into this folder, so it must exist before the first screen; mkdirs does
		// nothing when it is already there.
		screens.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== application " + app.getClass().getName());
		// Set before the app sends any request, so its GUID headers carry the IMEI from the start.
		giveThePhoneAnImei();
		// and its storage card, where the app keeps its downloads
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PortalServer portal = new PortalServer();
		try {
			// Exit blocking comes first, so an app quit anywhere below becomes a Quit handled in
			// run() instead of ending the test JVM.
			blockExit(true);
			// Port 0 lets the system pick a free port; the base URL read afterwards carries it,
			// and the system property points HttpUtils' requests there.
			portal.start(0);
			System.setProperty(HttpUtils.PORTAL, portal.getBaseUrl());
			System.out.println("== portal stand-in at " + portal.getBaseUrl() + " (-D" + HttpUtils.PORTAL + ")");
			AJStandInServers.start();
			System.out.println("== SDK stand-ins on " + AJStandInServers.HOST + " ports " + AJStandInServers.CONFIG_PORT
					+ "-" + AJStandInServers.HTTP_PORT + " (res/raw/aj_config.xml, aj_dynamic_config.xml)");
			// a phone that has not downloaded the browser package yet
			deleteAll(new File(CallBrowserActivity.QQBrowserApkPath));

			installBrowser(app);
			System.out.println("== start, with the host browser " + BROWSER + " installed");
			// First launch: with the browser installed the app hands the game page over to it,
			// which run() prints and stops on.
			run(launcher(app));
			System.out.println("   display " + PhoneInfo.getDeviceMatricsWidth() + "x" + PhoneInfo.getDeviceMatricsHeight()
					+ ", status bar " + PhoneInfo.getStatusBarHeight() + " (PhoneInfo, set by SplashActivity)");
			// Removing the package makes the second launch take the other way, the download dialog
			// that run() accepts.
			shadowOf(app.getPackageManager()).removePackage(BROWSER);
			System.out.println("== start, with no host browser");
			run(launcher(app));

			String swf = "imtt://884/game884/main.swf";
			// Deleting the file cached for this swf address makes the app fetch the game again
			// instead of playing a kept copy.
			new File(UrlUtility.calcPath(swf)).delete();
			System.out.println("== the host browser calls the app with game 884's flash parameters");
			// the browser's part: the intent it sends for a game page's flash (AppEngine.parseInfo)
			Intent call = new Intent("com.garbelix.flash.action.MAIN")
					.putExtra("playURL", portal.getBaseUrl() + "/play?iGameID=884")
					.putExtra("data", swf)
					.putExtra("imtt", portal.getBaseUrl() + "/imtt")
					.putExtra("flashvars", "gameid=884&desktopicon=2&gamename=游戏884")
					.putExtra("mainver", "1")
					.putExtra("minver", "1.0");
			// resolve() fills in the component from the manifest, because run() only builds
			// explicit intents of the app's own package.
			run(resolve(app, call));
			// await() takes the activity the app starts once its background work ends, or null
			// after 20 s, and run(null) then does nothing.
			run(await());
			quitGame();

			System.out.println("== the user taps the game's desktop shortcut, which the app installed after the download");
			// desktop was kept by broadcasts() while the game downloaded; if no shortcut broadcast
			// had come it would be null here and this line would throw.
			run(desktop.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
			run(await());
			// last() returns the newest AJLogin that run() started, and throws if none was
			// started.
			AJLogin guideLogin = last(AJLogin.class);
			System.out.println("-- the user types bob@example.com and his password");
			((EditText) guideLogin.findViewById(R.id.aj_login_edit_account)).setText("bob@example.com");
			((EditText) guideLogin.findViewById(R.id.aj_login_edit_password)).setText("bob-pass");
			click(guideLogin, R.id.aj_login_loginImage);
			run(await());
			System.out.println("   signed in: uin " + AppleJuice.GetInstance().m_Uin + ", " + AppleJuice.GetInstance().GetLoginState());
			press(last(GuideActivity.class), R.id.guide_start_img);
			quitGame();
			AppleJuice.GetInstance().Logout();

			System.out.println("== the game centre, opened as LoginActivity and AccountManagerActivity open it");
			run(new Intent(app, GameZoneActivity.class));
			GameZoneActivity zone = last(GameZoneActivity.class);
			press(zone, R.id.gamezone_menu_game);
			press(zone, R.id.gamezone_menu_more_layout);

			System.out.println("== the web portal, which MainActivity opens for the plain MAIN action");
			run(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
			WebViewActivity web = last(WebViewActivity.class);
			// Real time passes while the main looper keeps pace, so the page's delayed loading
			// messages run before the shot is taken.
			pause(3500);
			show("WebViewActivity-loading", web.getWindow().getDecorView());
			// the web engine's part (Robolectric's WebView loads nothing): the page has loaded
			WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_layout)).getChildAt(0);
			shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
			key(web, KeyEvent.KEYCODE_MENU, "menu");
			pause(1000);
			show("WebViewActivity-menu", web.getWindow().getDecorView());

			System.out.println("== the SDK's sample host, the manifest's second MAIN/LAUNCHER");
			// The prefix selects the SDK's launcher among the manifest's two MAIN/LAUNCHER
			// activities.
			run(launcher(app, "com.welvaRen."));
			Start start = last(Start.class);
			press(start, R.id.auth);
			AJLogin login = last(AJLogin.class);
			System.out.println("-- the user types alice@example.com and her password");
			((EditText) login.findViewById(R.id.aj_login_edit_account)).setText("alice@example.com");
			((EditText) login.findViewById(R.id.aj_login_edit_password)).setText("alice-pass");
			click(login, R.id.aj_login_loginImage);
			run(await());
			System.out.println("   signed in: uin " + AppleJuice.GetInstance().m_Uin + ", " + AppleJuice.GetInstance().GetLoginState());
			press(start, R.id.launchMain);
			// The home page gets two seconds to build before its shot; closeFinished then ends
			// every screen that finished on the way.
			pause(2000);
			show("AJHomePage", last(AJHomePage.class).getWindow().getDecorView());
			closeFinished();
		} finally {
			// Runs even after a failure: it restores the JVM's normal exit, stops both servers and
			// clears the portal property, so later tests in the same JVM start clean.
			blockExit(false);
			portal.stop();
			AJStandInServers.stop();
			System.clearProperty(HttpUtils.PORTAL);
		}
	}

	/**
	 * The phone's IMEI, which the app puts in its GUID headers (Robolectric's phone has none; the
	 * GUID the app made without it is forgotten).
	 */
	public static void giveThePhoneAnImei() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// The field is cleared only after the device id is set, so the next GUID the app builds
		// already sees the IMEI.
		ReflectionHelpers.setStaticField(AppInfo.class, "gzSmguid", "");
	}

	/** The user opens the game centre's More page and taps the entry of its list at the position. */
	public static void tapMoreEntry(GameZoneActivity zone, int position) {
		// Opening the page and idling the looper first lets the list lay out its rows before one
		// is looked up.
		zone.findViewById(R.id.gamezone_menu_more_layout).performClick();
		ShadowLooper.idleMainLooper();
		ListView more = (ListView) zone.findViewById(R.id.gz_more_list);
		// getChildAt counts only the rows on screen, so the list position is made relative to the
		// first visible one; for example, position 5 with first visible 3 is child 2.
		View row = more.getChildAt(position - more.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A down and an up at the row's centre, 50 ms apart, form a tap that the list's own touch
		// handling turns into an item click.
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		more.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Half a second of looper time lets the click's delayed messages run before the caller
		// looks at the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	public static void deleteAll(File dir) {
		// Deletes only the files directly inside dir, not dir itself; listFiles gives null for a
		// missing folder, so that case does nothing.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Lets go of every screen the engine holds: the engine outlives a test's application, as a
	 * process outlives its activities, and its current activity would be a test's context.
	 */
	public static void endActivities() {
		ActivityManager am = (ActivityManager) AppEngine.getInstance().getManager(IManager.ACTIVITY_ID);
		// finishActivity ends every screen with the current one's id, as ActivityManagerTest
		// shows, so each pass shrinks the stack until nothing is current.
		while (am.currentActivity() != null) {
			am.finishActivity(am.currentActivity().activityId());
		}
	}

	/** While on, System.exit of the app throws Quit instead of ending the JVM. */
	public static void blockExit(boolean on) {
		// checkPermission is empty so that everything else the tests and the app do stays allowed;
		// only checkExit refuses, and its Quit leaves System.exit before the JVM halts. Passing
		// null removes the manager again.
		System.setSecurityManager(on ? new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new Quit(status);
			}
		} : null);
	}

	/** The explicit intent of the manifest's MAIN/LAUNCHER activity of the app's own code. */
	public static Intent launcher(Application app) {
		// The app's package name plus a dot keeps out launcher activities whose classes live in
		// other packages, such as the SDK's sample host.
		return launcher(app, app.getPackageName() + ".");
	}

	/** The explicit intent of the manifest's MAIN/LAUNCHER activity whose class name starts so. */
	static Intent launcher(Application app, String prefix) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(main, 0)) {
			// The first MAIN/LAUNCHER entry of this package whose class name starts with the
			// prefix wins.
			if (ri.activityInfo.name.startsWith(prefix)) {
				// Copying main keeps its action, category and package, and setClassName makes the
				// intent explicit, so run() can build that activity.
				return new Intent(main).setClassName(app, ri.activityInfo.name);
			}
		}
		throw new IllegalStateException("no launcher activity in the manifest");
	}

	/** The system's part for an implicit intent: the activity of the manifest's filter that takes it. */
	static Intent resolve(Application app, Intent intent) {
		// resolveActivity returns null when no filter matches, and the next line would then throw;
		// here the manifest's filter is expected to take the intent.
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		return new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	}

	/** A package that answers the app's browser intent (the host browser's part, no more). */
	public static void installBrowser(Application app) {
		// The shadow PackageManager needs a package, an activity in it and a filter on that
		// activity before it resolves the app's browser intent to them.
		ComponentName splash = new ComponentName(BROWSER, BROWSER + ".SplashActivity");
		PackageInfo pi = new PackageInfo();
		pi.packageName = BROWSER;
		pi.versionName = "5.0";
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(splash);
		// The filter accepts only this action with http data, so the app's browser intent lands
		// here only when it carries an http address.
		IntentFilter filter = new IntentFilter("com.tencent.QQBrowser.action.SHORTCUT");
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(splash, filter);
	}

	/** Starts the intent's activity and each one the app starts after it. */
	void run(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each pass starts one activity and moves on to whatever that activity started; an intent
		// without a component, or for another package, ends the loop as the point where the phone
		// would leave the app.
		while (intent != null) {
			ComponentName c = intent.getComponent();
			if (c == null || !c.getPackageName().equals(app.getPackageName())) {
				System.out.println("-- handed over to " + (c == null ? "the system" : c.flattenToShortString())
						+ ": " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType() + " " + intent.getExtras());
				return;
			}
			System.out.println("-- activity " + c.getClassName());
			// Destroys the previous screen if it finished, before the next one is built, as the
			// system would on a phone.
			closeFinished();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			// Added before setup, so last() and closeFinished() still see the activity when setup
			// ends in a Quit.
			started.add(controller);
			boolean quit = false;
			try {
				// setup drives the activity through create, start, postCreate, resume and visible;
				// idling the looper then lets posted work run before the screen is read.
				controller.setup();
				ShadowLooper.idleMainLooper();
			} catch (Throwable t) {
				// A Quit anywhere in the cause chain means the app called System.exit while
				// starting; any other failure fails the test.
				if (!quits(t)) {
					throw t;
				}
				quit = true;
			}
			broadcasts();
			Activity activity = controller.get();
			// a screen with a view; one that finished already as it was last (a download that was quick)
			if (!activity.isDestroyed() && activity.getWindow().getDecorView().isShown()
					&& ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0) {
				// Surfaces are handed out before the shot, so a FlashView has drawn a frame that
				// frames() can paint in.
				surfaces(activity.getWindow().getDecorView());
				show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing dialog with a dialog_left button is taken for a download offer and
			// accepted.
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_left) != null) {
				download(activity, dialog);
			}
			// getNextStartedActivity removes the intent from the queue, so each started activity
			// runs once.
			intent = shadowOf(app).getNextStartedActivity();
			closeFinished();
			if (quit) {
				System.out.println("-- the app quits");
				// After a quit, only a hand-over to another package is followed, such as the
				// browser the app asked for before exiting; an app screen started just before the
				// quit is dropped.
				if (intent != null && !intent.getComponent().getPackageName().equals(app.getPackageName())) {
					run(intent);
				}
				return;
			}
		}
	}

	/** Prints the broadcasts the app sent; keeps the shortcut it asks the home screen to install. */
	void broadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow keeps every broadcast since the last clear; clearing after each pass prints
		// each one once, and the last shortcut install wins when several come.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			System.out.println("   broadcast " + sent.getAction() + " " + sent.getExtras());
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				desktop = sent;
			}
		}
		shadowOf(app).clearBroadcastIntents();
	}

	/** Ends the activities that finished, as the system does. */
	void closeFinished() {
		for (ActivityController<? extends Activity> controller : started) {
			// Only screens that called finish and are not yet destroyed go through pause, stop and
			// destroy, so calling this again leaves them alone.
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** The latest started activity of the class. */
	<T extends Activity> T last(Class<T> cls) {
		// Searches from the end of started, so the newest instance wins when a class ran twice, as
		// AJLogin does from the shortcut and later from the sample host.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (cls.isInstance(started.get(i).get())) {
				return cls.cast(started.get(i).get());
			}
		}
		throw new IllegalStateException("no " + cls.getSimpleName() + " started");
	}

	/** Lets the app's threads and the main looper run for a while. */
	static void pause(long millis) throws InterruptedException {
		// Runs on the wall clock in 20 ms steps: each step advances the looper 20 ms and then
		// sleeps 20 ms, so background threads get real time; pause(1000) is about 50 steps.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// the main looper's clock goes with the real one, for the app's delayed messages
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Waits, while the app works, for the next activity it starts (null after 20 s). */
	Intent await() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Polls every 20 ms for up to 20 s and stops as soon as an activity start is waiting,
		// which the return then takes.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& shadowOf(app).peekNextStartedActivity() == null;) {
			pause(20);
		}
		// Broadcasts sent during the wait are collected here, so a shortcut sent during a download
		// reaches desktop.
		broadcasts();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The user presses the view; the screen is shown once the app has answered, then what it starts. */
	void press(Activity activity, int id) throws Exception {
		click(activity, id);
		// 1.5 s gives the app time to answer, including work on its own threads, before the next
		// start is taken.
		pause(1500);
		broadcasts();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			run(next);
		} else if (!activity.isFinishing()) {
			show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		}
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The printed name is the view's text when it is a TextView, else its resource entry name,
		// for example guide_start_img.
		System.out.println("-- the user presses " + (view instanceof TextView ? ((TextView) view).getText()
				: activity.getResources().getResourceEntryName(id)));
		view.performClick();
	}

	/** The user presses the phone's key: down, then up. */
	static void key(Activity activity, int code, String name) {
		System.out.println("-- the user presses the key " + name);
		// Both events go through the activity's dispatch, so handlers acting on either down or up
		// are reached; idling then shows any dialog the key opened.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	/** The user leaves the game: back, then OK in the player's exit dialog. */
	void quitGame() throws Exception {
		PlayerActivity player = last(PlayerActivity.class);
		key(player, KeyEvent.KEYCODE_BACK, "back");
		Dialog exit = ShadowDialog.getLatestDialog();
		// The exit dialog is taken right after the back key; the pause lets it lay out so its shot
		// has a size.
		pause(300);
		show("PlayerActivity-dialog", exit.getWindow().getDecorView());
		System.out.println("-- the user presses " + ((TextView) exit.findViewById(R.id.btn_ok)).getText());
		exit.findViewById(R.id.btn_ok).performClick();
		closeFinished();
	}

	/**
	 * The window system's part for each SurfaceView: it hands the view its surface, and the engine
	 * then draws its frames into FlashView's bitmap, which the screen shows.
	 */
	static void surfaces(View view) throws InterruptedException {
		if (view instanceof SurfaceView) {
			// The fake holder reports a surface with the view's width and height to its callbacks,
			// and the engine starts drawing from that call.
			shadowOf((SurfaceView) view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
			// For a FlashView it waits up to 100 × 20 ms = 2 s for the engine to create iBitmap,
			// then 0.5 s more for frames to be drawn.
			for (int i = 0; i < 100 && view instanceof FlashView && ReflectionHelpers.getField(view, "iBitmap") == null; i++) {
				pause(20);
			}
			pause(500);
		}
		// Recurses through every child, so a SurfaceView anywhere under the decor view is reached.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			surfaces(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Draws the engine's last frame where its FlashView is (Robolectric's surfaces keep nothing). */
	static void frames(View view, Canvas canvas) {
		if (view instanceof FlashView && ReflectionHelpers.getField(view, "iBitmap") != null) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// The window position plus iPosx and iPosy places the bitmap where the engine draws
			// it; for example, a view at (0, 75) with iPosx 10 and iPosy 0 draws at (10, 75).
			canvas.drawBitmap((Bitmap) ReflectionHelpers.getField(view, "iBitmap"), at[0] + (int) ReflectionHelpers.getField(view, "iPosx"),
					at[1] + (int) ReflectionHelpers.getField(view, "iPosy"), null);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			frames(((ViewGroup) view).getChildAt(i), canvas);
		}
	}

	/** The user accepts the dialog's download: it runs against the portal stand-in until it ends. */
	void download(Activity activity, Dialog dialog) throws Exception {
		System.out.println("-- the user presses: " + ((TextView) dialog.findViewById(R.id.dialog_left)).getText());
		dialog.findViewById(R.id.dialog_left).performClick();
		boolean shown = false;
		Application app = RuntimeEnvironment.getApplication();
		// Loops until the app starts an activity, such as the installer, or until 20 s pass,
		// idling the main looper so progress updates reach the dialog.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& shadowOf(app).peekNextStartedActivity() == null;) {
			ShadowLooper.idleMainLooper();
			// The progress dialog is saved once, at the first moment its progress text shows.
			if (!shown && dialog.isShowing() && dialog.findViewById(R.id.download_progress_text).isShown()) {
				show(activity.getClass().getSimpleName() + "-download", dialog.getWindow().getDecorView());
				shown = true;
			}
			Thread.sleep(20);
		}
		if (dialog.isShowing()) {
			show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
		}
		// Lists what the download left in the folder, either a finished package or a .tmp part.
		for (File f : new File(CallBrowserActivity.QQBrowserApkPath).listFiles()) {
			System.out.println("   downloaded " + f + " (" + f.length() + " bytes)");
		}
	}

	public static boolean quits(Throwable t) {
		// Walks the cause chain, because a Quit thrown inside lifecycle calls can arrive wrapped
		// in another exception; a null t gives false.
		for (; t != null; t = t.getCause()) {
			if (t instanceof Quit) {
				return true;
			}
		}
		return false;
	}

	/** Prints the screen's visible texts and saves its PNG. */
	void show(String name, View root) throws Exception {
		texts(root);
		// Texts are printed even for a view with no size; only the PNG needs a laid-out view, and
		// Bitmap.createBitmap refuses a zero width or height.
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// root.draw paints the views, then frames() adds the engine's bitmap on top, because the
		// shadow surface keeps no pixels.
		frames(root, canvas);
		File png = new File(screens, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screen saved: " + png);
	}

	static void texts(View view) {
		// A hidden or gone view ends the walk for its whole subtree, so texts under it are not
		// printed; empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
