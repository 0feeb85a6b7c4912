/*
 * Drives screen capture from end to end. Entry 5 of the More page in GameZoneActivity starts
 * CaptureService. The service's first notification then supplies two intents: its content intent
 * opens CaptureActivity, and its first action's intent stops the service again. The steps must run
 * in this order. The service has to post its notification before either intent can be read. The
 * crop has to be drawn before the yes button has anything to save.
 */
package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garbelix.ledou.start.StartApp;
import com.garbelix.ledou.PortalGate;
import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.capture.CaptureService;
import com.garbelix.ledou.ui.capture.DIYViewer;
import com.garbelix.ledou.ui.gz.GameZoneActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen capture from the game centre's More page: the service's notice opens CaptureActivity over the screen in front, a crop box
 * drawn on DIYViewer is written as a PNG (or, with the app's folder gone, an error is shown), the notice's cancel entry stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private PortalGate gate;

	@Before
	public void startPortal() throws Exception {
		gate = new PortalGate(false);
		StartApp.giveThePhoneAnImei();
	}

	@After
	public void stopPortal() {
		gate.close();
	}

	/**
	 * Sends one synthetic event through dispatchTouchEvent, so the view's whole touch dispatch
	 * runs; downTime, eventTime and metaState are all 0.
	 */
	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void cropIsWrittenAsPngAndTheNoticeStopsTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameZoneActivity zone = Robolectric.buildActivity(GameZoneActivity.class).setup().get();
		StartApp.tapMoreEntry(zone, 5);
		Intent start = shadowOf(zone).getNextStartedService();
		assertEquals(CaptureService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and startId 1; the notification read just below must
		// be posted by this point, as get(0) takes the first one.
		CaptureService service = Robolectric.buildService(CaptureService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);

		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
		DIYViewer editView = (DIYViewer) capture.findViewById(R.id.editview);
		View confirm = capture.findViewById(R.id.dialog_confirm);
		// Down at (10,20) and up at (110,70) span 100 by 50, the width and height the decoded PNG
		// must have below; confirm stays hidden through the move and shows only after ACTION_UP.
		touch(editView, MotionEvent.ACTION_DOWN, 10, 20);
		touch(editView, MotionEvent.ACTION_MOVE, 60, 50);
		assertEquals(View.GONE, confirm.getVisibility());
		touch(editView, MotionEvent.ACTION_UP, 110, 70);
		assertEquals(View.VISIBLE, confirm.getVisibility());

		// The folder is created up front so the rename below has something to move and listFiles
		// later returns an array rather than null.
		File dir = new File("/sdcard/QPetFight/flash/download/private/");
		dir.mkdirs();
		// with the app's folder gone from the card the crop is not saved and the user is told
		File folder = new File("/sdcard/QPetFight");
		File away = new File("/sdcard/QPetFight.away");
		assertTrue(folder.renameTo(away));
		try {
			capture.findViewById(R.id.yes).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Renaming back inside finally restores the folder even if the click throws, so the
			// second click below can save.
			assertTrue(away.renameTo(folder));
		}
		assertEquals("图片保存出错", ShadowToast.getTextOfLatestToast());
		// A failed save leaves the activity open, which lets the same yes button be clicked again.
		assertFalse(capture.isFinishing());

		capture.findViewById(R.id.yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
		File png = null;
		// Keeps the last matching Screen*.png seen in the listing; it is deleted after decoding so
		// a rerun finds no old file.
		for (File f : dir.listFiles()) {
			if (f.getName().startsWith("Screen") && f.getName().endsWith(".png")) {
				png = f;
			}
		}
		assertNotNull(png);
		Bitmap crop = BitmapFactory.decodeFile(png.getPath());
		png.delete();
		assertEquals(100, crop.getWidth());
		assertEquals(50, crop.getHeight());

		PendingIntent cancel = notice.actions[0].actionIntent;
		// Setting up CaptureActivity with the cancel action's saved intent is what records the
		// stop and shows the stop toast.
		Robolectric.buildActivity(CaptureActivity.class, shadowOf(cancel).getSavedIntent()).setup();
		assertEquals(CaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.capture_stop_service), ShadowToast.getTextOfLatestToast());
		// The recorded stop does not destroy the service, so onDestroy is called by hand and must
		// remove its notification, leaving 0.
		service.onDestroy();
		assertEquals(0, shadowOf(nm).size());
	}
}
