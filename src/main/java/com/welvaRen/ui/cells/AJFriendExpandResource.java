/*
 * Friend data for an expandable-list child row, rendered by AJFriendExpandListCell.
 */
package com.welvaRen.ui.cells;

public class AJFriendExpandResource extends AJExpandResource {

	public String mUserName;
	public String mHeadImgURL;
	
	@Override
	public Class<? extends AJExpandListCellView> getExpandCellClass() {
		return AJFriendExpandListCell.class;
	}

}
