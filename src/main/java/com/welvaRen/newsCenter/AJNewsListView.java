/*
 * A ListView with a pull-down refresh header above the rows and a pull-up refresh footer below
 * them. Each has its own state field that moves through TAP_TO_REFRESH (idle), PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. During a touch scroll, onScroll compares the header's bounds
 * and the footer's on-screen position with a threshold of the header's measured height minus 20
 * pixels, switching between the pull and release states. On ACTION_UP, onTouchEvent either starts
 * a refresh and calls the registered listener, or resets and scrolls the header away. The owner
 * must call onHeadRefreshComplete or onFootRefreshComplete when loading ends, because while
 * REFRESHING the touch and scroll handlers skip that end.
 */
package com.welvaRen.newsCenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJNewsListView extends ListView implements AbsListView.OnScrollListener {
	private OnRefreshHeadListener mOnHeadRefreshListener;
	private OnRefreshFootListener mOnFootfreshListener;

	/**
	 * Idle state: the hint, arrow and progress views are hidden.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Header and footer states advance independently, so both can be REFRESHING at once.
	 */
	private int mRefreshState;
	private int mFootFreshState;
	/**
	 * Last state from onScrollStateChanged; onScroll acts differently for a finger drag and a
	 * fling.
	 */
	private int mCurrentScrollState;
	/**
	 * Natural header height from measureView; the pull threshold is this minus 20, so a 100 px
	 * header gives 80 px.
	 */
	private int mRefreshViewHeight;
	private int mRefreshOriginalTopPadding;
	private int footRefreshOriginalTopPadding;
	/**
	 * First visible position from the latest onScroll, used to put the list back after the footer
	 * resets.
	 */
	private int mfirstVisibleItem;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private LayoutInflater mInflater;
	private RelativeLayout mHeaderView;
	private RelativeLayout mFootView;

	private TextView mRefreshViewText;
	private TextView footRefreshViewText;
	
	private TextView mLoadingText;    //刷新显示的文字内容
	private TextView footLoadingText;


	private ImageView headArrow;
	private ImageView footArrow;

	private ProgressBar mRefreshViewProgress;
	private ProgressBar footRefreshViewProgress;

	private OnScrollListener mOnScrollListener;
	/**
	 * Set on the first attach, so only the first onAttachedToWindow starts a header load and later
	 * attaches just hide the header; setting it to true beforehand skips the automatic load.
	 */
	public boolean firstTime; // 第一次刷新数据

	public AJNewsListView(Context context) {
		super(context);
		init(context);
	}

	public AJNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AJNewsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = (RelativeLayout) mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_newscenter_headview"), this, false);

		headArrow = (ImageView) mHeaderView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_headview_arrowImage"));
		mRefreshViewText = (TextView) mHeaderView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_headview_text"));
		mLoadingText = (TextView) mHeaderView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_headview_loadingText"));
		mRefreshViewProgress = (ProgressBar) mHeaderView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_headview_progress"));

		mFootView = (RelativeLayout) mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_newscenter_footview"), this, false);
		
		footArrow = (ImageView) mFootView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_footview_arrowImage"));
		footRefreshViewText = (TextView) mFootView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_footview_text"));
		footLoadingText = (TextView) mFootView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_footview_loadingText"));
		footRefreshViewProgress = (ProgressBar) mFootView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_footview_progress"));


		// Saved so the reset methods can restore the original top padding.
		mRefreshOriginalTopPadding = mHeaderView.getPaddingTop();
		footRefreshOriginalTopPadding = mFootView.getPaddingTop();

		initAnim();

		mRefreshState = TAP_TO_REFRESH;
		mFootFreshState = TAP_TO_REFRESH;
		
		mFootView.setClickable(false);
		mHeaderView.setClickable(false);
		mFootView.setFocusableInTouchMode(false);
		mHeaderView.setFocusableInTouchMode(false);

		// The header becomes adapter position 0 and the footer the last position, which is why
		// setSelection(1) hides the header and getCount() - 1 targets the footer.
		addHeaderView(mHeaderView);
		addFooterView(mFootView);
		// Registers this class directly on the superclass, because the overridden
		// setOnScrollListener only stores an outside listener for forwarding.
		super.setOnScrollListener(this);	
		// The header has not been laid out yet, so it is measured by hand to get a height for the
		// threshold.
		measureView(mHeaderView);
		mRefreshViewHeight = mHeaderView.getMeasuredHeight();
		setDividerHeight(0); //去除分割线
	}

	private void initAnim() {
		// Half turns of 250 ms about the arrow's centre; fillAfter holds the final angle until
		// clearAnimation.
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!firstTime) {
			loadingAction();
			firstTime = true;	
		} else {
			setSelection(1);
		}
	}
	
	public void loadingAction() {
		setHeaderLoading();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Does not replace this class as the scroll listener; onScroll and onScrollStateChanged
		// forward to the listener stored here.
		mOnScrollListener = l;
	}

	public void setOnHeadRefreshListener(OnRefreshHeadListener onRefreshListener) {
		mOnHeadRefreshListener = onRefreshListener;
	}


	public void setOnFootRefreshListener(OnRefreshFootListener onRefreshListener) {
		mOnFootfreshListener = onRefreshListener;
	}


	private void resetHeaderPadding() {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), mRefreshOriginalTopPadding, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
	}
	
	private void resetFootPadding() {
		mFootView.setPadding(mFootView.getPaddingLeft(), footRefreshOriginalTopPadding, mFootView.getPaddingRight(),
				mFootView.getPaddingBottom());
	}
	
	private void resetHeader() {
		// Does nothing when already idle, so repeated calls leave the views untouched.
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			resetHeaderPadding();
			
			mRefreshViewText.setText("");
			mRefreshViewProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.GONE);
		}
	}
	
	public void resetFooterer() {
		if (mFootFreshState != TAP_TO_REFRESH) {
			mFootFreshState = TAP_TO_REFRESH;
			resetFootPadding();

			footRefreshViewText.setText("");
			footRefreshViewProgress.setVisibility(View.GONE);
			footLoadingText.setVisibility(View.GONE);
			
			footArrow.clearAnimation();
			footArrow.setVisibility(View.GONE);
		}
	}
	

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// Width is measured against a zero, unspecified parent spec; only the measured height is
		// read afterwards.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly, while WRAP_CONTENT and MATCH_PARENT
		// (negative constants) fall to UNSPECIFIED, so the header reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setHeaderLoading() {
		// Starts a header refresh without a pull: shows progress, scrolls to the header and calls
		// the head listener.
		mRefreshState = REFRESHING;
		prepareForHeadRefresh();
		setSelection(0);
		onHeadRefresh();
	}

	/**
	 * Reused buffer for getLocationInWindow; index 1 is the footer's top edge in window pixels,
	 * compared with AJTools.s_screenHeight.
	 */
	private int[] location = new int[2];

	public boolean onTouchEvent(MotionEvent event) {
		mFootView.getLocationInWindow(location);// FootView距离顶部的高度值
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			
			if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {//顶部刷新
				// A header refresh starts on release only if the state had reached
				// RELEASE_TO_REFRESH and the header is still pulled past the threshold or fully
				// visible; with a 100 px header, a bottom at 85 px qualifies.
				if ((mHeaderView.getBottom() >= mRefreshViewHeight - 20|| mHeaderView.getTop() >= 0) && mRefreshState == RELEASE_TO_REFRESH) {
					mRefreshState = REFRESHING;
					setSelection(0);
					prepareForHeadRefresh();
					onHeadRefresh();
				} else if (mHeaderView.getBottom() < mRefreshViewHeight - 20 || mHeaderView.getTop() <= 0) {
					resetHeader();
					setSelection(1);
				}
			} else if (getLastVisiblePosition() == getCount() - 1 && mFootFreshState != REFRESHING) {//底部刷新
				mFootView.getLocationInWindow(location);//目的是获取mFootView的位置
				// A footer refresh needs its top above the threshold line: on a 1920 px screen
				// with an 80 px threshold, y must be below 1840.
				if (location[1] < AJTools.s_screenHeight- (mRefreshViewHeight - 20) && mFootFreshState == RELEASE_TO_REFRESH) {
					mFootFreshState = REFRESHING;
					setSelection(getCount() - 1);
					prepareForFootRefresh();
					onFootRefresh();
				} else if (location[1] > AJTools.s_screenHeight- (mRefreshViewHeight - 20)) {
					resetFooterer();
					setSelection(mfirstVisibleItem);
				}
			}
			break;
		}
		}
		// The superclass still receives every event, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		switch (mCurrentScrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			if (firstVisibleItem == 0 && mRefreshState != REFRESHING) {
				// The != checks make the text and arrow change only on a transition, so the
				// animation is not restarted on every scroll frame.
				if ((mHeaderView.getBottom() >= mRefreshViewHeight - 20 || mHeaderView.getTop() >= 0) && mRefreshState != RELEASE_TO_REFRESH) {
					mRefreshViewText.setText("松开后刷新");
					mRefreshState = RELEASE_TO_REFRESH;
					headArrow.clearAnimation();
					headArrow.startAnimation(mFlipAnimation);
				} else if (mHeaderView.getBottom() < mRefreshViewHeight - 20 && mRefreshState != PULL_TO_REFRESH) {
					mRefreshViewText.setText("下拉刷新");
					mRefreshState = PULL_TO_REFRESH;
					headArrow.clearAnimation();
					headArrow.startAnimation(mReverseFlipAnimation);
				}

				if (headArrow.getVisibility() == View.GONE) {
					headArrow.setVisibility(View.VISIBLE);
				}
				if (mRefreshViewText.getVisibility() == View.GONE) {
					mRefreshViewText.setVisibility(View.VISIBLE);
				}
				if (mRefreshViewProgress.getVisibility() == View.VISIBLE) {
					mRefreshViewProgress.setVisibility(View.GONE);
				}
				if (mLoadingText.getVisibility() == View.INVISIBLE) {
					mLoadingText.setVisibility(View.GONE);
				}
			}

			if (firstVisibleItem + visibleItemCount == totalItemCount && mFootFreshState != REFRESHING) {
				mFootView.getLocationInWindow(location);// FootView距离顶部的高度值
				// With a 1920 px screen and an 80 px threshold, a footer top at y 1860 gives the
				// pull state.
				if (location[1] > AJTools.s_screenHeight-(mRefreshViewHeight - 20) && location[1] < AJTools.s_screenHeight && mFootFreshState != PULL_TO_REFRESH) {// 变为上拉刷新
					footRefreshViewText.setText("上拉刷新");
					mFootFreshState = PULL_TO_REFRESH;
					footArrow.clearAnimation();
					footArrow.startAnimation(mFlipAnimation);
				} else if ((location[1] + mRefreshViewHeight <= AJTools.s_screenHeight
						|| location[1] < AJTools.s_screenHeight-(mRefreshViewHeight - 20)) && mFootFreshState != RELEASE_TO_REFRESH) {// footview已露出足够高度，变为松开后刷新
					footRefreshViewText.setText("松开后刷新");
					mFootFreshState = RELEASE_TO_REFRESH;
					footArrow.clearAnimation();
					footArrow.startAnimation(mReverseFlipAnimation);
				}
				
				if (footArrow.getVisibility() == View.GONE) {
					footArrow.setVisibility(View.VISIBLE);
				}
				if (footRefreshViewText.getVisibility() == View.GONE) {
					footRefreshViewText.setVisibility(View.VISIBLE);
				}
				if (footRefreshViewProgress.getVisibility() == View.VISIBLE) {
					footRefreshViewProgress.setVisibility(View.GONE);
				}
				if (footLoadingText.getVisibility() == View.INVISIBLE) {
					footLoadingText.setVisibility(View.GONE);
				}
			}

			break;
		}
		case OnScrollListener.SCROLL_STATE_FLING: {
			// A fling near the top never refreshes; the header is reset and hidden.
			if (firstVisibleItem == 0 && mRefreshState != REFRESHING) {
				resetHeader();
				setSelection(1);
			} else if (firstVisibleItem + visibleItemCount == totalItemCount && mFootFreshState != REFRESHING) {
				setSelection(getCount() - 1);
				prepareForFootRefresh();
				onFootRefresh();
			}
			break;
		}
		default: {
			break;
		}
		}

		// The outside listener sees every scroll after this class has handled it.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		mfirstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	// 头部刷新中，调用这个
	public void prepareForHeadRefresh() {
		// Restores the original padding, hides the arrow and hint, and shows the progress bar and
		// loading text.
		resetHeaderPadding();
		mRefreshViewText.setVisibility(View.GONE);
		headArrow.clearAnimation();
		headArrow.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mRefreshState = REFRESHING;
	}
	
	// 底部刷新中，调用这个
	public void prepareForFootRefresh() {
		resetFootPadding();
		footRefreshViewText.setVisibility(View.GONE);
		footArrow.clearAnimation();
		footArrow.setVisibility(View.GONE);
		footLoadingText.setVisibility(View.GONE);
		footRefreshViewProgress.setVisibility(View.VISIBLE);
		footLoadingText.setVisibility(View.VISIBLE);
		mFootFreshState = REFRESHING;
	}

	public void onHeadRefresh() {
		if (mOnHeadRefreshListener != null) {
			mOnHeadRefreshListener.onHeadRefresh();
		}
	}

	public void onFootRefresh() {
		if (mOnFootfreshListener != null) {
			mOnFootfreshListener.onFootRefresh();
		}
	}

	public void onHeadRefreshComplete() {
		onHeadRefreshend();
	}

	public void onHeadRefreshend() {
		resetHeader();
		// Scrolls the header away only while it is still at least partly on screen (positive
		// bottom).
		if (mHeaderView.getBottom() > 0) {
			invalidateViews();
			setSelection(1);
		}
	}
	
	public void onFootRefreshComplete() {
		onFootRefreshend();
	}

	public void onFootRefreshend() {
		resetFooterer();
		
		mFootView.getLocationInWindow(location);// FootView距离顶部的高度值,主要是用于判断footview是否有显示
		invalidateViews();
		// If mfirstVisibleItem is 5, for example, the list goes to 4; positions 0 and 1 are kept
		// as they are.
		if (location[1] < AJTools.s_screenHeight) {//footview在屏幕内时才调整位置
			if (mfirstVisibleItem >= 2) {//第一个可见项大于等于2时，回退一项
				setSelection(mfirstVisibleItem - 1);
			} else {
				setSelection(mfirstVisibleItem);
			}
		}
	}
	
	public interface OnRefreshHeadListener {
		public void onHeadRefresh();
	}
	
	public interface OnRefreshFootListener {
		public void onFootRefresh();
	}
	
	public View getFootView(){
		return mFootView;
	}
	
	public void hideFootView(){
		// INVISIBLE keeps the footer's space in the list, unlike GONE.
		mFootView.setVisibility(View.INVISIBLE);
	}
	
	public void showFootView(){
		mFootView.setVisibility(View.VISIBLE);
	}
}
