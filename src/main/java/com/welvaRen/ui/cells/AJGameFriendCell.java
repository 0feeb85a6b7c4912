/*
 * List row for a friend within a game, showing the friend's name, head image and last play time.
 * All of these come from an inflated layout. Binding fills the texts and records the image URL.
 * DownLoadImages fetches it with the time-interval strategy, keyed by the resource id, and
 * CancelDownLoadImages stops that load.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJGameFriendCell extends AJListCellView {

	// 控件
	private TextView m_userNameTextView = null;
	private TextView m_lastPlayTextView = null;
	private AJImageView m_headImageView = null;
	

	// 构造函数
	public AJGameFriendCell(Context context) {
		super(context);
		
		// Inflated before the three lookups, which only find views inside this layout.
		SetContentView("aj_gamefriends_cell");
		m_userNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gameFriends_cell_username"));
		m_lastPlayTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gameFriends_cell_lastPlay"));
		m_headImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_gameFriends_cell_headimage"));
	}

	public void OnResouceChanged(AJResource newRes) {
		AJGameFriendResource friendRes = (AJGameFriendResource)newRes;
		m_userNameTextView.setText(friendRes.m_userName);
		m_headImageView.SetFriendURL(friendRes.m_headImgURL, friendRes.m_resourceID);
		// The last play time is shown exactly as the resource's string holds it, with no
		// formatting applied here.
		m_lastPlayTextView.setText(friendRes.m_lastPlayTime);
	}

	public void DownLoadImages() {
		// Depends on a resource having been bound; it must be an AJGameFriendResource.
		AJGameFriendResource friendRes = (AJGameFriendResource)m_resource;
		m_headImageView.LoadPersonWithURL(friendRes.m_headImgURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
	}

	public void CancelDownLoadImages() {
		m_headImageView.StopLoading();
	}

}
