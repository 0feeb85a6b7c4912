/*
 * Section header for an honor comparison, showing the game name and two avatars. The first is the
 * current user's, taken from the AppleJuice singleton, and the second is the compared user's, from
 * the bound AJHonorCompareTopResource.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJHonorCompareTopCell extends AJListCellView {

	public AJHonorCompareTopCell(Context context) 
	{
		super(context);
		SetContentView("aj_honor_compare_section_bar");
		m_tvGameName = (TextView) findViewById(AJTools.GetIDByName("aj_honor_compare_section_bar_title"));
		
		m_avatar1ImageView = (AJImageView) findViewById(AJTools.GetIDByName("aj_honor_compare_section_bar_avatar1"));
		m_avatar2ImageView = (AJImageView) findViewById(AJTools.GetIDByName("aj_honor_compare_section_bar_avatar2"));
	}

	@Override
	public void OnResouceChanged(AJResource newRes) 
	{
		// Unlike the honor cells, this does not call the base OnResouceChanged. Both avatars start
		// loading here at bind time rather than in DownLoadImages.
		AJHonorCompareTopResource res = (AJHonorCompareTopResource)newRes;
		m_tvGameName.setText(res.m_gameName);
		m_avatar1ImageView.LoadFriendWithURL(AppleJuice.GetInstance().m_userHeadURL, AJURLService.UpdateStrategy.TIME_INTERVAL, AppleJuice.GetInstance().m_Uin);
		m_avatar2ImageView.LoadFriendWithURL(res.m_compareHeadImgURL, AJURLService.UpdateStrategy.TIME_INTERVAL, res.m_comparedUin);
	}

	/**
	 * Empty override, so the base SetType is not run for this header.
	 */
	@Override
	protected void SetType(int type) 
	{
		
	}

	private TextView m_tvGameName = null;
	private AJImageView m_avatar1ImageView = null;
	private AJImageView m_avatar2ImageView = null;
}
