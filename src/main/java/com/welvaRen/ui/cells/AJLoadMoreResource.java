/*
 * State for a load-more row. AJLoadMoreCell shows m_loadingDesc while m_isLoading is true and
 * m_staticDesc otherwise.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJLoadMoreResource extends AJResource
{
	public String m_staticDesc	= null;
	public String m_loadingDesc = null;
	public boolean m_isLoading 	= false;
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJLoadMoreCell.class;
	}
}
