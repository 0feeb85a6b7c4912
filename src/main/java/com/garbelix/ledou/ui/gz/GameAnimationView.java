/*
 * Plays an Animation on a View by applying the animation's matrix to the canvas in draw.
 * startCustomAnimation stores, resets and starts the animation and requests a redraw; each draw
 * then advances it and asks for another frame until it ends.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class GameAnimationView extends View {
	private static final String TAG = "CustomAnimationView";
	private Animation mAnimation;
	private Transformation mTransformation = new Transformation();
	public GameAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public GameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GameAnimationView(Context context) {
		this(context, null);
	}
	
	public void startCustomAnimation(Animation animation) {
		mAnimation = animation;
		mAnimation.reset(); 
		mAnimation.start();
		invalidate();
	}
	
	// Applies the running animation's transformation to the whole view while drawing
	@Override
	public void draw(Canvas canvas) {
		if (null != mAnimation) {
			if (!mAnimation.isInitialized()) {
				// Initialized lazily on the first draw, so the view's laid-out width and height
				// serve as both object and parent size.
				mAnimation.initialize(this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());
			}
			// True while the animation runs; save and restoreToCount limit the matrix to this
			// frame, and invalidate schedules the next one.
			if (mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation)) {
				final int sc = canvas.save();
				canvas.concat(mTransformation.getMatrix());
				super.draw(canvas);
				canvas.restoreToCount(sc);
				invalidate();
			} else {
				super.draw(canvas);
				// The last frame is drawn untransformed and the animation is dropped, so later
				// draws take the plain path.
				mAnimation = null;
			}
		} else {
			super.draw(canvas);
		}
	}


}
