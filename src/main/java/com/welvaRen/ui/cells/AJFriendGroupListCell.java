/*
 * Group header row for the friend list, inflated from a layout. Binding shows the group name and
 * its child count in brackets.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;

public class AJFriendGroupListCell extends AJGroupListCellView {
	
	private TextView mTVGroupName;
	private TextView mTVChildCount;

	public AJFriendGroupListCell(Context context) {
		super(context);
		
		// Inflation must come before initWidgets so that the two text views can be found.
		setContentView("aj_friend_group_list_cell");
		initWidgets();
	}
	
	private void initWidgets() {
		mTVGroupName = (TextView)findViewById(AJTools.GetIDByName("aj_friend_group_name"));
		mTVChildCount = (TextView)findViewById(AJTools.GetIDByName("aj_friend_group_child_count"));
	}

	@Override
	protected void onResourceChanged(AJGroupResource resource) {
		AJFriendGroupResource friendGroupResource = (AJFriendGroupResource)resource;
		mTVGroupName.setText(friendGroupResource.mGroupName);
		// The child count is shown in brackets; for example, 5 children display as "[5]".
		mTVChildCount.setText("["+friendGroupResource.mChildCount+"]");
	}

}
