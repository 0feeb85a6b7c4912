/*
 * Carries the application list for one hot-apps row. AJMoreAppHotCell passes mMoreAppHotMap to its
 * AJMoreAppHotView through setResource.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.application.AJApplicationData;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

import java.util.Vector;

public class AJMoreAppHotResource extends AJResource
{
	public Vector<AJApplicationData> mMoreAppHotMap; 
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJMoreAppHotCell.class;
	}
}
