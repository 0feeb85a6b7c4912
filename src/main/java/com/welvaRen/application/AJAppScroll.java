/*
 * Lays its children side by side, each measured to exactly the pager's size, and pages between
 * them by scrolling the view horizontally. onInterceptTouchEvent takes over a gesture only after a
 * horizontal move past the touch slop, which leaves taps to the children. onTouchEvent then
 * follows the finger, and on release picks the next page by fling speed or by the nearest page.
 * snapToScreen starts a Scroller animation that computeScroll plays frame by frame, and it reports
 * page changes to the index view.
 */
package com.welvaRen.application;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of the more-apps pages: each child fills the view and stands beside the
 * previous one; a drag or fling moves to the neighbouring page and the page now shown is
 * reported to the index strip.
 */
public class AJAppScroll extends ViewGroup {

	/**
	 * Fling speed in pixels per second (computeCurrentVelocity(1000)) above which a release turns
	 * one page whatever the scroll position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller m_scroller;
	private VelocityTracker m_velocityTracker;
	private AJPageChangeInterface m_indexUI = null;
	/**
	 * Index of the page shown or being snapped to; only snapToScreen and removeAllViews change it.
	 */
	private int m_curScreen = 0;
	private int m_touchSlop;
	private float m_lastMotionX;
	/**
	 * True while a horizontal drag is under way; it decides whether the pager intercepts the
	 * gesture.
	 */
	private boolean m_isDragging = false;

	public AJAppScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIndexUI(AJPageChangeInterface indexUI) {
		m_indexUI = indexUI;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every page gets the full size, so page i starts at scroll x = i * width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A GONE child takes no slot, so the next visible child moves left into its place.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Stops any running snap and returns to page 0, so newly added pages start from the first.
		m_scroller.forceFinished(true);
		m_curScreen = 0;
		scrollTo(0, 0);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to the existing pages: with 3 pages, 5 becomes 2; with no children, min gives -1
		// and max raises it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in ms: 480 px to go takes 960 ms, and a distance of
		// zero ends at once.
		m_scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// The index view hears only of real page changes, not of a snap back to the same page.
		if (whichScreen != m_curScreen) {
			m_curScreen = whichScreen;
			if (m_indexUI != null) {
				m_indexUI.setIndexChange(m_curScreen);
			}
		}
		invalidate();
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Rounds to the nearest page: with width 480 and scrollX 250, (250 + 240) / 480 = 1. A
			// view not yet laid out (width 0) does not snap.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's current point and asks for another frame, until the
		// animation ends.
		if (m_scroller.computeScrollOffset()) {
			scrollTo(m_scroller.getCurrX(), m_scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_lastMotionX = ev.getX();
			// A touch that lands while a snap is still running is taken by the pager at once, so
			// the finger can catch the moving page.
			m_isDragging = !m_scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// the pages' grids keep taps; a horizontal drag past the slop belongs to the pager
			if (Math.abs(ev.getX() - m_lastMotionX) > m_touchSlop) {
				m_isDragging = true;
				m_lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_isDragging = false;
			break;
		}
		return m_isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives for one gesture: obtained on its first event and recycled on release.
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so that the finger takes the page where it currently is.
			if (!m_scroller.isFinished()) {
				m_scroller.abortAnimation();
			}
			m_lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward later pages.
			int deltaX = (int) (m_lastMotionX - x);
			m_lastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped so that dragging cannot pass the first or the last page: 3 pages of 480 px
			// give maxX 960.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) m_velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one page. At the first or
			// last page the fling is ignored and the nearest page wins.
			if (velocityX > SNAP_VELOCITY && m_curScreen > 0) {
				snapToScreen(m_curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && m_curScreen < getChildCount() - 1) {
				snapToScreen(m_curScreen + 1);
			} else {
				snapToDestination();
			}
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			m_isDragging = false;
			break;
		}
		return true;
	}
}
