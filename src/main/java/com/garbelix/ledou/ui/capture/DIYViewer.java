/*
 * Draws a red outline between the point where a touch went down and where the finger is now, in
 * view coordinates, and maps that box into bitmap pixels on request. The four corner fields are
 * the only state: onTouchEvent writes them and asks for a redraw, while onDraw and getRect read
 * them.
 */
package com.garbelix.ledou.ui.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garbelix.ledou.ui.CaptureActivity;

/**
 * The crop view of CaptureActivity (layout capture_edit): a drag draws the crop box; while the
 * finger is down the activity's bars are hidden, once it is lifted they are shown.
 */
public class DIYViewer extends View {

	private Paint mPaint;
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;

	public DIYViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both corners start at the touch point, so each new drag begins as an empty box
			// rather than extending the old one.
			mStartX = mEndX = event.getX();
			mStartY = mEndY = event.getY();
			((CaptureActivity) getContext()).dismissDialog();
			break;
		case MotionEvent.ACTION_MOVE:
			mEndX = event.getX();
			mEndY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mEndX = event.getX();
			mEndY = event.getY();
			((CaptureActivity) getContext()).showDialog();
			break;
		default:
			break;
		}
		invalidate();
		// Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that follow.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// min and max order the corners, so dragging up or left draws the same box as dragging
		// down or right.
		canvas.drawRect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mStartX, mEndX),
				Math.max(mStartY, mEndY), mPaint);
	}

	/**
	 * The crop box as {left, top, right, bottom} in the pixels of a bitmap of bmpW x bmpH that
	 * covers this view, kept inside the bitmap.
	 */
	public float[] getRect(int bmpW, int bmpH) {
		// Example: a view 540 px wide over a 1080 px bitmap gives scale 2, and a drag from x 100
		// to 300 becomes left 200, right 600. A view not yet laid out (width 0) keeps scale 1.
		float scaleX = getWidth() > 0 ? (float) bmpW / getWidth() : 1;
		float scaleY = getHeight() > 0 ? (float) bmpH / getHeight() : 1;
		return new float[] { clamp(Math.min(mStartX, mEndX) * scaleX, bmpW),
				clamp(Math.min(mStartY, mEndY) * scaleY, bmpH),
				clamp(Math.max(mStartX, mEndX) * scaleX, bmpW),
				clamp(Math.max(mStartY, mEndY) * scaleY, bmpH) };
	}

	private static float clamp(float value, int max) {
		// A drag can report points outside the view, and this pins each edge into 0..max.
		return Math.max(0, Math.min(value, max));
	}
}
