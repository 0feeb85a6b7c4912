/*
 * Base row view for AJListActivity: holds one content view, binds one AJResource and paints one of
 * four backgrounds chosen by the row's place in the list. Subclasses set their content through
 * SetContentView, fill it in OnResouceChanged, and override DownLoadImages and
 * CancelDownLoadImages for images. Backgrounds are built on the first SetType call, as selector
 * drawables when m_canSelect is true and as plain drawables otherwise. The constructor casts its
 * context, so a cell must be created with an AJListActivity.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJListCellView extends RelativeLayout{
	/**
	 * Position kinds passed to SetType by the adapter; any other value leaves the background
	 * unchanged.
	 */
	public static final int LIST_ITEM_TOP = 1;
	public static final int LIST_ITEM_MIDDLE = 2;
	public static final int LIST_ITEM_BOTTOM = 4;
	public static final int LIST_ITEM_SINGLE = 8;
	
	protected int m_type;
	
	protected Drawable m_listItemSingleBg = null;
	protected Drawable m_listItemTopBg = null;
	protected Drawable m_listItemMiddleBg = null;
	protected Drawable m_listItemBottomBg = null;
	
	/**
	 * The view measured by GetContentViewHeight and painted by SetType; it must be set before
	 * either is called.
	 */
	protected View m_contentView;
	protected AJResource m_resource = null;
	protected AJListActivity m_owningActivity = null;
	
	/**
	 * Read only when backgrounds are built, so change it before the first SetType call.
	 */
	protected boolean m_canSelect = true;
	
	public AJListCellView(Context context) {
		super(context);
		m_owningActivity = (AJListActivity) context;
	}
	
	protected void CreateBackground() {
		if (m_canSelect) {
			// Each drawable is looked up by name in the resource class named by
			// AJGlobalInfo.game_R_className.
			m_listItemSingleBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_single_selector"));
			m_listItemTopBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_top_selector"));
			m_listItemMiddleBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_middle_selector"));
			m_listItemBottomBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_bottom_selector"));
		} else {
			m_listItemSingleBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_single_normal"));
			m_listItemTopBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_top_normal"));
			m_listItemMiddleBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_middle_normal"));
			m_listItemBottomBg = getResources().getDrawable(
					AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_bottom_normal"));
		}
	}
	
	/**
	 * Measures the content with no width or height limits, so it works on a cell not yet attached
	 * to a list.
	 */
	public int GetContentViewHeight(){
		m_contentView.requestLayout();
		m_contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		return m_contentView.getMeasuredHeight();
	}
	
	protected void SetType(int type) {
		m_type = type;
		
		// If any of the four backgrounds is missing, all four are rebuilt.
		if(m_listItemMiddleBg == null || m_listItemTopBg == null
				|| m_listItemBottomBg == null || m_listItemSingleBg == null){
			CreateBackground();
		}
		
		switch (m_type) {
		case LIST_ITEM_MIDDLE:
			m_contentView.setBackgroundDrawable(m_listItemMiddleBg);
			break;
		case LIST_ITEM_TOP:
			m_contentView.setBackgroundDrawable(m_listItemTopBg);
			break;
		case LIST_ITEM_BOTTOM:
			m_contentView.setBackgroundDrawable(m_listItemBottomBg);
			break;
		case LIST_ITEM_SINGLE:
			m_contentView.setBackgroundDrawable(m_listItemSingleBg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The content fills the cell's width and wraps its height.
	 */
	protected void SetContentView(View contentView) {
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentView, lp);
		m_contentView = contentView;
	}
	
	// inflates the named layout as the cell's content
	protected void SetContentView(String viewName){
		Context context = getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's root parameters are dropped and replaced by
		// those set in SetContentView.
		View child = layoutInflater.inflate(AJTools.GetLayoutByName(viewName), null);
		SetContentView(child);
	}
	
	/**
	 * Stores the resource before calling the hook, so UpdateCell can later rerun the hook after
	 * the resource's fields change.
	 */
	public void SetResource(AJResource newRes){
		m_resource = newRes;
		OnResouceChanged(newRes);
	}
	
	public void UpdateCell(){
		OnResouceChanged(m_resource);
	}
	
	/**
	 * Empty by default; subclasses copy the resource's fields into their views here.
	 */
	public void OnResouceChanged(AJResource newRes){		
	}
	
	public void DownLoadImages(){		
	}
	
	public void CancelDownLoadImages(){		
	}
}
