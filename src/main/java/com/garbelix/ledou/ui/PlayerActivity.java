/*
 * Hosts one game. create reads the FlashInfo extra and sets the window mode and orientation.
 * startTrack then builds a FlashTrack sized by the game's zoom, adds its view to the container and
 * starts the swf. The activity is also the track's observer: the engine calls back here to open
 * web pages, fetch files, ask for the swf again, reset the track, show the keyboard and switch the
 * accelerometer. mTrack is null after stopTrack until the next startTrack, so every user of it
 * checks first. A new intent for another game replaces the track in place unless setSameTip was
 * called just before.
 */
package com.garbelix.ledou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.GameZoneApplication;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.flash.FlashTrack;
import com.garbelix.ledou.engine.flash.FlashView;
import com.garbelix.ledou.engine.location.LocationManager;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.UrlUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Plays the swf of the FlashInfo extra "key_flashInfo" with a FlashTrack whose FlashView sits in
 * layout main; the activity's lifecycle, keys and focus are passed on to the track.
 */
public class PlayerActivity extends BaseActivity implements FlashTrack.FlashTrackObserver {

	private static final String TAG = "PlayerActivity";

	private RelativeLayout mContainer;
	private FlashTrack mTrack;
	private FlashInfo mFlashInfo;
	private Dialog mExitDialog;
	private SensorManager mSensorManager;
	/**
	 * Set by setSameTip and consumed by the next onNewIntent, which then keeps the current game.
	 * It is cleared after every new intent, whether or not it was used.
	 */
	private boolean mSameTip = false;
	/**
	 * Outlives track resets, because startTrack applies it to each new track; a muted game stays
	 * muted after reSetFlashTrack.
	 */
	private boolean mSoundOn = true;

	/**
	 * Registered only between handleGravity(true) and handleGravity(false). It forwards the event
	 * timestamp and the x, y and z acceleration to the track.
	 */
	private SensorEventListener mGravityListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (mTrack != null) {
				mTrack.onAccelerometerChange(event.timestamp, event.values[0], event.values[1], event.values[2]);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void create(Bundle savedInstanceState) {
		// The extra is required: mFlashInfo's fields are read below without a null check.
		mFlashInfo = (FlashInfo) getIntent().getSerializableExtra("key_flashInfo");
		Logger.d(TAG, "[create] info=" + mFlashInfo);
		AppEngine.getInstance().getLauncher().setInfo(mFlashInfo);
		// the manifest's theme is full screen
		if (FlashInfo.DISPLAY_MOD_WINDOW.equals(mFlashInfo.displayMode)) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// orientation is passed on as it is, so it must hold one of the platform's screen
		// orientation values.
		setRequestedOrientation(mFlashInfo.orientation);
		setContentView(R.layout.main);
		mContainer = (RelativeLayout) findViewById(R.id.windowcontainer);
		// startTrack adds its view to mContainer, so it must come after setContentView and
		// findViewById.
		startTrack();
	}

	@Override
	public byte activityId() {
		return PLAYER_ID;
	}

	/**
	 * The view is 480x320 scaled by the "zoom" parameter, centred in the container; the track
	 * gets the swf path the download saved it under and the flash parameters.
	 */
	private void startTrack() {
		// A missing or unparsable zoom keeps 1, which gives the base size.
		float zoom = 1;
		try {
			if (mFlashInfo.zoom != null) {
				zoom = Float.parseFloat(mFlashInfo.zoom);
			}
		} catch (NumberFormatException e) {
			Logger.w(TAG, "[startTrack] zoom=" + mFlashInfo.zoom);
		}
		// The mask clears the two low bits, rounding the width down to a multiple of 4: zoom 1.5
		// gives 720, and zoom 1.03 gives 494, which becomes 492. The height is only truncated.
		int width = (int) (FlashView.AMUSE_SCREEN_WIDTH * zoom) & 0xfffffc;
		int height = (int) (FlashView.AMUSE_SCREEN_HEIGHT * zoom);
		mTrack = new FlashTrack(this, this, width, height, zoom, zoom, FlashTrack.RENDER_CONFIG_RGB565);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mContainer.addView(mTrack.getView(), lp);
		mTrack.setFocus();
		// The volume comes from mSoundOn, not from the new track, so the user's sound choice
		// carries over.
		mTrack.audioSetVolume(mSoundOn ? 100 : 0);

		// The same computed path goes into the swf parameters and to doStart, so both point at one
		// file.
		String path = UrlUtility.calcPath(mFlashInfo.flashUrl);
		// Called on the class, not on mTrack, before doStart runs. AppInfo.appVersion is passed
		// along with the game's own fields.
		FlashTrack.setImttSwfParam(mFlashInfo.flashUrl, mFlashInfo.imtt, mFlashInfo.imtt2, mFlashInfo.imttsapi,
				mFlashInfo.newlist, mFlashInfo.mainver, path, mFlashInfo.cookie, mFlashInfo.QUA, mFlashInfo.GUID,
				AppInfo.appVersion(), 0);
		mTrack.setFlashVars(mFlashInfo.flashVars);
		mTrack.setCookie(mFlashInfo.cookie);
		mTrack.doStart(path);
	}

	private void stopTrack() {
		if (mTrack != null) {
			// Unregistering first stops sensor events for this track. Clearing mTrack makes the
			// lifecycle, menu and sensor paths skip the track from then on.
			handleGravity(false);
			mTrack.doStop();
			mContainer.removeView(mTrack.getView());
			mTrack = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent from now on.
		setIntent(intent);
		// the same game asked for again keeps playing; another one starts anew
		if (!mSameTip && intent.getSerializableExtra("key_flashInfo") != null) {
			mFlashInfo = (FlashInfo) intent.getSerializableExtra("key_flashInfo");
			AppEngine.getInstance().getLauncher().setInfo(mFlashInfo);
			reSetFlashTrack();
		}
		mSameTip = false;
	}

	public void setSameTip() {
		mSameTip = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls reach the track only while one exists.
		if (mTrack != null) {
			mTrack.doResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mTrack != null) {
			mTrack.doPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mTrack != null) {
			mTrack.onFocusChanged(hasFocus);
		}
	}

	@Override
	protected void onDestroy() {
		// The track is stopped and a showing dialog dismissed before super.onDestroy, since a
		// dialog still showing when the activity goes would leak its window. The manager fetched
		// by id 3 is cast to LocationManager and told to stop.
		stopTrack();
		if (mExitDialog != null && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}
		((LocationManager) AppEngine.getInstance().getManager((byte) 3)).stopLocation();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly: it opens the exit dialog and consumes the event. Other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		// The dialog is built once and reused. Both buttons close it, and only OK also exits.
		if (mExitDialog == null) {
			mExitDialog = new Dialog(this);
			mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mExitDialog.setContentView(R.layout.dialog_extra_exit_for_ledou);
			mExitDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
					exit();
				}
			});
			mExitDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mExitDialog.dismiss();
				}
			});
		}
		mExitDialog.show();
	}

	/**
	 * A game the browser called in goes back to the browser, as DownloadActivity does.
	 */
	private void exit() {
		// The activity finishes first, then the exit is reported by gameId. The browser is brought
		// forward only when the game came in through the MAIN action and the browser process is
		// alive.
		finish();
		((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).submitGameExitInfo(mFlashInfo.gameId);
		if ("com.garbelix.flash.action.MAIN".equals(mFlashInfo.actionName)
				&& AppEngine.getInstance().appAlive("com.tencent.mtt")) {
			AppEngine.getInstance().broughtToBrowser();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem sound = menu.findItem(R.id.sound_switch);
		// The item shows the action a tap would take: while sound is on, it offers sound off.
		sound.setTitle(mSoundOn ? R.string.sound_off : R.string.sound_on);
		sound.setIcon(mSoundOn ? R.drawable.sound_off : R.drawable.sound_on);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.sound_switch) {
			// The toggle works with no track as well; the next startTrack applies it.
			mSoundOn = !mSoundOn;
			if (mTrack != null) {
				mTrack.audioSetVolume(mSoundOn ? 100 : 0);
			}
			return true;
		} else if (item.getItemId() == R.id.menu_relogin) {
			if (mTrack != null) {
				// The constant is parsed to an int with Integer.parseInt, which throws
				// NumberFormatException on a value that is not a number.
				mTrack.switchAccount(Integer.parseInt(GameZoneApplication.LEDOU_GAMEID));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * FlashView hands its new size here (from the track's thread through runOnUiThread).
	 */
	public void updateView(FlashView view, RelativeLayout.LayoutParams lp) {
		// A view no longer in the container, such as one from a stopped track, is ignored.
		if (view.getParent() == mContainer) {
			mContainer.updateViewLayout(view, lp);
		}
	}

	public void showInput() {
		// The keyboard request is posted to the UI thread. mTrack is checked there, because the
		// track may have been stopped in between.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mTrack != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(mTrack.getView(), InputMethodManager.SHOW_FORCED);
				}
			}
		});
	}

	/**
	 * The engine switches the accelerometer on and off; its values go to the track.
	 */
	public void handleGravity(boolean on) {
		// The sensor service is looked up on first use and kept for later calls.
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}
		if (on) {
			mSensorManager.registerListener(mGravityListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		} else {
			mSensorManager.unregisterListener(mGravityListener);
		}
	}

	@Override
	public void openUrl(String aUrl, String Target, String UrlVars, String Method) {
		// The four values travel to WebViewActivity as strings under the keys openUrl, target,
		// urlVars and method.
		Bundle bundle = new Bundle();
		bundle.putString("openUrl", aUrl);
		bundle.putString("target", Target);
		bundle.putString("urlVars", UrlVars);
		bundle.putString("method", Method);
		LauncherUtil.startActivity(this, bundle, WebViewActivity.class);
	}

	/**
	 * Fetches what the engine asks for (posting postdata when it has some) into savepath; with
	 * usecache a file already there is kept.
	 */
	@Override
	public void loadMovie(String aUrl, int ploader, int handle, String contentType, byte[] postdata,
			String swfUrl, String savepath, int usecache) throws FileNotFoundException {
		// A nonzero usecache with a file already at savepath returns at once and keeps that copy.
		if (usecache != 0 && new File(savepath).exists()) {
			return;
		}
		// Opening the output truncates any old file. If the fetch fails, the partial file is
		// deleted, so a later call with usecache does not take it for a cached copy.
		FileOutputStream out = new FileOutputStream(savepath);
		try {
			HttpURLConnection con = HttpUtils.getHttpURLConnection(aUrl);
			// With postdata, setDoOutput turns the request into a POST carrying that body with the
			// given content type; without it, the request is a plain GET.
			if (postdata != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				con.getOutputStream().write(postdata);
			}
			// The whole response body is read into memory and then written in one go.
			out.write(HttpUtils.InputStreamToByte(con.getInputStream()));
		} catch (Exception e) {
			Logger.w(TAG, "[loadMovie] url=" + aUrl + " exception=" + e.getMessage());
			new File(savepath).delete();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The swf is gone (ERROR_LOAD_FAILED): the launcher downloads it again.
	 */
	@Override
	public void reDownloadSwf() {
		// Hands this activity and the current info to the launcher so it fetches the swf again.
		AppEngine.getInstance().getLauncher().launcher(this, mFlashInfo);
	}

	@Override
	public void reSetFlashTrack() {
		// Stop then start builds a fresh track for mFlashInfo, which onNewIntent has already
		// swapped when a new game arrives.
		stopTrack();
		startTrack();
	}
}
