package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * Footer row that shows m_loadingDesc with a spinner while loading, else m_staticDesc.
 */
public class AJLoadMoreCell extends AJListCellView
{
	
	public AJLoadMoreCell(Context context) 
	{
		super(context);
		SetContentView("aj_loadmore_cell");
		m_loadMoreTextView 	= (TextView)findViewById(AJTools.GetIDByName("aj_loadmore_description"));
		m_progressBar 		= (ProgressBar)findViewById(AJTools.GetIDByName("aj_loadmore_progress"));
	}
	
	@Override
	public void OnResouceChanged(AJResource newRes) 
	{
		AJLoadMoreResource res = (AJLoadMoreResource )newRes;
		m_loadMoreTextView.setText( res.m_isLoading ? res.m_loadingDesc : res.m_staticDesc );
		// INVISIBLE rather than GONE keeps the text from shifting when loading toggles. The
		// spinner's id lies outside the app's id range, so the layout cannot carry it.
		if (m_progressBar != null)
			m_progressBar.setVisibility( res.m_isLoading ? View.VISIBLE : View.INVISIBLE );
	}
	
	private TextView 	m_loadMoreTextView		= null;
	private ProgressBar m_progressBar 			= null;

}
