/*
 * Builds a four-tab bottom navigation bar as a LinearLayout, looking up its layout, view ids and
 * drawables by name through AJTools.reflectResouce against AJGlobalInfo.game_R_className. The tab
 * index given at construction decides which tab is drawn as selected. Tapping another tab starts
 * that tab's screen with a "tabIndex" extra and no transition animation, then calls
 * AJGlobalInfo.FinishAllActivities(false). Tapping the current tab calls FinishAllActivities(true)
 * instead, except for home, which may first reopen AJHomePage. The hosting Context must be an
 * Activity, since the click handlers cast it.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJFriendActivity;
import com.welvaRen.ui.AJGame;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.common.AJActivity;

/**
 * The child views are found once in setView and reused by setListener, so they must be assigned
 * before setListener runs.
 */
public class AJBottomBar extends LinearLayout {

	/**
	 * Kept for inflation, starting activities and the Activity casts in the click handlers.
	 */
	private Context context = null;

	/**
	 * 0 home, 1 friends, 2 game, 3 exit; any other value leaves every tab in its layout default
	 * state but still wires the listeners.
	 */
	private int m_tabIndex = 0;

	public AJBottomBar(Context _context, int tabIndex) {
		super(_context);
		this.m_tabIndex = tabIndex;
		this.context = _context;
		setView();
	}

	/**
	 * Inflation from XML has no tab argument, so m_tabIndex stays 0 and the home tab is drawn as
	 * selected.
	 */
	public AJBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		setView();
	}


	/**
	 * The image views are both the tab icons and the click targets; the text views and selected
	 * backgrounds only change appearance.
	 */
	private ImageView aj_bottom_homePage, aj_bottom_friends, aj_bottom_game, aj_bottom_exit;
	private RelativeLayout aj_bottom_homePageSeletedBg, aj_bottom_friendsSeletedBg, aj_bottom_gameSeletedBg, aj_bottom_exitSeletedBg;


	private TextView aj_bottom_homePageTextView, aj_bottom_friendsTextView, aj_bottom_gameTextView, aj_bottom_exitTextView;


	/**
	 * The order is inflate, look up children, style and wire them in setListener, then attach to
	 * this bar.
	 */
	private void setView() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflating with a null parent drops any root layout params from the XML, which is why
		// they are set explicitly on the next line.
		View view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_bottombar"), null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.aj_bottom_homePage = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_homePageImage"));
		this.aj_bottom_friends = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_friendsImage"));
		this.aj_bottom_game = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_gameImage"));
		this.aj_bottom_exit = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_exitImage"));

		this.aj_bottom_homePageTextView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_homePageText"));
		this.aj_bottom_friendsTextView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_friendsText"));
		this.aj_bottom_gameTextView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_gameText"));
		this.aj_bottom_exitTextView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_exitText"));

		this.aj_bottom_homePageSeletedBg = (RelativeLayout) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_homePageSelectedBg"));
		this.aj_bottom_friendsSeletedBg = (RelativeLayout) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_friendsSelectedBg"));
		this.aj_bottom_gameSeletedBg = (RelativeLayout) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_gameSelectedBg"));
		this.aj_bottom_exitSeletedBg = (RelativeLayout) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_bottomBar_exitSelectedBg"));

		// Must follow the findViewById calls, because setListener dereferences every field found
		// above.
		setListener();

		super.addView(view);
	}


	/**
	 * Used for the unselected tabs, so their labels stay readable.
	 */
	private void showIndexText(TextView textView) {
		// As an ARGB int, -0x181819 is 0xFFE7E7E7: fully opaque, with each of red, green and blue
		// at 0xE7, drawn over a one-pixel black shadow shifted one pixel up.
		textView.setTextColor(-0x181819);
		textView.setShadowLayer(1, 0, -1, Color.BLACK);
	}


	/**
	 * Colour 0 is fully transparent, so the label of the selected tab is invisible but still takes
	 * its space in the layout.
	 */
	private void hideIndexText(TextView textView) {
		textView.setTextColor(0);
	}


	/**
	 * Each case gives the selected tab its "_selected" drawable on both the icon and its
	 * background container, makes only that container VISIBLE, and hides only that tab's label.
	 */
	private void setListener() {
		switch (m_tabIndex) {
			case 0:
			this.aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_homepage_selected"));
			this.aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_friends"));
			this.aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_game"));
			this.aj_bottom_exit.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_exit"));

			hideIndexText(this.aj_bottom_homePageTextView);
			showIndexText(this.aj_bottom_friendsTextView);
			showIndexText(this.aj_bottom_gameTextView);
			showIndexText(this.aj_bottom_exitTextView);

			this.aj_bottom_homePageSeletedBg.setVisibility(View.VISIBLE);
			this.aj_bottom_homePageSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_homepage_selected"));

			this.aj_bottom_friendsSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_gameSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_exitSeletedBg.setVisibility(View.GONE);
			break;
			case 1:
			this.aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_homepage"));
			this.aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_friends_selected"));
			this.aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_game"));
			this.aj_bottom_exit.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_exit"));

			hideIndexText(this.aj_bottom_friendsTextView);
			showIndexText(this.aj_bottom_homePageTextView);
			showIndexText(this.aj_bottom_gameTextView);
			showIndexText(this.aj_bottom_exitTextView);

			this.aj_bottom_homePageSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_friendsSeletedBg.setVisibility(View.VISIBLE);
			this.aj_bottom_friendsSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_friends_selected"));

			this.aj_bottom_gameSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_exitSeletedBg.setVisibility(View.GONE);
			break;
			case 2:
			this.aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_homepage"));
			this.aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_friends"));
			this.aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_game_selected"));
			this.aj_bottom_exit.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_exit"));

			hideIndexText(this.aj_bottom_gameTextView);
			showIndexText(this.aj_bottom_homePageTextView);
			showIndexText(this.aj_bottom_friendsTextView);
			showIndexText(this.aj_bottom_exitTextView);

			this.aj_bottom_homePageSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_friendsSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_gameSeletedBg.setVisibility(View.VISIBLE);
			this.aj_bottom_gameSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_game_selected"));

			this.aj_bottom_exitSeletedBg.setVisibility(View.GONE);
			break;
			case 3:
			this.aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_homepage"));
			this.aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_friends"));
			this.aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_game"));
			this.aj_bottom_exit.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_exit_selected"));

			hideIndexText(this.aj_bottom_exitTextView);
			showIndexText(this.aj_bottom_homePageTextView);
			showIndexText(this.aj_bottom_friendsTextView);
			showIndexText(this.aj_bottom_gameTextView);

			this.aj_bottom_homePageSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_friendsSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_gameSeletedBg.setVisibility(View.GONE);
			this.aj_bottom_exitSeletedBg.setVisibility(View.VISIBLE);
			this.aj_bottom_exitSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_exit_selected"));
			break;
		}

		// On the current home tab, the "WithHomePage" extra of the hosting activity's intent
		// decides whether AJHomePage is started again before FinishAllActivities(false), or
		// FinishAllActivities(true) is called alone.
		this.aj_bottom_homePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_tabIndex == 0) {
					// The cast here is to AJActivity, which is narrower than the Activity casts
					// elsewhere, so any host that reaches this branch must be an AJActivity.
					boolean _homePage = ((AJActivity) context).getIntent().getBooleanExtra("WithHomePage", false);
					if (_homePage) {
						Intent intent = new Intent();
						intent.setClass(context, AJHomePage.class);
						// This path sends "request" instead of "tabIndex", unlike every other tab
						// switch.
						intent.putExtra("request", true);
						context.startActivity(intent);

						AJGlobalInfo.FinishAllActivities(false);
					} else {
						AJGlobalInfo.FinishAllActivities(true);
					}
				} else {
					// The tab switches each start the target screen first, then call
					// overridePendingTransition(0, 0), which has to come after startActivity to
					// take effect, and only then FinishAllActivities(false).
					Intent intent = new Intent(context, AJHomePage.class);
					intent.putExtra("tabIndex", 0);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);

					AJGlobalInfo.FinishAllActivities(false);
				}
			}
		});

		// Friends, game and exit share the same rule: when the tapped tab is the current one,
		// FinishAllActivities(true) is the only action.
		this.aj_bottom_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_tabIndex == 1) {
					AJGlobalInfo.FinishAllActivities(true);
				} else {
					Intent intent = new Intent(context, AJFriendActivity.class);
					intent.putExtra("tabIndex", 1);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);

					AJGlobalInfo.FinishAllActivities(false);
				}
			}
		});

		this.aj_bottom_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_tabIndex == 2) {
					AJGlobalInfo.FinishAllActivities(true);
				} else {
					Intent intent = new Intent(context, AJGame.class);
					intent.putExtra("tabIndex", 2);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);

					AJGlobalInfo.FinishAllActivities(false);
				}
			}
		});

		// The exit tab starts no activity.
		this.aj_bottom_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_tabIndex == 3) {
					AJGlobalInfo.FinishAllActivities(true);
				} else {
					// When the tapped tab is not the current one, this runs
					// FinishAllActivities(false), then cancels the call scheduled under
					// AJActivity.m_callMethodID, then notifies AppleJuice through
					// ActivityWillDisappear.
					AJGlobalInfo.FinishAllActivities(false);

					AJMethodUtils.sCancelPerformSelector(AJActivity.m_callMethodID);
					AppleJuice.GetInstance().ActivityWillDisappear();

				}
			}
		});
	}

}
