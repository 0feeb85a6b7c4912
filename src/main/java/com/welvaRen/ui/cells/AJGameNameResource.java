/*
 * Holds the game name shown by AJGameNameCell; it is null until set.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * 游戏名单元格的资源对象。包含单个游戏的名字。
 *
 */
public class AJGameNameResource extends AJResource {
	// 游戏名字
	public String	m_gameName	= null;
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJGameNameCell.class;
	}
	
}
