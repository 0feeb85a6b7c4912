/*
 * Base view for group header rows of an expandable list. A subclass installs content from a View
 * or a layout name and binds an AJGroupResource through setResource. setResource stores the
 * resource, then calls onResourceChanged. getContentViewHeight measures the content's natural
 * height.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJTools;

public class AJGroupListCellView extends RelativeLayout {
	
	protected View mContentView;
	protected AJGroupResource mResource;

	public AJGroupListCellView(Context context) {
		super(context);
	}
	
	/**
	 * The content is added at full width and wrapped height. A second call adds another child, and
	 * the field then tracks only that child.
	 */
	protected void setContentView(View contentView){
		mContentView = contentView;
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContentView, lp);
	}
	
	protected void setContentView(String viewName) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View contentView = layoutInflater.inflate(
				AJTools.GetLayoutByName(viewName), null);
		setContentView(contentView);
	}
	
	/**
	 * Unlimited measure specs give the natural height. setContentView must have been called first.
	 */
	public int getContentViewHeight() {
		mContentView.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mContentView.getMeasuredHeight();
	}
	
	public void setResource(AJGroupResource resource) {
		mResource = resource;
		onResourceChanged(mResource);
	}
	
	protected void onResourceChanged(AJGroupResource resource) {
		
	}
}
