/*
 * A list row built in code that shows a single line of text describing an empty list. The text
 * comes from the bound AJEmptyContentResource. The row is marked as not selectable.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJEmptyContentCell extends AJListCellView {

	protected TextView m_emptyDescTextView = null;
	
	public AJEmptyContentCell(Context context) {
		super(context);
		
		RelativeLayout rl = new RelativeLayout(context);
		
		// 内容说明
		m_emptyDescTextView = new TextView(context);
		m_emptyDescTextView.setTextSize(14);
		m_emptyDescTextView.setTextColor(0xff0e0e0e);
		// Placeholder text, shown only until a resource is bound through OnResouceChanged.
		m_emptyDescTextView.setText("无内容");
		m_emptyDescTextView.setGravity(Gravity.CENTER_VERTICAL);
		// A one-pixel white shadow, offset to the left and down, drawn behind the dark text.
		m_emptyDescTextView.setShadowLayer(1, -1, 1, 0xffffffff);
		RelativeLayout.LayoutParams lpDesc = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text is indented 15 units from the left edge and centered vertically in the row.
		lpDesc.setMargins(15, 0, 0, 0);
		lpDesc.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(m_emptyDescTextView, lpDesc);
		
		// 添加所有内容
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(rl, lp);
		// Hands the built layout to the base cell as its content view, in place of an inflated
		// layout.
		m_contentView = rl;
		m_canSelect = false;
	}

	public void OnResouceChanged(AJResource newRes) {
		// Binding any resource other than AJEmptyContentResource throws a ClassCastException here.
		// A null description leaves the text view empty.
		AJEmptyContentResource msgRes = (AJEmptyContentResource)newRes;
		m_emptyDescTextView.setText(msgRes.m_emptyDesc);
	}

}
