/*
 * Holds a tab label that is not itself a View: its owner places it with onLayout, hit-tests points
 * with contains, paints it onto its own canvas with onDraw and routes taps through performClick to
 * the listener. Focus only switches the text colour to white.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garbelix.ledou.R;

public class GameTabItem {

	public interface OnClickListener {
		public void onClick(GameTabItem item);
	}

	private static final String TAG = "MttMenuTabItem";

	/**
	 * Passing -1 or -2 to setWidth or setHeight records a layout type and leaves the stored size
	 * unchanged.
	 */
	public static final byte LAYOUT_TYPE_WAPCONTENT = -1;
	public static final byte LAYOUT_TYPE_FILLPARENT = -2;

	private OnClickListener mListener;

	private String mText;
	private int mTextColor;
	private boolean mFocus = false;
	private int mWidth = -1;
	private int mHeight = -1;
	private int mX;
	private int mY;

	private int mLeft;
	private int mTop;

	public byte mWidthLayoutType = LAYOUT_TYPE_WAPCONTENT;
	public byte mHeightLayoutType = LAYOUT_TYPE_WAPCONTENT;

	private Context mContext;

	public GameTabItem(Context ctx) {
		mContext = ctx;
	}

	public GameTabItem(Context ctx, int resId, OnClickListener clickListener) {
		mContext = ctx;

		this.setOnClickListener(clickListener);
		// A resId of 0 or below leaves the text unset.
		if (resId > 0) {
			this.setTabItemName(resId);
		}
	}

	public void setTabItem(int resId, OnClickListener clickListener) {
		this.setTabItemName(resId);
		this.setOnClickListener(clickListener);
	}

	public void setOnClickListener(OnClickListener clickListener) {
		mListener = clickListener;
	}

	public boolean isEnabled() {
		return true;
	}

	public void setEnabled(boolean enable) {

	}

	public void setFocusable(boolean focus) {

	}

	public void setFocus(boolean focus) {
		mFocus = focus;
	}

	public boolean getFocus() {
		return mFocus;
	}

	public void setPressed(boolean press) {
	}

	public void setTabItemName(int resId) {
		setText(resId);
	}

	public void setTabItemTextColor(int color) {
		setTextColor(color);
	}

	public void setText(int resId) {
		mText = mContext.getString(resId);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setAlpha(int alpha) {
	}

	public void onLayout(int left, int top, int w, int h) {
		mLeft = left;
		mTop = top;
		mWidth = w;
		mHeight = h;
		this.setXY(left, top);
		this.setSize(w, h);
	}

	public void setXY(int x, int y) {
		mX = x;
		mY = y;
	}

	public void setWidth(int width) {
		if (width == LAYOUT_TYPE_WAPCONTENT) {
			mWidthLayoutType = LAYOUT_TYPE_WAPCONTENT;
		} else if (width == LAYOUT_TYPE_FILLPARENT) {
			mWidthLayoutType = LAYOUT_TYPE_FILLPARENT;
		} else {
			mWidth = width;
		}
	}

	public void setHeight(int height) {
		if (height == LAYOUT_TYPE_WAPCONTENT) {
			mHeightLayoutType = LAYOUT_TYPE_WAPCONTENT;
		} else if (height == LAYOUT_TYPE_FILLPARENT) {
			mHeightLayoutType = LAYOUT_TYPE_FILLPARENT;
		} else {
			mHeight = height;
		}
	}

	public void setSize(int width, int height) {
		this.setWidth(width);
		this.setHeight(height);
	}

	/**
	 * Rect.contains is half-open, so with left 0 and width 360 the point x = 360 belongs to the
	 * neighbouring tab, not this one.
	 */
	public boolean contains(int x, int y) {
		Rect rc = new Rect(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
		return rc.contains(x, y);
	}

	public void performClick() {
		if (mListener != null) {
			mListener.onClick(this);
		}
	}

	/**
	 * Draws the text centred in the tab; it leaves the shared Paint with changed alignment, style,
	 * colour, size and antialiasing.
	 */
	public void onDraw(Canvas canvas, Paint paint) {
		int sc = canvas.save();
		canvas.translate(mLeft, mTop);

		int cy = (mHeight) / 2;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		
		if (mFocus) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(mTextColor);
		}
		paint.setTextSize(mContext.getResources().getDimensionPixelSize(
				R.dimen.textsize_18));

		paint.setAntiAlias(true);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The baseline sits at cy + (-descent - ascent) / 2, centring the glyph box vertically.
		// Example: height 60, ascent -28, descent 7 gives cy 30 and an offset of 21 / 2 = 10, so
		// baseline 40.
		canvas.drawText(mText, mWidth / 2, (-fm.descent - fm.ascent) / 2 + cy,
				paint);

		canvas.restoreToCount(sc);
	}
}
