/*
 * List row for one app. OnResouceChanged sets the name and description text, while the icon is
 * fetched only through DownLoadImages and stopped by CancelDownLoadImages.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJMoreAppNormalCell extends AJListCellView
{
	public AJMoreAppNormalCell(Context context) 
	{
		super(context);
		
		SetContentView("aj_more_app_normal_cell");
		
		initWidgets();
	}

	@Override
	public void OnResouceChanged(AJResource newRes) 
	{
		AJMoreAppNormalResource res = (AJMoreAppNormalResource) newRes;
		mTVAppName.setText(res.mAppName);
		mTVAppDesc.setText(res.mAppDesc);
	}
	
	@Override
	public void DownLoadImages() 
	{
		// Reads m_resource, so it must run after a bind.
		AJMoreAppNormalResource res = (AJMoreAppNormalResource )m_resource;
		
		mIVAppIcon.LoadWithURL(res.mIconUrl,
				AJURLService.UpdateStrategy.TIME_INTERVAL,  res.m_resourceID, 2);
	}

	@Override
	public void CancelDownLoadImages() 
	{
		mIVAppIcon.StopLoading();
	}
	
	@Override
	protected void SetType(int type) 
	{
		// The type is stored, but every type gets the same middle background; CreateBackground
		// runs only while that drawable is still null.
		m_type = type;
		if( m_listItemMiddleBg == null )
			CreateBackground();
		m_contentView.setBackgroundDrawable( m_listItemMiddleBg );
	}

	private AJImageView mIVAppIcon;
	private TextView mTVAppName;
	private TextView mTVAppDesc;
	
	/**
	 * Runs in the constructor after SetContentView, and the views it finds are then reused by
	 * every later bind.
	 */
	private void initWidgets()
	{
		mIVAppIcon = (AJImageView)findViewById(AJTools.GetIDByName("aj_more_app_normal_iv_icon"));
		mTVAppName = (TextView) findViewById(AJTools.GetIDByName("aj_more_app_normal_tv_name"));
		mTVAppDesc = (TextView) findViewById(AJTools.GetIDByName("aj_more_app_normal_tv_desc"));
	}
}
