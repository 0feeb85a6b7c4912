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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.ui.ActivityManager;
import com.garbelix.ledou.ui.CallBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import applejuice.server.AJStandInServers;
import portal.PortalServer;

/**
 * The app's start (README "Start"): runs the app under Robolectric as a phone does. The
 * application named in the manifest, then the manifest's MAIN/LAUNCHER activity, then each
 * activity the app starts; every screen's visible texts are printed and a PNG of it is saved in
 * screens/ of the build folder. The stand-in servers run on loopback and the app is pointed at
 * them with HttpUtils' setting. The host browser is another program: a package that answers the
 * app's intent stands in for it, so that the hand-over is seen; then the start runs again with no
 * browser installed. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	static final String BROWSER = "com.tencent.mtt";

	/** screens/ beside test-classes/ in the build folder (target/screens by default). */
	private final File screens = new File(ClassLoader.getSystemResource("com/garbelix/ledou/start/StartApp.class")
			.getPath().replaceFirst("test-classes/com/garbelix/ledou/start/StartApp.class$", "screens"));
	private int shots;

	/** System.exit of the app (quitApplication) ends the run here instead of the JVM. */
	static class Quit extends SecurityException {
		Quit(int status) {
			super("the app quits (exit " + status + ")");
		}
	}

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== application " + app.getClass().getName());
		// the phone's IMEI, which the app puts in its GUID headers (Robolectric's phone has none)
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		PortalServer portal = new PortalServer();
		try {
			blockExit(true);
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
			run(launcher(app));
			System.out.println("   display " + PhoneInfo.getDeviceMatricsWidth() + "x" + PhoneInfo.getDeviceMatricsHeight()
					+ ", status bar " + PhoneInfo.getStatusBarHeight() + " (PhoneInfo, set by SplashActivity)");
			shadowOf(app.getPackageManager()).removePackage(BROWSER);
			System.out.println("== start, with no host browser");
			run(launcher(app));
		} finally {
			blockExit(false);
			portal.stop();
			AJStandInServers.stop();
			System.clearProperty(HttpUtils.PORTAL);
		}
	}

	public static void deleteAll(File dir) {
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
		while (am.currentActivity() != null) {
			am.finishActivity(am.currentActivity().activityId());
		}
	}

	/** While on, System.exit of the app throws Quit instead of ending the JVM. */
	public static void blockExit(boolean on) {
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
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (ri.activityInfo.name.startsWith(app.getPackageName() + ".")) {
				return new Intent(main).setClassName(app, ri.activityInfo.name);
			}
		}
		throw new IllegalStateException("no launcher activity in the manifest");
	}

	/** A package that answers the app's browser intent (the host browser's part, no more). */
	public static void installBrowser(Application app) {
		ComponentName splash = new ComponentName(BROWSER, BROWSER + ".SplashActivity");
		PackageInfo pi = new PackageInfo();
		pi.packageName = BROWSER;
		pi.versionName = "5.0";
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(splash);
		IntentFilter filter = new IntentFilter("com.tencent.QQBrowser.action.SHORTCUT");
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(splash, filter);
	}

	/** Starts the intent's activity and each one the app starts after it. */
	void run(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (intent != null) {
			ComponentName c = intent.getComponent();
			if (c == null || !c.getPackageName().equals(app.getPackageName())) {
				System.out.println("-- handed over to " + (c == null ? "the system" : c.flattenToShortString())
						+ ": " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType() + " " + intent.getExtras());
				return;
			}
			System.out.println("-- activity " + c.getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			boolean quit = false;
			try {
				controller.setup();
				ShadowLooper.idleMainLooper();
			} catch (Throwable t) {
				if (!quits(t)) {
					throw t;
				}
				quit = true;
			}
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				System.out.println("   broadcast " + sent.getAction() + " " + sent.getExtras());
			}
			shadowOf(app).clearBroadcastIntents();
			Activity activity = controller.get();
			if (!activity.isFinishing() && activity.getWindow().getDecorView().isShown()) {
				show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_left) != null) {
				download(activity, dialog);
			}
			intent = shadowOf(app).getNextStartedActivity();
			if (activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
			if (quit) {
				System.out.println("-- the app quits");
				if (intent != null && !intent.getComponent().getPackageName().equals(app.getPackageName())) {
					run(intent);
				}
				return;
			}
		}
	}

	/** The user accepts the dialog's download: it runs against the portal stand-in until it ends. */
	void download(Activity activity, Dialog dialog) throws Exception {
		System.out.println("-- the user presses: " + ((TextView) dialog.findViewById(R.id.dialog_left)).getText());
		dialog.findViewById(R.id.dialog_left).performClick();
		boolean shown = false;
		Application app = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& shadowOf(app).peekNextStartedActivity() == null;) {
			ShadowLooper.idleMainLooper();
			if (!shown && dialog.isShowing() && dialog.findViewById(R.id.download_progress_text).isShown()) {
				show(activity.getClass().getSimpleName() + "-download", dialog.getWindow().getDecorView());
				shown = true;
			}
			Thread.sleep(20);
		}
		if (dialog.isShowing()) {
			show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
		}
		for (File f : new File(CallBrowserActivity.QQBrowserApkPath).listFiles()) {
			System.out.println("   downloaded " + f + " (" + f.length() + " bytes)");
		}
	}

	public static boolean quits(Throwable t) {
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
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(screens, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screen saved: " + png);
	}

	static void texts(View view) {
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
