/*
 * Whenever this layout gets a non-zero size, it makes the FrameLayout lay11 full width and as tall
 * as its height minus the tab strip, and the LinearLayout llay twice its width, giving the
 * two-page strip GameGrid scrolls.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbelix.ledou.R;

public class GameRelativeLayout extends RelativeLayout {

	public GameRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	private Handler uiHandler = new Handler();
	int x;
	int y;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w==0||h==0){
			return;
		}
			x = w;
			y = h;
		// The new layout params are applied on a later message; the runnable reads x and y when it
		// runs, so it uses the latest size.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout mR = (FrameLayout) GameRelativeLayout.this
						.findViewById(R.id.lay11);
				mR.setLayoutParams(new LayoutParams(-1,y - getContext().getResources().getDimensionPixelSize(R.dimen.option_menu_tab_height)));
				LinearLayout mL = (LinearLayout) GameRelativeLayout.this
						.findViewById(R.id.llay);
				mL.setLayoutParams(new FrameLayout.LayoutParams(x*2, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		});
	}

}
