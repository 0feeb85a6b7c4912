/*
 * List row for a friend, showing the name and head image from an inflated layout. Binding sets the
 * name and records the image URL under the friend's resource id. DownLoadImages fetches that image
 * with the time-interval update strategy, and CancelDownLoadImages stops it.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJFriendListCell extends AJListCellView {

	// 控件
	private TextView m_userNameTextView = null;
	private AJImageView m_headImageView = null;
	

	// 构造函数
	public AJFriendListCell(Context context) {
		super(context);
		
		// The layout must be set before the findViewById lookups below, which search only its
		// views.
		SetContentView("aj_friendlist");
		m_userNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_friendlist_username"));
		m_headImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_friendlist_headimage"));
	}

	public void OnResouceChanged(AJResource newRes) {
		AJFriendListResource friendRes = (AJFriendListResource)newRes;
		m_userNameTextView.setText(friendRes.m_userName);
		
		m_headImageView.SetFriendURL(friendRes.m_headImgURL, newRes.m_resourceID);
	}

	public void DownLoadImages() {
		// Reads the resource most recently bound to this cell by the base class. It must be an
		// AJFriendListResource, or the cast fails.
		AJFriendListResource friendRes = (AJFriendListResource)m_resource;
		m_headImageView.LoadPersonWithURL(friendRes.m_headImgURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
	}

	public void CancelDownLoadImages() {
		m_headImageView.StopLoading();
	}
}
