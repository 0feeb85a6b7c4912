/*
 * Shows one honor compared between two users as a flippable list row: a shared name, description
 * and icon, plus one point button per user driven by m_unlock1 and m_unlock2. OnResouceChanged
 * binds an AJHonorCompareResource, the download methods start and stop the icon fetch, and
 * ChangeView restyles both buttons before handing off to the base class. Box drawable ids are
 * looked up by name on every call rather than cached.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJResource;

public class AJHonorCompareCell extends AJTranslateCell 
{
	public AJHonorCompareCell(Context context) 
	{
		super(context);
		InitWidgets();
		CreateBackground();
	}
	
	@Override
	protected void InitWidgets() 
	{
		SetContentView("aj_honor_compare_cell");
		m_honorNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_name"));
		m_positivePointButtonView1 = (Button)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_positive_pointButton1"));
		m_positivePointButtonView2 = (Button)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_positive_pointButton2"));
		
		m_honoDescTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_description"));
		// These inherited content views are set before the base InitWidgets call below, so that
		// call can read them.
		m_positiveContentView = findViewById(AJTools.GetIDByName("aj_honor_compare_cell_positive"));
		m_negativeContentView = findViewById(AJTools.GetIDByName("aj_honor_compare_cell_negative"));
		
		m_logoImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_logoimage"));
		
		super.InitWidgets();
	}
	
	@Override
	public void OnResouceChanged( AJResource newRes ) 
	{
		super.OnResouceChanged(newRes);
		AJHonorCompareResource res = (AJHonorCompareResource)newRes;
		m_honorNameTextView.setText(res.m_honorName);
		m_honoDescTextView.setText(res.m_description);
		
		m_logoImageView.SetURL(res.m_honorIconURL, res.m_resourceID, 2);
		
		// Both buttons share one m_point. With m_unlock1 true, m_unlock2 false and m_point 20,
		// button 1 is blank on the unlock box and button 2 shows "20" on the lock box.
		m_positivePointButtonView1.setText(res.m_unlock1 ? "" : Integer.toString(res.m_point) );
		m_positivePointButtonView2.setText(res.m_unlock2 ? "" : Integer.toString(res.m_point) );
		
		int unlockImageID = AJTools.GetDrawableByName("aj_honor_unlock_box");
		int lockImageID = AJTools.GetDrawableByName("aj_honor_lock_box");
		
		m_positivePointButtonView1.setBackgroundResource(res.m_unlock1 ? unlockImageID : lockImageID );
		m_positivePointButtonView2.setBackgroundResource(res.m_unlock2 ? unlockImageID : lockImageID );
 	}

	@Override
	protected void ChangeView()
	{
		AJHonorCompareResource res = (AJHonorCompareResource)m_resource;
		
		int unlockImageID = AJTools.GetDrawableByName("aj_honor_unlock_box");
		int lockImageID = AJTools.GetDrawableByName("aj_honor_lock_box");
		int selectImageID = AJTools.GetDrawableByName("aj_honor_select_box");
		
		// On flip only the unlocked sides change. In the example above, button 1 turns to a white
		// "20" on the select box while button 2 keeps its lock look.
		if( m_flip )
		{
			if( res.m_unlock1 )
			{
				m_positivePointButtonView1.setBackgroundResource(selectImageID);
				m_positivePointButtonView1.setText(Integer.toString(res.m_point));;
				m_positivePointButtonView1.setTextColor(Color.WHITE);
			}
			if( res.m_unlock2 )
			{
				m_positivePointButtonView2.setBackgroundResource(selectImageID);
				m_positivePointButtonView2.setText(Integer.toString(res.m_point));
				m_positivePointButtonView2.setTextColor(Color.WHITE);
			}
		}
		else
		{
			// Unflipped, both buttons return to the look set by OnResouceChanged.
			m_positivePointButtonView1.setText(res.m_unlock1 ? "" : Integer.toString(res.m_point) );
			m_positivePointButtonView2.setText(res.m_unlock2 ? "" : Integer.toString(res.m_point) );
			
			m_positivePointButtonView1.setBackgroundResource(res.m_unlock1 ? unlockImageID : lockImageID );
			m_positivePointButtonView2.setBackgroundResource(res.m_unlock2 ? unlockImageID : lockImageID );
		}
		super.ChangeView();
	}
	
	@Override
	public void DownLoadImages() 
	{
		// Reads the bound resource, so it must follow a bind; any other resource type makes the
		// cast throw.
		AJHonorCompareResource res = (AJHonorCompareResource )m_resource;
		
		m_logoImageView.LoadWithURL(res.m_honorIconURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL,  m_resource.m_resourceID, 2);
	}

	@Override
	public void CancelDownLoadImages() 
	{
		m_logoImageView.StopLoading();
	}
	
	private TextView 	m_honorNameTextView 		= null;
	private TextView    m_honoDescTextView 	= null;
	
	private Button 		m_positivePointButtonView1			= null;
	private Button 		m_positivePointButtonView2			= null;

	private AJImageView m_logoImageView 	= null;
}
