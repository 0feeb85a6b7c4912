/*
 * Friend data for a list row: name and head image URL, rendered by AJFriendListCell.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJFriendListResource extends AJResource {
	
	public String m_headImgURL;
	public String m_userName;
	
	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJFriendListCell.class;
	}

}
