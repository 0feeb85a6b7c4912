/*
 * List row that hosts an AJMoreAppHotView built in code. It hands that view the resource's
 * application list and forwards the image download and cancel calls to it.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welvaRen.application.AJMoreAppHotView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJMoreAppHotCell extends AJListCellView
{
	
	public AJMoreAppHotCell(Context context) 
	{
		super(context);
		
		SetContentView("aj_more_app_hot_cell");
		
		initWidget();
	}

	@Override
	public void OnResouceChanged( final AJResource newRes ) 
	{
		AJMoreAppHotResource res = (AJMoreAppHotResource) newRes;
		mView.setResource(res.mMoreAppHotMap);
	}

	private AJMoreAppHotView mView;
	
	private void initWidget()
	{
		mView = new AJMoreAppHotView(getContext());
		// Full width with a 4-pixel right margin, and a height fitted to the hosted view's
		// content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 4, 0);
		addView(mView, lp);
	}
	
	@Override
	protected void SetType(int type) 
	{
		// Color 0 is fully transparent, so the row drops any content background; the base SetType
		// is not called.
		this.m_contentView.setBackgroundColor(0);
	}
	
	@Override
	public void DownLoadImages() 
	{
		if (mView != null)
		{
			mView.downloadImage();
		}
	}

	@Override
	public void CancelDownLoadImages() 
	{
		if (mView != null)
		{
			mView.cancelDownloadImage();
		}
	}
	
}
