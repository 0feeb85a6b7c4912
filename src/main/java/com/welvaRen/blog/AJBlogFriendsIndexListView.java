/*
 * Draws 27 rows, "#" and A to Z, spread evenly over the view's height, and maps a touch's y
 * position to a row. It tells the listener whenever the row under the finger changes. While
 * touched it darkens its background and highlights the chosen row; a release clears both.
 */
package com.welvaRen.blog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z column beside the microblog friend list. Touching or dragging over it reports the
 * letter under the finger: "#" for the top row, else the letter in lower case, as the list's
 * index keys are.
 */
public class AJBlogFriendsIndexListView extends View {

	public interface IndexListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private IndexListener m_listener = null;
	/**
	 * Row under the finger, or -1 when the view is not touched. Because of the -1, a new touch
	 * reports its row even if it is the same letter as before.
	 */
	private int m_choose = -1;
	private boolean m_touching = false;
	private Paint m_paint = new Paint();

	public AJBlogFriendsIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setAntiAlias(true);
		m_paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(IndexListener listener) {
		m_listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_touching) {
			canvas.drawColor(Color.argb(0x40, 0, 0, 0));
		}
		int height = getHeight();
		int width = getWidth();
		// The text size is 80% of the row height or of the width, whichever is smaller, so the
		// letters fit both ways.
		float rowHeight = (float) height / LETTERS.length;
		m_paint.setTextSize(Math.min(rowHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			m_paint.setColor(i == m_choose ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
			// The baseline sits a fifth of a row above the row's bottom edge.
			canvas.drawText(LETTERS[i], width / 2f, rowHeight * (i + 1) - rowHeight * 0.2f, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// With height 540 the rows are 20 px high, so y 45 gives 45 / 540 * 27 = 2.25, index 2,
		// "B". A y above or below the view is clamped to the first or last row.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			m_touching = true;
			// a letter is reported once when the finger reaches it, not on every move inside it
			if (index != m_choose) {
				m_choose = index;
				if (m_listener != null) {
					m_listener.onTouchingLetterChanged(LETTERS[index].toLowerCase());
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_touching = false;
			m_choose = -1;
			invalidate();
			break;
		}
		// Consumes every event, so the MOVE and UP events of the gesture keep coming to this view.
		return true;
	}
}
