/*
 * Extends ListView so that scrolling can be turned off through EnableScroll while taps still reach
 * the rows. With scrolling off, drags within MAX_DROP_DIST are swallowed, and a larger drift turns
 * the event into a cancel so no row click fires.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class AJListView extends ListView {
	/**
	 * Vertical drift in pixels allowed before a touch stops counting as a tap.
	 */
	private static final float MAX_DROP_DIST = 20;
	private boolean m_isScrollEnabled = true;
	private float m_startY = 0;
	private float m_lastY = 0;
	private boolean m_isDown = false;	

	public AJListView(Context context) {
		super(context);
	}
	
	public void EnableScroll(boolean enable){
		// Clearing m_isDown makes an enabled list drop moves and lifts until the next touch down.
		m_isDown = false;
		m_isScrollEnabled = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean ret = true;
		if(!m_isScrollEnabled){
			if(action == MotionEvent.ACTION_DOWN){
				m_startY = ev.getY();
				m_lastY = m_startY;
			}
			if (action == MotionEvent.ACTION_MOVE) {
				m_lastY = ev.getY();
				float offsetY = m_lastY - m_startY;
				// Example: down at 100, move to 115 gives 15, which is swallowed; a move to 130
				// gives 30, above 20, so a cancel is passed on instead.
				if ((offsetY > MAX_DROP_DIST) || (offsetY < -MAX_DROP_DIST)) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				} else {
					return ret;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				float offsetY = m_lastY - m_startY;
				if (offsetY > MAX_DROP_DIST || offsetY < -MAX_DROP_DIST) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}else{
			// Moves and lifts pass through only if a touch down was seen since the last
			// EnableScroll, so a gesture begun while scrolling was off does not finish as a
			// scroll.
			if (action == MotionEvent.ACTION_DOWN) {
				m_isDown = true;
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (!m_isDown) {
					return ret;
				}
			} else if(action == MotionEvent.ACTION_UP){
				if (!m_isDown) {
					m_isDown = false;
					return ret;
				}else{
					m_isDown = false;
				}
			}
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}
}
