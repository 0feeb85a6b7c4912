/*
 * Rank row showing one user's order, name, score, head image and an optional detail image from an
 * AJRankResource. The head image URL is set at bind time and fetched by DownLoadImages. SetType
 * picks the background and gives the current user's row its own highlight.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJRankCell extends AJListCellView
{
	public AJRankCell(Context context) 
	{
		super(context);
		SetContentView("aj_rank_cell");
		m_userNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_rank_cell_username"));
		m_orderTextView	= (TextView)findViewById(AJTools.GetIDByName("aj_rank_cell_order"));
		m_ScoreTextView = (TextView)findViewById(AJTools.GetIDByName("aj_rank_cell_score"));
		m_detail_image	= (ImageView)findViewById( AJTools.GetIDByName("aj_rank_cell_detailImage") );
		m_headImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_rank_cell_headimage"));
	}
	
	@Override
	public void OnResouceChanged(AJResource newRes) 
	{
		AJRankResource res = (AJRankResource )newRes;
		
		m_userNameTextView.setText( res.m_userName );
		// Score and order are ints printed as decimal text; for example, m_order 3 shows "3".
		m_ScoreTextView.setText( Integer.toString(res.m_score) );
		m_orderTextView.setText( Integer.toString(res.m_order) );
		
		m_headImageView.SetFriendURL(res.m_headImgURL, res.m_resourceID);
		// INVISIBLE keeps the detail image's space, so the row layout does not shift.
		m_detail_image.setVisibility( res.m_showDetail ? View.VISIBLE : View.INVISIBLE );
	}

	@Override
	public void DownLoadImages() 
	{
		AJRankResource res = (AJRankResource )m_resource;
		
		m_headImageView.LoadFriendWithURL(res.m_headImgURL,
				AJURLService.UpdateStrategy.TIME_INTERVAL,  m_resource.m_resourceID);
	}

	@Override
	public void CancelDownLoadImages() 
	{
		m_headImageView.StopLoading();
	}
	
	@Override
	protected void SetType(int type) 
	{
		super.SetType(type);
		// After the base SetType, type 1 gets the middle background. m_resource must already be
		// bound, because the check below reads its id.
		if( m_type == 1 )
			m_contentView.setBackgroundDrawable( m_listItemMiddleBg );
		// the current user's own row gets a highlighted background
		if( AppleJuice.GetInstance().m_Uin == m_resource.m_resourceID )
		{
			// Type 4 gets the bottom highlight and every other type gets the middle one; the row
			// counts as the user's own when the resource id equals m_Uin.
			if( m_type != 4 )
				m_contentView.setBackgroundResource(AJTools.GetDrawableByName("aj_list_item_rank_me_middle_normal"));
			else
				m_contentView.setBackgroundResource(AJTools.GetDrawableByName("aj_list_item_rank_me_bottom_normal"));
		}
	}
	
	private TextView 	m_userNameTextView 	= null;
	private TextView 	m_orderTextView 	= null;
	private TextView    m_ScoreTextView 	= null;
	private ImageView   m_detail_image		= null;
	private AJImageView m_headImageView 	= null;
}
