/*
 * A friend-list group header that adds a name, rendered by AJFriendGroupListCell.
 */
package com.welvaRen.ui.cells;

public class AJFriendGroupResource extends AJGroupResource {
	public String mGroupName;

	@Override
	public Class<? extends AJGroupListCellView> getGroupCellClass() {
		return AJFriendGroupListCell.class;
	}
}
