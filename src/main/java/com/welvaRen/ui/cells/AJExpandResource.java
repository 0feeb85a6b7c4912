/*
 * Data for one child row of an expandable list. getExpandCellClass picks the view class that
 * renders it, and rows start out enabled.
 */
package com.welvaRen.ui.cells;

public abstract class AJExpandResource {
	
	public long mResourceID;
	public long mGroupID;
	public long mChildID;
	
	public boolean mIsEnable = true;

	public abstract Class<? extends AJExpandListCellView> getExpandCellClass();
}
