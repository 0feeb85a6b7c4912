package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;

/**
 * Data for one compared honor row: a shared name, description, icon and point value, plus one
 * unlock flag per user. GetCellClass picks AJHonorCompareCell.
 */
public class AJHonorCompareResource extends AJFlipResource 
{
	public String m_honorName;
	public String m_description;
	public String m_honorIconURL;
	
	public boolean m_unlock1;
	public boolean m_unlock2;
	public int     m_point;
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJHonorCompareCell.class;
	}
	
}
