package com.garbelix.ledou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.flash.FlashView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player screen over the engine stand-in, with the swf the application copies from its assets
 * (480x320, background 0x336699).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	private static final int SWF_BACKGROUND = 0xFF336699;

	private static boolean waitFor(FlashView view, int colour, int millis) throws InterruptedException {
		for (int i = 0; i < millis / 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			int[] pixels = view.getiPixels();
			if (pixels != null && pixels[160 * 480 + 240] == colour) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	@Test
	public void playsPausesResumesAndExitsThroughTheDialog() throws Exception {
		FlashInfo info = new FlashInfo();
		info.flashUrl = "imtt://880/QPetFight_main.swf";
		info.flashVars = "sid=00";
		info.actionName = "com.garbelix.ledou.action.SHORTCUT";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("key_flashInfo", info);
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerActivity activity = controller.get();

		FlashView view = (FlashView) ((ViewGroup) activity.findViewById(R.id.windowcontainer)).getChildAt(0);
		FlashTrack track = ReflectionHelpers.getField(view, "iTrack");
		assertTrue(track.isAlive());
		// the window system hands the view its surface
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 320);
		assertTrue("a frame of the swf's colour", waitFor(view, SWF_BACKGROUND, 5000));
		assertTrue(track.getStatus(FlashTrack.PLAYER_RUNNING | FlashTrack.PLAYER_PLAYING));
		Bitmap frame = ReflectionHelpers.getField(view, "iBitmap");
		assertEquals(0x33, Color.red(frame.getPixel(240, 160)), 8);

		controller.pause();
		assertTrue(track.getStatus(FlashTrack.PLAYER_PAUSED));
		Arrays.fill(view.getiPixels(), 0);
		// a touch asks the engine for a new frame, which it holds back while paused
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		assertFalse("no frames while paused", waitFor(view, SWF_BACKGROUND, 300));
		controller.resume();
		assertTrue(track.getStatus(FlashTrack.PLAYER_PLAYING));
		assertTrue("frames again after resume", waitFor(view, SWF_BACKGROUND, 5000));

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		track.join(FlashTrack.MILLIS_WAIT_MAX);
		assertFalse("the track ends with the screen", track.isAlive());
	}
}
