/*
 * A bottom tab bar, inflated from a layout, that has home, game and more tabs. A click restyles
 * the tabs, giving the chosen tab white text and a focus icon, the others gray icons and the
 * previous tab the default text color. It then records a statistics key for the tab and asks the
 * hosting GameZoneActivity to show the matching page. currentView holds the selected tab, and
 * bUpdateFlash lets the activity skip the home statistic for one programmatic click. notifyNew
 * shows or hides a marker view from AppEngine's new-version flag.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.StatisticsManager;

/**
 * 
 * GZ(GameZone)
 * 
 */
public class GameZoneMenu extends LinearLayout implements View.OnClickListener {

	private Context mContext;

	private TextView homeView;
	private TextView gameView;
	private TextView moreView;
	private View newView;

	/**
	 * Text color given back to the previously selected tab when another is chosen.
	 */
	private int defColor = Color.parseColor("#94d1f5");

	private TextView currentView;

	/**
	 * When false, the next home-tab click skips the "k19" statistic.
	 */
	private boolean bUpdateFlash = true;

	public GameZoneMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		initView();
	}

	private void initView() {
		View child = LayoutInflater.from(mContext).inflate(
				R.layout.gamezone_menu, null);
		LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(child, chilidLp);

		homeView = (TextView) findViewById(R.id.gamezone_menu_index);
		gameView = (TextView) findViewById(R.id.gamezone_menu_game);
		moreView = (TextView) findViewById(R.id.gamezone_menu_more);
		newView = findViewById(R.id.gamezone_menu_new);

		// Needs newView to be found first, and sets the marker's visibility once at construction.
		notifyNew();

		homeView.setOnClickListener(this);
		gameView.setOnClickListener(this);
		// The more tab listens on its surrounding layout, so onClick and showPage receive that
		// layout's id.
		findViewById(R.id.gamezone_menu_more_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click with the id of currentView returns early. For the more tab, the clicked view is
		// the layout, while currentView is moreView.
		if (currentView != null) {
			if (v.getId() == currentView.getId())
				return;

			currentView.setTextColor(defColor);
		}

		switch (v.getId()) {
		case R.id.gamezone_menu_index:
			if (bUpdateFlash) {
				// Manager id 1 is cast to StatisticsManager, and each tab records its own key
				// ("k19", "k20", "k21").
				StatisticsManager statisticsManager = (StatisticsManager) AppEngine
						.getInstance().getManager((byte) 1);
				statisticsManager.update("k19");
			}

			homeView.setTextColor(Color.WHITE);
			homeView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.home_focus, 0, 0);
			gameView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.singlegame_gray, 0, 0);
			moreView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.menu_gray, 0, 0);

			currentView = homeView;

			break;

		case R.id.gamezone_menu_game: {
			StatisticsManager statisticsManager = (StatisticsManager) AppEngine
					.getInstance().getManager((byte) 1);
			statisticsManager.update("k20");

			gameView.setTextColor(Color.WHITE);
			gameView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.singlegame_focus, 0, 0);
			homeView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.home_gray, 0, 0);
			moreView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.menu_gray, 0, 0);

			currentView = gameView;
		}
			break;

		case R.id.gamezone_menu_more_layout: {
			StatisticsManager statisticsManager = (StatisticsManager) AppEngine
					.getInstance().getManager((byte) 1);
			statisticsManager.update("k21");

			moreView.setTextColor(Color.WHITE);
			moreView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.menu_focus, 0, 0);
			gameView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.singlegame_gray, 0, 0);
			homeView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.home_gray, 0, 0);

			currentView = moreView;
		}
			break;
		}

		// Resets after every click, so setNeedUpdate_k19(false) affects only the next click. The
		// showPage call below casts the context, so this view must sit inside a GameZoneActivity.
		bUpdateFlash = true;

		((GameZoneActivity) mContext).showPage(v);
	}

	/**
	 * Lets the next click through even when it targets the tab that is already shown.
	 */
	protected void clearCurrentView() {
		currentView = null;
	}

	protected void notifyNew() {
		// Read from AppEngine on each call, so the marker follows the current new-version flag.
		newView.setVisibility(AppEngine.getInstance().isHasNewVersion() ? View.VISIBLE
				: View.GONE);
	}

	public void setNeedUpdate_k19(boolean bNeed) {
		bUpdateFlash = bNeed;
	}
}
