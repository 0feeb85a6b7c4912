/*
 * A friend's row data within a game, rendered by AJGameFriendCell: name, head image URL and last
 * play time as display text.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJGameFriendResource extends AJResource {
	
	public String m_headImgURL;
	public String m_userName;
	public String m_lastPlayTime;
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJGameFriendCell.class;
	}

}
