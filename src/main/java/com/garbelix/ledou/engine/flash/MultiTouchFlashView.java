/*
 * A FlashView whose touch handling tags each pointer's onMotion call with its index. It returns
 * the gesture detector's result instead of always true.
 */
package com.garbelix.ledou.engine.flash;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Sends moves for every pointer, and down/up only for the pointer that changed, tagged with its
 * index, while pointer 0 also drives the single-touch codes.
 */
public class MultiTouchFlashView extends FlashView{
		private int x=0,y=0;
		public MultiTouchFlashView(Activity aActivity, FlashTrack aTrack, boolean focus, float wzoom, float hzoom) {
			super(aActivity, aTrack, focus, wzoom, hzoom);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// While the menu is open, the event goes to FlashView's single-touch handling.
			if(iBeginMenu) return super.onTouchEvent(event);//如果开始菜单，移动事件被菜单占有
			
			if(!setFocus) {
				setFocus();
				setFocus = true;
			}
			
			// Every pointer is visited, but all of them see the same action. ACTION_MASK strips
			// the pointer index bits from it.
			int pcount = event.getPointerCount();
			for (int i = 0; i < pcount; i++) {
				int x = (int)event.getX(i) - iPosx;
				int y = (int)event.getY(i) - iPosy;
				
				float size = event.getSize(i);
				float pressure = event.getPressure(i);
								
				switch(event.getAction()& MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					// Only the pointer that changed reports down. When a second finger lands, the
					// action index is 1, so only i=1 sends code 3.
					if(i!=event.getActionIndex()) break;
					if(i==0){
						iTrack.onMotion(0, x, y, size, size, pressure, i);
						iTrack.onMotion(1, x, y, size, size, pressure, i);
					}
					iTrack.onMotion(3, x, y, size, size, pressure, i);
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					// Likewise, only the lifted pointer sends code 5; pointer 0 also sends 0 and
					// 2.
					if(i!=event.getActionIndex()) break;
					if(i==0){
						iTrack.onMotion(0, x, y, size, size, pressure, i);		
						iTrack.onMotion(2, x, y, size, size, pressure, i);
					}
					iTrack.onMotion(5, x, y, size, size, pressure, i);
					break;
				case MotionEvent.ACTION_MOVE:
						// Pointer 0 sends code 0 only when both its coordinates differ from the
						// fields x and y. Every pointer sends code 4.
						if((this.x!=x && this.y!=y) &&i==0){
							iTrack.onMotion(0, x, y, size, size, pressure, i);
						} 	
						iTrack.onMotion(4, x, y, size, size, pressure, i);
					break;
				}					
				
			}
			// The gesture detector's onDown returns true, so down events still report as handled.
			return mGestureDetector.onTouchEvent(event);
		}
	}
