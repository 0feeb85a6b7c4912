/*
 * List row for a game, showing the game's name, its company and its icon, all from an inflated
 * layout. Binding fills the texts and records the icon URL under the game's resource id.
 * DownLoadImages fetches the icon through the game-image loader with the time-interval strategy,
 * and CancelDownLoadImages stops the load.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJGameListCell extends AJListCellView {

	// 控件
	private TextView m_gameNameTextView = null;
	private TextView m_companyNameTextView = null;
	private AJImageView m_gameImageView = null;
	

	// 构造函数
	public AJGameListCell(Context context) {
		super(context);
		
		SetContentView("aj_gamelist_cell");
		m_gameNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gamelist_cell_gameName"));
		m_companyNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gamelist_cell_companyName"));
		m_gameImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_gamelist_cell_gameIcon"));
	}

	public void OnResouceChanged(AJResource newRes) {
		AJGameResource gameRes = (AJGameResource)newRes;
		m_gameNameTextView.setText(gameRes.m_gameName);
		m_companyNameTextView.setText(gameRes.m_gameCompany);
		
		// Only records the icon URL and id; the fetch happens in DownLoadImages.
		m_gameImageView.SetGameURL(gameRes.m_gameIconURL, gameRes.m_resourceID);
	}

	public void DownLoadImages() {
		// The bound resource must be an AJGameResource, or the cast throws.
		AJGameResource gameRes = (AJGameResource)m_resource;
		m_gameImageView.LoadGameWithURL(gameRes.m_gameIconURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
	}

	public void CancelDownLoadImages() {
		m_gameImageView.StopLoading();
	}

}
