/*
 * Update prompt with two image buttons, each paired with a pressed-state image that stands in for
 * it while a finger is down. Tapping the first asks the launcher to download an update if one is
 * needed, then closes the prompt; tapping the second only closes it.
 */
package com.garbelix.ledou.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;

public class UpdataActivity extends Activity {
	private final static String TAG = "UpdataActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata);
		Log.d(TAG, "Bundle=" + savedInstanceState);
		final ImageView button1 = (ImageView) this.findViewById(R.id.button_1);
		final ImageView button2 = (ImageView) this.findViewById(R.id.button_2);
		final ImageView button1_press = (ImageView) this
				.findViewById(R.id.button_1_press);
		final ImageView button2_press = (ImageView) this
				.findViewById(R.id.button_2_press);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "click button1 flashinfo =");
				AppEngine.getInstance().getLauncher().Download_if_need();
				finish();
			}
		});
		button1.setOnTouchListener(new View.OnTouchListener() {
			// Touch down hides the button and shows its pressed image, and touch up restores them;
			// returning false leaves the event unhandled so the click listener still fires.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button1.setVisibility(View.INVISIBLE);
					button1_press.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button1.setVisibility(View.VISIBLE);
					button1_press.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "click button2");
				finish();
			}
		});
		button2.setOnTouchListener(new View.OnTouchListener() {
			// Same press swap as the first button, with the same return of false so the click
			// still reaches the listener.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button2.setVisibility(View.INVISIBLE);
					button2_press.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button2.setVisibility(View.VISIBLE);
					button2_press.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
	}
}
