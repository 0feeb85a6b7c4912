/*
 * Data for one group header row; getGroupCellClass picks its view class, and rows start out
 * enabled.
 */
package com.welvaRen.ui.cells;

public abstract class AJGroupResource {
	
	public long mResourceID;
	public long mGroupID;
	public int mChildCount;
	
	public boolean mIsEnable = true;

	public abstract Class<? extends AJGroupListCellView> getGroupCellClass();
}
