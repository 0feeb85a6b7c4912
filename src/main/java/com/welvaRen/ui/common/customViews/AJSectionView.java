/*
 * Builds a vertical bar of two children stretched to the parent's width: a single-line white title
 * on the section background drawable, and below it a strip 4 pixels high that holds the shadow
 * drawable.
 */
package com.welvaRen.ui.common.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;

/**
 * Section bar shown above a list: one line of title on the section background, with the shadow
 * strip under it.
 */
public class AJSectionView extends LinearLayout {

	/**
	 * Kept so SetTitle can change the text after construction.
	 */
	private TextView m_titleView = null;

	public AJSectionView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		m_titleView = new TextView(context);
		m_titleView.setBackgroundResource(AJTools.GetDrawableByName("aj_section_bar_bg"));
		m_titleView.setTextColor(Color.WHITE);
		m_titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		m_titleView.setGravity(Gravity.CENTER_VERTICAL);
		m_titleView.setSingleLine(true);
		// View padding is in pixels, unlike the text size, which is in scaled pixels.
		m_titleView.setPadding(20, 8, 20, 8);
		addView(m_titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ImageView shadow = new ImageView(context);
		shadow.setBackgroundResource(AJTools.GetDrawableByName("aj_section_bar_shadow"));
		addView(shadow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 4));
	}

	public void SetTitle(String title) {
		m_titleView.setText(title);
	}
}
