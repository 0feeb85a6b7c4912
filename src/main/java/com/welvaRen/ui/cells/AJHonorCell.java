/*
 * Shows one honor as a flippable list row: name, description, icon, a point button and a share
 * button. OnResouceChanged fills the views from an AJHonorResource, DownLoadImages and
 * CancelDownLoadImages start and stop the icon fetch, and ChangeView restyles the point button on
 * flip before handing off to the base class. The lock and unlock box ids cached by InitWidgets
 * serve both binding and unflipping.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJResource;

public class AJHonorCell extends AJTranslateCell
{
	public AJHonorCell(Context context) 
	{
		super(context);
		InitWidgets();
		CreateBackground();
	}
	
	@Override
	protected void InitWidgets() 
	{
		SetContentView("aj_honor_cell");
		m_honorNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_cell_name"));
		m_pointButtonView   = (Button)findViewById(AJTools.GetIDByName("aj_honor_cell_pointButton"));
		m_pointButtonView2	= (Button)findViewById(AJTools.GetIDByName("aj_honor_cell_pointButton2"));
		m_logoImageView 	= (AJImageView)findViewById(AJTools.GetIDByName("aj_honor_cell_logoImage"));
		m_honoDescTextView 	= (TextView)findViewById(AJTools.GetIDByName("aj_honor_cell_description"));
		
		// These inherited fields are set before the base InitWidgets call at the end, so that call
		// can read them.
		m_positiveContentView = findViewById(AJTools.GetIDByName("aj_honor_cell_positive"));
		m_negativeContentView = findViewById(AJTools.GetIDByName("aj_honor_cell_negative"));
		

		m_unlockImageId = AJTools.GetDrawableByName("aj_honor_unlock_box");
		m_lockImageId = AJTools.GetDrawableByName("aj_honor_lock_box");
		super.InitWidgets();
	}
	
	@Override
	public void OnResouceChanged( AJResource newRes ) 
	{
		super.OnResouceChanged(newRes);
		AJHonorResource res = (AJHonorResource)newRes;
		final String honorName = res.m_honorName;
		
		m_honorNameTextView.setText( honorName );
		// A locked honor shows its cost on the lock box, and an unlocked one shows an empty unlock
		// box; m_unlock false with m_point 30 gives "30" on the lock box.
		m_pointButtonView.setText( res.m_unlock ? "" : Integer.toString(res.m_point) );
		m_pointButtonView.setBackgroundResource(res.m_unlock? m_unlockImageId : m_lockImageId);
		m_honoDescTextView.setText( res.m_description );
		m_logoImageView.SetURL(res.m_honorIconURL, res.m_resourceID, 2);

		m_pointButtonView2.setVisibility( res.m_unlock ? View.VISIBLE : View.GONE);
		// This later template check can override the unlock rule: with a null or empty template
		// the share button stays hidden.
		if(AppleJuice.GetInstance().m_sHonorTemplate == null || AppleJuice.GetInstance().m_sHonorTemplate.length() == 0)
		{
			m_pointButtonView2.setVisibility(View.GONE);
		}
		m_pointButtonView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sHonor = "";
				// The template is read again at click time. A null one sends empty text; otherwise
				// each placeholder is replaced by this bind's honor name.
				if(AppleJuice.GetInstance().m_sHonorTemplate != null){
					sHonor = AppleJuice.GetInstance().m_sHonorTemplate.replaceAll("#荣誉名称#", honorName);
				}
				AJMicroblogService.mBlogSendPos = 2;
				AJMicroblogService.LaunchMicroblogView(AJGlobalInfo.currentActivity, 0, null, sHonor, sHonor);
			}
		});
	}

	@Override
	public void DownLoadImages() 
	{
		// Throws if m_resource is not an AJHonorResource.
		AJHonorResource res = (AJHonorResource )m_resource;
		m_logoImageView.LoadWithURL(res.m_honorIconURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL,
				m_resource.m_resourceID, 2);
	}

	@Override
	public void CancelDownLoadImages() 
	{
		m_logoImageView.StopLoading();
	}
	
	/**
	 * override:翻转显示积分信息
	 */
	@Override
	protected void ChangeView() 
	{
		// On flip only an unlocked honor changes, showing its points in white on the select box;
		// the else branch restores the bound look.
		if( m_flip )
		{
			AJHonorResource res = (AJHonorResource)m_resource;
			if(res.m_unlock) {
				int selectImageID = AJTools.GetDrawableByName("aj_honor_select_box");
				m_pointButtonView.setBackgroundResource(selectImageID);
				m_pointButtonView.setText(Integer.toString(res.m_point));
				m_pointButtonView.setTextColor(Color.WHITE);
			}
		}
		else
		{
			AJHonorResource res = (AJHonorResource)m_resource;
			m_pointButtonView.setText( res.m_unlock ? "" : Integer.toString(res.m_point) );
			m_pointButtonView.setBackgroundResource(res.m_unlock? m_unlockImageId : m_lockImageId);
		}
		super.ChangeView();
	}
	
	private TextView 	m_honorNameTextView 		= null;
	private Button 		m_pointButtonView			= null;
	private Button     m_pointButtonView2			= null;
	private AJImageView m_logoImageView 	= null;
	private TextView    m_honoDescTextView 	= null;
	
	private int			m_unlockImageId				= 0;
	private int			m_lockImageId				= 0;

}
