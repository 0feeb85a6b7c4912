/*
 * Game row data rendered by AJGameListCell. The inherited resource id holds the game id used for
 * matching and passed on as appID in the game select activity. m_hasRank starts out false.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJGameResource extends AJResource {
	public String	m_gameIconURL	= null;
	public String	m_gameName		= null;
	public String	m_gameCompany	= null;
	public boolean	m_hasRank		= false;		// 是否有排行榜
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJGameListCell.class;
	}
	
}
