/*
 * Base view for child rows of an expandable list. A subclass installs its content, either from a
 * View or from a layout name, and binds data with setResource, which stores the resource and calls
 * the onResourceChanged hook. Image loading hooks and the background hook are empty by default.
 * getContentViewHeight reports the content's natural height.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJTools;

public class AJExpandListCellView extends RelativeLayout {

	protected View mContentView;
	protected AJExpandResource mResource;

	public AJExpandListCellView(Context context) {
		super(context);
	}
	
	/**
	 * The content is added at full width and wrapped height. Calling this again adds another
	 * child, and mContentView then refers only to the latest one.
	 */
	protected void setContentView(View contentView){
		mContentView = contentView;
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContentView, lp);
	}
	
	protected void setContentView(String viewName) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflated with no parent, so the layout's own root parameters are replaced by the ones
		// set in the overload above.
		View contentView = layoutInflater.inflate(
				AJTools.GetLayoutByName(viewName), null);
		setContentView(contentView);
	}
	
	public int getContentViewHeight() {
		// Measures with no limits in either direction to get the content's natural height.
		// setContentView must have run first, or this throws a NullPointerException.
		mContentView.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mContentView.getMeasuredHeight();
	}
	
	public void setResource(AJExpandResource resource) {
		// The field is set before the hook runs, so both the hook and a later image download see
		// the new resource.
		mResource = resource;
		onResourceChanged(mResource);
	}
	
	protected void onResourceChanged(AJExpandResource resource) {
		
	}
	
	public void setBackground(){
			
	}
	
	public void downloadImage(){
		
	}
	
	public void cancelDownloadImage(){
		
	}
}
