package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * Header data for an honor comparison: the game name plus the compared user's uin and head image
 * URL, used by AJHonorCompareTopCell.
 */
public class AJHonorCompareTopResource extends AJResource 
{
	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJHonorCompareTopCell.class;
	}
	
	public String m_gameName;
	
	public long m_comparedUin;
	public String m_compareHeadImgURL;
}
