/*
 * Builds one expandable row of a game list. It inflates a layout whose resources are looked up by
 * name through AJTools.reflectResouce, then fills in the game icon, the name, the company and
 * three values: rank, honour and friend count. It switches the row between an expanded state,
 * which shows the values, and a collapsed state. The constructor stores every argument before
 * findViewById runs, because that method reads those fields to fill text and to choose the
 * starting state. The firstItem and lastItem flags select the corner backgrounds, and rightIcon's
 * tag records whether the row is expanded (1) or collapsed (0).
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

public class AJExpandGameItem extends RelativeLayout {
	private Context context = null;

	private View rootView = null;

	private RelativeLayout rankLayout = null;

	private RelativeLayout honorLayout = null;

	private RelativeLayout friendLayout = null;

	private RelativeLayout introductionLayout = null;

	private TextView gameNameTextView = null;

	private TextView gameComPanyTextView = null;

	private TextView rankTextView = null;

	private TextView honorTextView = null;

	private TextView friendsTextView = null;

	private LinearLayout rightLayout = null;

	private LinearLayout valueLayout = null;

	/**
	 * Thin separator image; findViewById gives it a tiled dash bitmap as its background, and it is
	 * shown only while the row is expanded.
	 */
	private ImageView gap = null;

	private LinearLayout gapLayout = null;

	private LinearLayout gaprootLayout = null;

	private ImageView friendIcon = null;

	private ImageView rankIcon = null;

	private ImageView honorIcon = null;

	/**
	 * Arrow created in code rather than inflated. Its tag mirrors the expand state so callers
	 * holding it through getExpandIcon can read the state.
	 */
	private ImageView rightIcon = null;

	/**
	 * Created only when nowPlayingGame is true and stays null otherwise, so any access must first
	 * check that flag.
	 */
	private Button invaiteButton = null;

	private String iconUrl = null;

	/**
	 * -1 means the honour value is unknown and shows a placeholder, so an honour of 0 still
	 * displays as a number.
	 */
	private int honorValue = 0;

	/**
	 * 0 means the rank is unknown and shows a placeholder.
	 */
	private int rankValue = 0;

	private int friendsCount = 0;

	private String gameName = null;

	private String gameCompanyName = null;

	private boolean nowPlayingGame = false;

	/**
	 * Together with fisrtItem, this decides which rounded-corner backgrounds the row and its value
	 * cells use.
	 */
	private boolean lastItem = false;

	private boolean fisrtItem = true;

	private long gameId = 0;

	private AJImageView ajImageView = null;

	public AJExpandGameItem(Context context, String iconUrl, String gameName,
			String gameCompany, int rank, int honor, int friendsCount,
			long gameId, boolean playing, boolean lastItem, boolean fisrtItem) {
		super(context);
		this.context = context;
		this.iconUrl = iconUrl;
		this.gameName = gameName;
		this.gameCompanyName = gameCompany;
		this.honorValue = honor;
		this.rankValue = rank;
		this.friendsCount = friendsCount;
		this.nowPlayingGame = playing;
		this.gameId = gameId;
		this.lastItem = lastItem;
		this.fisrtItem = fisrtItem;

		LayoutInflater li = LayoutInflater.from(this.context);
		// Inflated with a null parent, so layout_* attributes on the layout's root element are not
		// applied. The inflated view is attached by addView below.
		rootView = li.inflate(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "layout",
				"aj_expand_gameitem"), null);

		// Depends on rootView being inflated and on all data fields already being set.
		findViewById();

		this.addView(rootView);
	}

	private void findViewById() {
		ajImageView = (AJImageView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_gameIconImageView"));
		// Starts loading the icon with the time-interval update strategy, keyed by gameId.
		// setGameImageURL repeats this call with new values.
		ajImageView.LoadGameWithURL(iconUrl, AJURLService.UpdateStrategy.TIME_INTERVAL,
				gameId);

		gameNameTextView = (TextView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_gameNameTextView"));

		gameComPanyTextView = (TextView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_CompanyTextView"));

		honorTextView = (TextView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_honorTextView"));

		rankTextView = (TextView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_rankTextView"));

		friendsTextView = (TextView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_friendsTextView"));

		rightLayout = (LinearLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_rightViewLayout"));

		valueLayout = (LinearLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_valueLayout"));

		gap = (ImageView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_expand_gapImage"));

		rankIcon = (ImageView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_rankIcon"));

		honorIcon = (ImageView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_honorIcon"));

		friendIcon = (ImageView) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_friendsIcon"));

		rankLayout = (RelativeLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_rankRelayout"));

		honorLayout = (RelativeLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_honorRelayout"));

		friendLayout = (RelativeLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_friendsRelayout"));

		introductionLayout = (RelativeLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_mainGameItem_introductionRelativelayout"));

		gapLayout = (LinearLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_expand_gapImage_layout"));

		gaprootLayout = (LinearLayout) rootView.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_expand_gapImage_rootlayout"));

		// The dash bitmap is tiled in both directions, so a small image fills the whole separator
		// at any width.
		Bitmap bitmap = BitmapFactory
				.decodeResource(
						this.getResources(),
						AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "drawable",
								"aj_expand_dash"));
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		gap.setBackgroundDrawable(bd);

		// Returning false leaves the touch unconsumed, so click listeners that callers attach
		// still fire. This listener only turns the name white while the row is pressed.
		introductionLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					gameNameTextView.setTextColor(Color.WHITE);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					gameNameTextView.setTextColor(Color.BLACK);
				}

				return false;
			}
		});
		rightIcon = new ImageView(context);

		// A rank of 0 shows the ". . ." placeholder; for example, 3 shows as "3" followed by the
		// rank suffix.
		if (rankValue != 0) {
			rankTextView.setText(rankValue + "位");
		} else {
			rankTextView.setText(". . .");
		}

		// Honour uses -1 as its "unknown" marker, unlike rank and friends, which use 0.
		if (honorValue != -1) {
			honorTextView.setText(honorValue + "点");
		} else {
			honorTextView.setText(". . .");
		}
		if (friendsCount != 0) {
			friendsTextView.setText(friendsCount + "人");
		} else {
			friendsTextView.setText(". . .");
		}

		gameNameTextView.setText(gameName);
		gameComPanyTextView.setText(gameCompanyName);

		// The same WRAP_CONTENT params object is used for both views added to rightLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A playing game gets the invite button added before the arrow and starts expanded. Any
		// other game gets only the arrow and starts collapsed.
		if (nowPlayingGame) {
			rightIcon.setTag(1);
			invaiteButton = new Button(context);
			invaiteButton
					.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_ok_button_selector"));
			invaiteButton.setTextColor(Color.WHITE);
			invaiteButton.setText("邀请好友");
			rightIcon
					.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_list_item_arrow_up_normal"));
			rightLayout.addView(invaiteButton, lp);
			rightLayout.addView(rightIcon, lp);
			showExpandStateView();
		} else {
			rightIcon.setTag(0);
			rightLayout.addView(rightIcon, lp);
			showMergeView();
		}
	}

	/**
	 * The constructor does not call this, so the caller must. If rank is 0, the cell gets a hidden
	 * icon, a colour-state-list text colour, a non-pressable background and no touch listener.
	 * Otherwise it gets a visible icon, a pressable selector background and a listener that turns
	 * the text white while pressed. On the last row, the cell uses the bottom-right corner
	 * background.
	 */
	public void setRankTouchListner() {
		if (rankValue == 0) {
			rankIcon.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_main_gameitem_rankicon"));
			rankIcon.setVisibility(View.INVISIBLE);
			rankTextView
					.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "color",
							"aj_cell_detail_color_selector")));
			if (lastItem) {
				rankLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_bg_right_bottom_normal"));
			} else {
				rankLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_no_bg_middle_normal"));
			}
		} else {
			rankTextView.setTextColor(0xff004c92);
			rankIcon.setVisibility(View.VISIBLE);
			rankIcon.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_main_gameitem_rankicon"));
			if (!lastItem)
				rankLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_no_bg_middle_selector"));
			else
				rankLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_bg_right_bottom_selector"));

			// Returns false so the cell's own click handling, attached elsewhere, still receives
			// the event.
			rankLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rankTextView.setTextColor(Color.WHITE);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// Restores the same resting colour that was set when the cell was styled.
						rankTextView.setTextColor(0xff004c92);
					}

					return false;
				}
			});
		}
	}

	/**
	 * Same pattern as the rank cell, keyed on the -1 sentinel. The honour cell always uses the
	 * middle background, whatever lastItem is.
	 */
	public void setHonorTouchListener() {
		if (honorValue == -1) {
			honorIcon.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_main_gameitem_honoricon"));
			honorIcon.setVisibility(View.INVISIBLE);
			honorTextView
					.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "color",
							"aj_cell_detail_color_selector")));
			honorLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_no_bg_middle_normal"));
		} else {
			honorTextView.setTextColor(0xff004c92);
			honorIcon.setVisibility(View.VISIBLE);
			honorIcon.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_main_gameitem_honoricon"));
			honorLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_no_bg_middle_selector"));

			honorLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// While pressed, the honour text turns grey, not white as in the rank and
						// friends cells.
						honorTextView.setTextColor(0xff999999);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						honorTextView.setTextColor(0xff004c92);
					}

					return false;
				}
			});
		}
	}

	/**
	 * Same pattern as the rank cell, keyed on a friend count of 0. On the last row, the cell uses
	 * the bottom-left corner background.
	 */
	public void setFriendsTouchListener() {
		if (friendsCount == 0) {
			friendIcon.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_main_gameitem_friendsicon"));
			friendIcon.setVisibility(View.INVISIBLE);
			friendsTextView
					.setTextColor(getResources().getColorStateList(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "color",
							"aj_cell_detail_color_selector")));
			if (lastItem) {
				friendLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_bg_left_bottom_normal"));
			} else {
				friendLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_no_bg_middle_normal"));
			}
		} else {
			friendsTextView.setTextColor(0xbb004c92);
			friendIcon.setVisibility(View.VISIBLE);
			friendIcon.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_main_gameitem_friendsicon"));

			if (!lastItem)
				friendLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_no_bg_middle_selector"));
			else
				friendLayout.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_item_bg_left_bottom_selector"));

			friendLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						friendsTextView.setTextColor(Color.WHITE);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						friendsTextView.setTextColor(0xff004c92);
					}

					return false;
				}
			});
		}
	}

	/**
	 * Sets tag 1 and the up arrow, shows the separator and the value row, and fades the values in.
	 * Only rows that are not first use the middle background; first rows use the top background.
	 */
	public void showExpandStateView() {

		rightIcon.setTag(1);
		// The null check on this flag is needed because invaiteButton exists only for playing
		// games.
		if (nowPlayingGame)
			invaiteButton.setVisibility(View.VISIBLE);
		rightIcon
				.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_list_item_arrow_up_normal"));

		if (!fisrtItem)
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_middle_selector"));
		else if (fisrtItem && lastItem) {
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_top_selector"));
		} else {
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_top_selector"));
		}

		// Both gap containers must be visible, because showMergeView hides them on the last row.
		gapLayout.setVisibility(View.VISIBLE);
		gaprootLayout.setVisibility(View.VISIBLE);
		gapLayout.setBackgroundColor(0xffdadada);
		gap.setVisibility(View.VISIBLE);

		valueLayout.setVisibility(View.VISIBLE);
		// Fades from fully transparent to opaque over 500 ms, easing in and out.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		valueLayout.startAnimation(animation);
	}

	/**
	 * Sets tag 0 and the down arrow. It removes the value row with GONE so the row shrinks, and
	 * hides the dash line with INVISIBLE so its space is kept. The background follows the row's
	 * position: a single row gets all corners, the last row gets bottom corners, the first row
	 * gets top corners and other rows get the middle background.
	 */
	public void showMergeView() {

		rightIcon.setTag(0);
		valueLayout.setVisibility(View.GONE);
		gapLayout.setBackgroundColor(0x7f5a5a5a);
		gap.setVisibility(View.INVISIBLE);

		rightIcon
				.setBackgroundResource(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "drawable",
						"aj_list_item_arrow_down_normal"));

		if (lastItem && fisrtItem) {
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_corners_selector"));
			// On the last row there is nothing below, so the separator containers are hidden as
			// well.
			gapLayout.setVisibility(View.INVISIBLE);
			gaprootLayout.setVisibility(View.INVISIBLE);
		} else if (lastItem && !fisrtItem) {
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_bottom_selector"));
			gapLayout.setVisibility(View.INVISIBLE);
			gaprootLayout.setVisibility(View.INVISIBLE);
		} else if (fisrtItem && !lastItem) {
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_top_selector"));
		} else {
			introductionLayout.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_item_bg_middle_selector"));
		}
	}

	public RelativeLayout getRankView() {
		return rankLayout;
	}

	public RelativeLayout getHonorView() {
		return honorLayout;
	}

	public RelativeLayout getFriendsView() {
		return friendLayout;
	}

	public RelativeLayout getIntroductionView() {
		return introductionLayout;
	}

	/**
	 * Callers can read this view's tag to learn the current state: 1 for expanded, 0 for
	 * collapsed.
	 */
	public ImageView getExpandIcon() {
		return rightIcon;
	}

	public long getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameCompanyName() {
		return gameCompanyName;
	}

	public int getRankValue() {
		return rankValue;
	}

	public int getHonorValue() {
		return honorValue;
	}

	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	/**
	 * Returns null for rows whose game is not being played.
	 */
	public Button getInviteButton() {
		if (nowPlayingGame)
			return invaiteButton;
		else
			return null;
	}

	/**
	 * Updates only the text. The icon, background and touch listener set by setRankTouchListner
	 * keep their old state until that method is called again.
	 */
	public void setRank(int rank) {
		this.rankValue = rank;
		if (rankValue == 0) {
			rankTextView.setTypeface(null, Typeface.BOLD);
			rankTextView.setText(". . .");
		} else {
			rankTextView.setText(this.rankValue + "位");
		}
	}

	public void setHonor(int honor) {
		this.honorValue = honor;
		// The -1 sentinel matches the check in the constructor and in setHonorTouchListener.
		if (honorValue == -1) {
			honorTextView.setTypeface(null, Typeface.BOLD);
			honorTextView.setText(". . .");
		} else {
			honorTextView.setText(this.honorValue + "点");
		}
	}

	public void setFriend(int friendCount) {
		this.friendsCount = friendCount;
		if (friendsCount == 0) {
			friendsTextView.setTypeface(null, Typeface.BOLD);
			friendsTextView.setText(". . .");
		} else {
			friendsTextView.setText(this.friendsCount + "人");
		}
	}

	public void setGameName(String name) {
		this.gameName = name;
		gameNameTextView.setText(this.gameName);
	}

	public void setGameCompany(String company) {
		this.gameCompanyName = company;
		gameComPanyTextView.setText(this.gameCompanyName);
	}

	/**
	 * Only stores the flag. The row's look changes on the next call to showExpandStateView,
	 * showMergeView or one of the set*TouchListener methods.
	 */
	public void setIsLastOne(boolean lastOne) {
		this.lastItem = lastOne;
	}

	public void setIsFirstOne(boolean firstOne) {
		this.fisrtItem = firstOne;
	}

	/**
	 * Replaces both the URL and the id, then reloads the icon at once.
	 */
	public void setGameImageURL(String url, long id) {
		iconUrl = url;
		gameId = id;
		ajImageView.LoadGameWithURL(iconUrl, AJURLService.UpdateStrategy.TIME_INTERVAL,
				gameId);
	}
}
