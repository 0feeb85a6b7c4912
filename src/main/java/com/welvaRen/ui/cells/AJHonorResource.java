/*
 * Data for one honor row: name, description, icon URL, unlock flag and point value, bound by
 * AJHonorCell, which GetCellClass returns.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;

public class AJHonorResource extends AJFlipResource 
{
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJHonorCell.class;
	}
	
	
	public String m_honorName;
	public String m_description;
	public String m_honorIconURL;
	
	public boolean m_unlock;
	public int 	   m_point;
	
}
