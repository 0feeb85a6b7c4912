/*
 * Data for an empty-list row, rendered by AJEmptyContentCell using m_emptyDesc.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJEmptyContentResource extends AJResource {

	// 内容说明
	public String m_emptyDesc = null;	// 空内容时界面的说明文字
	
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJEmptyContentCell.class;
	}
}
