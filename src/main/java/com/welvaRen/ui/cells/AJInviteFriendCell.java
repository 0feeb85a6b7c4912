/*
 * Plain list row that shows one invite description text from an AJInviteFriendResource.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJInviteFriendCell extends AJListCellView 
{

	public AJInviteFriendCell(Context context) 
	{
		super(context);
		SetContentView("aj_invitefriend_cell");
		m_inviteDescTextView = (TextView)findViewById(AJTools.GetIDByName("aj_inviteFriend_desc"));
	}
	
	/**
	 * Empty override, so the base SetType is not run and the row type changes nothing here.
	 */
	@Override
	protected void SetType(int type) 
	{

	}

	@Override
	public void OnResouceChanged(AJResource newRes) 
	{
		// Any other resource type makes this cast throw.
		AJInviteFriendResource res = (AJInviteFriendResource )newRes;
		m_inviteDescTextView.setText( res.m_inviteDesc );
	}
	
	private TextView    m_inviteDescTextView 		= null;
}
