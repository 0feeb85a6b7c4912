/*
 * Draws a two-tab header with a sliding white indicator and pans a paired FrameLayout between two
 * pages of view width. All motion goes through mOffsetX: drags feed scrollBy directly, while tab
 * taps, releases and index changes hand a distance to FlingRunnable, which replays Scroller
 * positions into scrollBy on posted frames. onLayout must run first, since it sets the page width,
 * indicator length and total width that scrollBy clamps against. onMeasure needs an Activity from
 * setContext, and onDraw needs the FrameLayout from setLayout1, because drawing also scrolls that
 * layout to mOffsetX.
 */
package com.garbelix.ledou.ui.gz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.utils.Logger;

import java.util.ArrayList;

public class GameGrid extends GameAnimationView implements
		GameTabItem.OnClickListener {
	private static final String TAG = "GameGrid";

	private static final int TOUCH_INIT_MODE = 0;
	private static final int TOUCH_DRAG_MODE_HORIZONTAL = 2;
	private final int SCROLL_ANIMATION_DURATION = 200;

	/**
	 * Release speed in pixels per second (velocity is computed per 1000 ms) past which a drag
	 * snaps in its direction whatever the distance covered.
	 */
	private static final int SNAP_VELOCITY = 400;
	private static final int START_X_SCROLLING_PIX = 30;
	private static final int START_Y_SCROLLING_PIX = 30;

	private int mTotalWidth;
	private int mWidth;
	private int mHeight;
	private int mTabHeight;
	private int mMaxHeight;
	private static int maxLineLength;
	/**
	 * Scroll position of the page strip, kept by scrollBy between 0 and mTotalWidth - mWidth; 0
	 * shows the first page and mWidth the second.
	 */
	private int mOffsetX = 0;

	private Picture mPicture;
	private Scroller mScroller;
	private Paint mPaint;

	private VelocityTracker mVelocityTracker;
	private float mLastTouchX = 0;
	private float mLastTouchY = 0;
	private int mTouchMode;
	/**
	 * Raised once a gesture commits to a drag direction, so other views can tell the release was
	 * not a press; cleared when a vertical drag ends or a fling finishes.
	 */
	private boolean mDisabelListPageButton = false;
	private ArrayList<GameTabItem> mTabItems;

	private int mTotalPageCount = 2;
	private FlingRunnable mFlingRunnable;
	private int mTrackPixels = 5;

	private MenuOvershootInterpolator mScrollInterpolator;

	private FrameLayout m1;

	Context mContext;

	private int defColor = Color.parseColor("#94d1f5");

	private static final int TOUCH_DRAG_MODE_VERTICAL = 3;

	public GameGrid(Context context) {
		super(context);
		mMaxHeight = -1;
		init();
	}

	public GameGrid(Context context, AttributeSet attrs) {
		super(context, attrs);

		mMaxHeight = -1;
		init();
	}

	public GameGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxHeight = -1;
		init();
	}

	public void init() {
		mTabItems = new ArrayList<GameTabItem>();
		mPicture = new Picture();
		mScrollInterpolator = new MenuOvershootInterpolator();
		mScroller = new Scroller(getContext(), mScrollInterpolator);

		mPaint = new Paint();
		mFlingRunnable = new FlingRunnable();
		mTabHeight = getContext().getResources().getDimensionPixelSize(
				R.dimen.option_menu_tab_height);
		mTrackPixels = 5;
		if (getContext().getApplicationContext().getResources()
				.getDisplayMetrics().density <= 1.0) {
			mTrackPixels = 4;
		}

		GameTabItem item = new GameTabItem(getContext(), R.string.recommend,
				this);
		mTabItems.add(item);

		item = new GameTabItem(getContext(), R.string.classify, this);
		mTabItems.add(item);

		setWillNotDraw(false);
		setWillNotCacheDrawing(true);

		setClickable(true);
		setLongClickable(true);
		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus();
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public GameTabItem addMenuTabItem(GameTabItem item) {
		mTabItems.add(item);

		return item;
	}

	/**
	 * Out-of-range indices, including -1 from the lookup methods, change nothing; otherwise only
	 * the indexed tab ends up focused.
	 */
	public void setCurrentFocusTabItem(int index) {
		if (index < 0 || index >= mTabItems.size()) {
			return;
		}

		for (int i = 0; i < mTabItems.size(); ++i) {
			mTabItems.get(i).setFocus(index == i);
		}

		invalidate();
	}

	public int getTabItemIndex(GameTabItem item) {
		int index = -1;
		for (int i = 0; i < mTabItems.size(); ++i) {
			if (mTabItems.get(i) == item) {
				index = i;
				break;
			}
		}
		return index;
	}

	public int getFocusTabItemIndex() {
		int index = -1;
		for (int i = 0; i < mTabItems.size(); ++i) {
			if (mTabItems.get(i).getFocus()) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(Integer.MAX_VALUE, widthMeasureSpec);
		int h = 0;

		// This cast requires setContext to have supplied an Activity before the first measure.
		int orien = ((Activity) mContext).getRequestedOrientation();
		int xishu = 4;
		if (getContext().getApplicationContext().getResources()
				.getDisplayMetrics().density <= 1.0) {
			xishu = 3;
		}
		// With a sensor orientation the display's current shape decides, otherwise the
		// configuration does. Example: portrait width 720 gives 360 plus tab height; landscape at
		// density above 1 gives 720 / 4 = 180 plus tab height.
		if (orien == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			if (width < height) {// 竖屏
				h = w / 2;
			} else {// 横屏
				h = w / xishu;
			}
		} else {
			Configuration mConfiguration = this.getResources()
					.getConfiguration();
			int ori = mConfiguration.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				h = w / xishu;
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				h = w / 2;
			}
		}
		h += mTabHeight;

		if (mMaxHeight != -1) {
			if (h > (mMaxHeight - 5)) {
				h = mMaxHeight - 5;
			}
		}
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int gridWidth = getWidth();
		int singleWidth = gridWidth / 2;
		for (int i = 0; i < mTabItems.size(); ++i) {
			mTabItems.get(i).onLayout(i * singleWidth, 0, singleWidth,
					mTabHeight);
		}

		mWidth = getWidth();
		mHeight = getHeight();
		maxLineLength = mWidth / 4;
		mTotalWidth = mWidth * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int sc = canvas.save();

		mPaint.setAntiAlias(true);

		float strokeWidth = mPaint.getStrokeWidth();
		mPaint.setStrokeWidth(2.0f);
		mPaint.setColor(Color.WHITE);

		// 指示线跟随偏移量
		if (mTouchMode != 2) {

			// Outside a horizontal drag (mode 2) the line moves by half the offset, since the tab
			// centres are half a page apart. Example, width 720 and length 180: offset 0 draws 90
			// to 270 under centre 180; offset 720 draws 450 to 630 under centre 540.
			canvas.drawLine(mWidth / 4 - maxLineLength / 2 + mOffsetX / 2,
					mTabHeight - mTrackPixels, mWidth / 4 + maxLineLength / 2
							+ mOffsetX / 2, mTabHeight - mTrackPixels, mPaint);
		}
		// 横向拖动时指示线停在当前焦点页签下
		else {
			if (mTabItems.get(0).getFocus()) {
				canvas.drawLine(mWidth / 4 - maxLineLength / 2, mTabHeight
						- mTrackPixels, mWidth / 4 + maxLineLength / 2,
						mTabHeight - mTrackPixels, mPaint);
			} else {
				canvas.drawLine(mWidth * 3 / 4 - maxLineLength / 2, mTabHeight
						- mTrackPixels, mWidth * 3 / 4 + maxLineLength / 2,
						mTabHeight - mTrackPixels, mPaint);
			}

		}

		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAlpha(255);

		canvas.restoreToCount(sc);
		for (int i = 0; i < mTabItems.size(); ++i) {
			mTabItems.get(i).onDraw(canvas, mPaint);
		}

		if (mPicture != null) {
			int count = canvas.save();
			// Content below the tab strip is clipped and shifted left by mOffsetX, and the paired
			// FrameLayout is scrolled to the same x so its children follow the header.
			canvas.clipRect(new Rect(0, mTabHeight, getWidth(), getHeight()));

			canvas.translate(-mOffsetX, mTabHeight);
			mPicture.draw(canvas);
			canvas.restoreToCount(count);
			m1.scrollTo(mOffsetX, m1.getScrollY());
		}
	}

	public void setTextColor(int color) {
		for (GameTabItem item : mTabItems) {
			item.setTabItemTextColor(defColor);
		}
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setLayout1(FrameLayout mLayout1) {
		m1 = mLayout1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = ev.getRawX();
			mLastTouchY = ev.getRawY();
			mTouchMode = TOUCH_INIT_MODE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouchMode == TOUCH_DRAG_MODE_HORIZONTAL) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);

				// Negative velocity means the finger moved left, toward the next page. Example,
				// width 720: offset 400 gives page 0 and dis 400, which exceeds 360, so the strip
				// scrolls 320 to 720; offset 300 released at -100 px/s scrolls back 300 to 0.
				int initialVelocity = (int) velocityTracker.getXVelocity();
				int dis = Math.abs(mOffsetX) % mWidth;
				int page = Math.abs(mOffsetX) / mWidth;
				int scrollX = 0;
				if (initialVelocity < 0) {
					if (page < mTotalPageCount) {
						if (initialVelocity < -SNAP_VELOCITY
								|| dis > mWidth / 2) {
							page++;
							scrollX = (mWidth * page) - mOffsetX;
							mFlingRunnable.startUsingDistance(mOffsetX, scrollX);
						} else {
							scrollX = mOffsetX - (mWidth * page);
							mFlingRunnable.startUsingDistance(mOffsetX,
									-scrollX);
						}
					}
				} else {
					// Rightward or zero velocity: a fast release or being under half way past the
					// boundary settles on page, otherwise the strip continues to page + 1.
					if (page >= 0) {
						if (initialVelocity > SNAP_VELOCITY || dis < mWidth / 2) {
							scrollX = (mWidth * page) - mOffsetX;
							mFlingRunnable.startUsingDistance(mOffsetX, scrollX);
						} else {
							page++;
							scrollX = (mWidth * page) - mOffsetX;
							mFlingRunnable.startUsingDistance(mOffsetX, scrollX);
						}
					}
				}
				setCurrentFocusTabItem(page);

			} else if (mTouchMode == TOUCH_DRAG_MODE_VERTICAL) {
				resetListPageButtonDisableFlag();
			}

			else if (mTouchMode == TOUCH_INIT_MODE) {
				// A gesture that never crossed the 30-pixel threshold is a tap; raw Y is lowered
				// by the status bar height before testing it against tab rectangles laid out from
				// the grid's top.
				performClick((int) ev.getRawX(), (int) ev.getRawY()
						- PhoneInfo.getStatusBarHeight());
			}
			// 重置状态
			mTouchMode = TOUCH_INIT_MODE;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored when the strip is not wider than the view, including before the
			// first layout when both widths are 0.
			if (mTotalWidth <= mWidth)
				break;
			// 确定滑动方向
			if (mTouchMode == TOUCH_INIT_MODE) {
				if ((Math.abs(ev.getRawX() - mLastTouchX) > START_X_SCROLLING_PIX)
						|| (Math.abs(ev.getRawY() - mLastTouchY) > START_Y_SCROLLING_PIX)) {
					// Slope is |dy| / |dx| from the touch-down point and below 0.5 counts as
					// horizontal. Example: dx 40, dy 15 gives 0.375, horizontal; dx 31, dy 20
					// gives about 0.65, vertical.
					float slideSlope = 0;
					if (Math.abs(ev.getRawX() - mLastTouchX) > 0) {
						slideSlope = Math.abs(ev.getRawY() - mLastTouchY)
								/ Math.abs(ev.getRawX() - mLastTouchX);
						Logger.d(TAG,
								"[dispatchTouchEvent][ACTION_MOVE][1]slideSlope:"
										+ slideSlope);
					} else {
						Logger.d(TAG,
								"[dispatchTouchEvent][ACTION_MOVE][2]slideSlope:"
										+ slideSlope);
					}

					if (slideSlope < 0.5) {
						mTouchMode = TOUCH_DRAG_MODE_HORIZONTAL;
					} else {
						mTouchMode = TOUCH_DRAG_MODE_VERTICAL;
					}
					mLastTouchX = ev.getRawX();
					mLastTouchY = ev.getRawY();
					mDisabelListPageButton = true;
				}
			}
			// 横向拖动
			else if (mTouchMode == TOUCH_DRAG_MODE_HORIZONTAL) {
				int deltaX = (int) (ev.getRawX() - mLastTouchX);

				if (Math.abs(deltaX) > 0) {
					this.scrollBy(deltaX);
					mLastTouchX = ev.getRawX();
				}

				return false;
			}
			break;
		}

		return true;
	}

	public boolean getListPageButtonDisableFlag() {
		return mDisabelListPageButton;
	}

	public void resetListPageButtonDisableFlag() {
		mDisabelListPageButton = false;
	}

	private void performClick(int x, int y) {

		for (int i = 0; i < mTabItems.size(); ++i) {

			if (mTabItems.get(i).contains(x, y)) {
				mTabItems.get(i).performClick();
				break;
			}
		}
	}

	public void scrollToTabIndex(int index) {
		// Both branches scroll by mWidth * index - mOffsetX, and a zero distance starts nothing.
		// Example: offset 300, index 1, width 720 animates by 420.
		int current = mOffsetX / mWidth;

		if (index > current) {
			int scrollX = (mWidth * index) - mOffsetX;
			if (scrollX != 0)
				mFlingRunnable.startUsingDistance(mOffsetX, scrollX);
		} else if (index <= current) {
			int scrollX = (mOffsetX - (mWidth * index));
			if (scrollX != 0)
				mFlingRunnable.startUsingDistance(mOffsetX, -scrollX);
		}

	}

	/**
	 * The Scroller runs from the current offset by the requested distance; each posted run applies
	 * the change in Scroller x since the last frame through scrollBy, so mOffsetX follows the
	 * Scroller while staying clamped.
	 */
	public class FlingRunnable implements Runnable {
		private int mLastFlingX;
		private boolean isDistance = false;

		public void startUsingDistance(int from, int dis) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastFlingX = from;

			// Tension 0 turns the interpolator into a cubic ease-out with no overshoot, and every
			// scroll started here uses it.
			mScrollInterpolator.disableSettle();
			isDistance = true;
			mScroller.startScroll(from, 0, dis, 0, SCROLL_ANIMATION_DURATION);
			GameGrid.this.post(this);
		}

		public void stop(boolean scrollIntoSlots) {
			isDistance = false;
			endFling(scrollIntoSlots);
		}

		private void endFling(boolean scrollIntoSlots) {
			mScroller.forceFinished(true);
			// Integer division rounds down, so an offset of 719 with width 720 focuses page 0.
			int page = mOffsetX / mWidth;
			if (page != -1) {
				setCurrentFocusTabItem(page);
			}
		}

		@Override
		public void run() {

			if (isDistance) {
				boolean more = mScroller.computeScrollOffset();
				final int x = mScroller.getCurrX();
				int delta = mLastFlingX - x;

				scrollBy(delta);

				if (more) {

					mLastFlingX = x;
					GameGrid.this.post(this);
				} else {

					endFling(true);
					resetListPageButtonDisableFlag();
				}

			}

		}
	}

	private static class MenuOvershootInterpolator implements Interpolator {

		private static final float DEFAULT_TENSION = 1.3f;
		private float mTension;

		public MenuOvershootInterpolator() {
			mTension = DEFAULT_TENSION;
		}

		public void disableSettle() {
			mTension = 0.f;
		}

		/**
		 * Example with tension 0: t = 0.5 becomes -0.5, giving -0.125 + 1 = 0.875, while 0 and 1
		 * map to themselves. With tension 1.3 the curve rises past 1 before settling.
		 */
		public float getInterpolation(float t) {
			// _o(t) = t * t * ((tension + 1) * t + tension)
			// o(t) = _o(t - 1) + 1
			t -= 1.0f;
			return t * t * ((mTension + 1) * t + mTension) + 1.0f;
		}
	}

	/**
	 * Positive offsetX moves toward the first page. The step is clipped to keep mOffsetX in range:
	 * mOffsetX 100 with offsetX 150 would reach -50, so only 100 is applied and mOffsetX becomes
	 * 0. A zero step causes no redraw.
	 */
	public void scrollBy(int offsetX) {

		if (mOffsetX - offsetX < 0) {
			offsetX = mOffsetX;
		}

		else if (mOffsetX - offsetX > mTotalWidth - mWidth) {
			offsetX = (mOffsetX - (mTotalWidth - mWidth));
		}
		if (Math.abs(offsetX) > 0) {
			mOffsetX = mOffsetX - offsetX;
			this.invalidate();
		}
	}

	@Override
	public void onClick(GameTabItem item) {
		int index = getTabItemIndex(item);
		if (index != -1) {
			StatisticsManager sm = (StatisticsManager) AppEngine.getInstance()
					.getManager((byte) 1);
			sm.update((index == 0) ? "k8" : "k9");
			setCurrentFocusTabItem(index);
			scrollToTabIndex(index);
		}
	}

	/**
	 * After a size change the offset is recomputed from the focused tab so pages stay aligned;
	 * with no focused tab it returns to 0.
	 */
	public void onSiseChanged() {
		int index = getFocusTabItemIndex();
		updateOffset(index);
		setCurrentFocusTabItem(index);
	}

	/**
	 * 切换到指定页面
	 * 
	 * @param index
	 */
	public void setCurrentIndex(int index) {
		updateOffset(index);
		setCurrentFocusTabItem(index);
	}

	public void setOffset() {
		mOffsetX = 0;
	}

	/**
	 * 更新偏移量
	 * 
	 * @param index
	 */
	private void updateOffset(int index) {
		if (index != -1) {
			mOffsetX = mWidth * index;
		} else {
			mOffsetX = 0;
		}
	}

}
