/*
 * A list resource carrying a flag for whether it has been flipped to read. It names no cell class.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJFlipResource extends AJResource {

	public boolean	m_hasFliped;		// 已经翻页为已读
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		// No cell view class is tied to this resource.
		return null;
	}

}
