/*
 * A list cell pairs an always-visible positive view with a negative view that a tap on either one
 * shows or hides. The click listener toggles m_flip and stores it in the cell's AJFlipResource, so
 * OnResouceChanged can restore the state without animation when the cell is bound to a resource.
 * Flip slides the negative view in or out over FLIP_TIME ms. At the animation's end, ChangeView
 * sets the positive view's background from the flip state and the row type. SetType sets both
 * views' backgrounds and loads any missing drawables through CreateBackground.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJTranslateCell extends AJListCellView
{
	/**
	 * Milliseconds, used as the duration of both the opening and the closing animation.
	 */
	private final int FLIP_TIME = 200;
	
	/**
	 * True while the negative view is expanded; the click listener mirrors it into
	 * AJFlipResource.m_hasFliped.
	 */
	protected boolean m_flip = false;
	/**
	 * Set on click and cleared only in onAnimationEnd, so taps during an animation are ignored.
	 */
	protected boolean m_isFliping = false;
	
	protected View m_positiveContentView = null;
	protected View m_negativeContentView = null;
	
	protected Drawable m_listItemMiddleUpBg = null;
	protected Drawable m_listItemMiddleDownBg = null;
	protected Drawable m_listItemBottomDownBg = null;
	
	public AJTranslateCell(Context context)
	{
		super(context);
		
		setDrawingCacheEnabled(false);
	}
	
	/**
	 * Both content views must already be assigned; they share one listener, so tapping either
	 * toggles the cell.
	 */
	protected void InitWidgets()
	{
		m_positiveContentView.setOnClickListener(m_clickListener);
		m_negativeContentView.setOnClickListener(m_clickListener);
	}

	private View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if ( ! m_isFliping )
			{
				m_flip = ! m_flip;
				
				m_isFliping = true;
				
				// Assumes the bound resource is an AJFlipResource; OnResouceChanged reads the flag
				// back from it.
				AJFlipResource res = (AJFlipResource) m_resource;
				res.m_hasFliped = m_flip;
				
				Flip(m_flip);
			}
		}
	};
	
	@Override
	public void OnResouceChanged(AJResource newRes)
	{
		AJFlipResource res = (AJFlipResource)newRes;
		m_flip = res.m_hasFliped;
		
		SwapView();
	}
	
	/**
	 * Only the negative view changes; GONE also removes it from layout, so the cell shrinks.
	 */
	public void SwapView()
	{
		if (m_flip)
		{
			m_negativeContentView.setVisibility(View.VISIBLE);
		}
		else
		{
			m_negativeContentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When expanded, the positive view gets the middle-up background whatever the row type; a type
	 * other than 1, 2 or 4 leaves the background unchanged.
	 */
	protected void ChangeView()
	{
		if (m_flip)
		{
			m_positiveContentView.setBackgroundDrawable(m_listItemMiddleUpBg);
		}
		else
		{
			// 1 = top, 2 = middle, 4 = bottom
			switch(m_type)
			{
				case 1:
					m_positiveContentView.setBackgroundDrawable(m_listItemTopBg);
					break;
				case 2:
					m_positiveContentView.setBackgroundDrawable(m_listItemMiddleBg);
					break;
				case 4:
					m_positiveContentView.setBackgroundDrawable(m_listItemBottomBg);
					break;
			}
		}
	}
	
	@Override
	protected void SetType(int type)
	{
		m_type = type;

		// If any one of the six drawables is missing, all are loaded again.
		if ( null == m_listItemMiddleBg || null == m_listItemTopBg || null == m_listItemBottomBg
				|| null == m_listItemMiddleUpBg || null == m_listItemMiddleDownBg || null == m_listItemBottomDownBg )
		{
			CreateBackground();
		}
		
		// 1 = top, 2 = middle, 4 = bottom
		switch( m_type )
		{
			case 1:
				m_positiveContentView.setBackgroundDrawable(m_listItemTopBg);
				m_negativeContentView.setBackgroundDrawable(m_listItemMiddleDownBg);			
				break;
			case 2:
				m_positiveContentView.setBackgroundDrawable(m_listItemMiddleBg);
				m_negativeContentView.setBackgroundDrawable(m_listItemMiddleDownBg);			
				break;
			case 4:
				m_positiveContentView.setBackgroundDrawable(m_listItemBottomBg);
				m_negativeContentView.setBackgroundDrawable(m_listItemBottomDownBg);			
				break;
		}
	}
	
	@Override
	protected void CreateBackground()
	{
		super.CreateBackground();
		
		m_listItemMiddleUpBg = getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable" ,
				"aj_list_item_honor_middle_up_selector"));
		m_listItemMiddleDownBg = getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable" ,
				"aj_list_item_honor_middle_down_selector"));
		m_listItemBottomDownBg = getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable" ,
				"aj_list_item_honor_bottom_down_selector"));
	}
	
	private void Flip(boolean flip)
	{
		m_owningActivity.EnableScroll(false);
		
		if ( flip )
		{
			// An UNSPECIFIED measure gives the positive view's natural height; for example, 80
			// makes the negative view start 80 px above its place and slide down to 0.
			m_positiveContentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = m_positiveContentView.getMeasuredHeight();
			
			// Made visible before the animation starts, so it can be drawn while it slides.
			SwapView();
			
			TranslateAnimation an = new TranslateAnimation(0, 0, -height, 0);
			an.setDuration(FLIP_TIME);
			an.setInterpolator(new LinearInterpolator());
			an.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// The positive background changes only after the slide, once the negative view
					// has settled below it.
					ChangeView();
					m_isFliping = false;
					
					m_owningActivity.EnableScroll(true);
				}
			});
			// Keeps the positive view drawn over the negative view while that view slides out from
			// behind it.
			m_positiveContentView.bringToFront();
			m_negativeContentView.startAnimation(an);
			m_contentView.requestLayout();
		}
		else
		{
			m_negativeContentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = m_negativeContentView.getMeasuredHeight();

			// Uses the negative view's own height; for example, 60 slides it from 0 to -60.
			TranslateAnimation an = new TranslateAnimation(0, 0, 0, -height);
			an.setDuration(FLIP_TIME);
			an.setInterpolator(new LinearInterpolator());
			an.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Hidden only after the slide ends, so the layout collapses once the view is
					// already out of sight.
					SwapView();
					
					ChangeView();
					m_isFliping = false;
					
					m_owningActivity.EnableScroll(true);
				}
			});
			m_negativeContentView.startAnimation(an);
			m_negativeContentView.requestLayout();
		}
	}
}
