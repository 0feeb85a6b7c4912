/*
 * Data for one rank row: user name, score, order, head image URL and whether the detail image
 * shows, bound by AJRankCell.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJRankResource extends AJResource 
{


	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJRankCell.class;
	}
	
	public String  m_userName;
	public int	   m_score;
	public int     m_order;
	public String  m_headImgURL;
	public boolean m_showDetail;
}
