/*
 * Child row for a friend in an expandable list, inflated from a layout, showing the friend's name
 * and head image. Binding sets the name and records the image URL with the friend's id, while
 * downloadImage performs the fetch.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

public class AJFriendExpandListCell extends AJExpandListCellView {

	private TextView mTVUserName;
	private AJImageView mIVHead;
	
	public AJFriendExpandListCell(Context context) {
		super(context);
		
		// The layout must be inflated before initWidgets, because findViewById only searches views
		// already added.
		setContentView("aj_friend_expand_list_cell");
		
		initWidgets();
	}

	private void initWidgets() {
		mTVUserName = (TextView)findViewById(AJTools.GetIDByName("aj_friend_expand_username"));
		mIVHead = (AJImageView)findViewById(AJTools.GetIDByName("aj_friend_expand_headimage"));
	}

	@Override
	protected void onResourceChanged(AJExpandResource resource) {
		AJFriendExpandResource friendExpandResource = (AJFriendExpandResource)resource;
		mTVUserName.setText(friendExpandResource.mUserName);
		// Records the URL and id on the image view; the fetch itself happens in downloadImage.
		mIVHead.SetFriendURL(friendExpandResource.mHeadImgURL, friendExpandResource.mResourceID);
	}
	
	public void downloadImage(){
		// Uses the resource stored by setResource. Calling this before any resource is bound
		// throws a NullPointerException.
		AJFriendExpandResource friendExpandResource = (AJFriendExpandResource)mResource;
		mIVHead.LoadPersonWithURL(friendExpandResource.mHeadImgURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL, mResource.mResourceID);
	}
}
