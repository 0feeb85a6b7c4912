/*
 * Holds the invite description text for one row; GetCellClass ties it to AJInviteFriendCell.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJInviteFriendResource extends AJResource
{


	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJInviteFriendCell.class;
	}
	
	public String m_inviteDesc;
}
