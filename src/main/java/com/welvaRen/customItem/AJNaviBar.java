/*
 * Top navigation bar that inflates a shared bar layout, nests its inner relative layout inside
 * itself, then lets callers place a title and left and right views. The Activity constructor pairs
 * with SetActivityTitle and the AJActivity one pairs with SetTitle, since each title method builds
 * its TextView from the field its own constructor fills. The left view, the right view and the
 * single-argument title view go on the outer bar, while the positioned title and the text titles
 * go on the inner layout.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

public class AJNaviBar extends RelativeLayout {
	/**
	 * Inner layout taken from the inflated bar; the background and the text titles are placed
	 * here.
	 */
	private RelativeLayout m_naviBar_RelativeLayout;
	/**
	 * Last title view from SetTitleView(View), SetTitle or SetActivityTitle, remembered so that a
	 * later call can remove it before adding its own.
	 */
	private View m_titleView = null;
	private View m_leftView = null;
	private View m_rightView = null;
	private Activity m_activity;

	private AJActivity m_owningActivity; // 作为顶部导航条的AJActivity

	public AJNaviBar(Activity _context) {
		super(_context);
		m_activity = _context;
		setActivityView();
	}

	public AJNaviBar(AJActivity _context) {
		super(_context);
		m_owningActivity = _context;
		setView();
	}
	
	private void setView() {
		// Both setup methods inflate with no parent, pull out the inner layout by id, and add it
		// at full width and wrap-content height.
		LayoutInflater layoutInflater = LayoutInflater.from(m_owningActivity);
		View layview = layoutInflater.inflate(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "layout", "aj_topnavibar"), null);
		m_naviBar_RelativeLayout = (RelativeLayout)layview.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_topNavBar_layout"));
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(m_naviBar_RelativeLayout, lp);
	}

	private void setActivityView() {
		// Same steps as setView, but inflating from the plain Activity.
		LayoutInflater layoutInflater = LayoutInflater.from(m_activity);
		View layview = layoutInflater.inflate(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "layout", "aj_topnavibar"), null);
		m_naviBar_RelativeLayout = (RelativeLayout)layview.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_topNavBar_layout"));
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(m_naviBar_RelativeLayout, lp);
	}

	/**
	 * 设置背景资源
	 * */
	public void setNaviBarBg(int resId) {
		m_naviBar_RelativeLayout.setBackgroundResource(resId);
	}

	/**
	 * 设置左侧按钮
	 * */
	public void SetLeftView(View leftView) {
		// Replaces the previous left view. The new one is added with default params, so it sits at
		// the bar's top left unless it carries its own params.
		if (null != m_leftView) {
			this.removeView(m_leftView);
		}
		this.addView(leftView);
		m_leftView = leftView;
	}

	/**
	 * 设置右侧按钮
	 * */
	public void SetRightView(View rightView) {
		// Replaces the previous right view, which is centred vertically against the right edge
		// with a 10 pixel right margin.
		if (null != m_rightView) {
			this.removeView(m_rightView);
		}
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, 10, 0);
		this.addView(rightView, lp);
		m_rightView = rightView;
	}

	/**
	 * 设置Title
	 * */
	public void SetTitleView(View titleView) {
		// Replaces the previous title on the outer bar, using default placement.
		if (null != m_titleView) {
			this.removeView(m_titleView);
		}
		this.addView(titleView);
		m_titleView = titleView;
	}

	/**
	 * 设置Title的位置—— 指定左中右 <br>
	 * margin 为边界值 单位为像素
	 */
	public void SetTitleView(View titleView, byte position, int margin) {

		// This view is not recorded in m_titleView, so later title calls leave it in place.
		// Position 0, 1 and 2 align it left, centre and right, and any other value keeps only
		// vertical centring; the margin applies on all four sides.
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(margin, margin, margin, margin);

		switch (position) {
		case 0:

			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case 1:

			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case 2:

			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}

		this.m_naviBar_RelativeLayout.addView(titleView, lp);
	}

	public void SetTitle(String title) {
		// The new title is white 20sp text with a one pixel shadow offset up and left, centred in
		// the inner layout. The whole bar, not just the text, forwards clicks to OnTitlePressed.
		if (null != m_titleView) {
			m_naviBar_RelativeLayout.removeView(m_titleView);
		}
		TextView textView = new TextView(m_owningActivity);
		textView.setShadowLayer(1f, -1f, -1f, 0xff022c54);
		textView.setTextSize(20);
		textView.setTextColor(0xffffffff);
		textView.setText(title);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(lp);
		m_titleView = textView;
		this.m_naviBar_RelativeLayout.addView(m_titleView, lp);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_owningActivity.OnTitlePressed();
			}
		});
	}

	/**
	 * Removes the old title from the inner layout and adds the new one there, so a second call
	 * replaces the earlier title.
	 */
	public void SetActivityTitle(String title) {
		if (null != m_titleView) {
			m_naviBar_RelativeLayout.removeView(m_titleView);
		}
		// Builds the same styled text as SetTitle, but from m_activity and without a click
		// listener.
		TextView textView = new TextView(m_activity);
		textView.setShadowLayer(1f, -1f, -1f, 0xff022c54);
		textView.setTextSize(20);
		textView.setTextColor(0xffffffff);
		textView.setText(title);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(lp);
		m_titleView = textView;
		this.m_naviBar_RelativeLayout.addView(textView, lp);
	}

}
