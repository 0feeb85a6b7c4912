/*
 * Row that shows a single game's name from an inflated layout, bound from AJGameNameResource.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * 游戏名单元格。显示单个游戏的名字。
 *
 */
public class AJGameNameCell extends AJListCellView {

	// 控件
	private TextView	m_tvGameName	= null;
	
	public AJGameNameCell(Context context) {
		super(context);
		
		SetContentView("aj_honor_gamename_cell");
		m_tvGameName = (TextView) findViewById(AJTools.GetIDByName("aj_honor_gamename_tv"));
	}
	
	@Override
	public void OnResouceChanged(AJResource newRes) {
		AJGameNameResource gameNameRes = (AJGameNameResource) newRes;
		
		m_tvGameName.setText(gameNameRes.m_gameName);
	}
	
	/**
	 * With an empty body, the type passed in changes nothing on this cell.
	 */
	@Override
	protected void SetType(int type) {
		// nothing
	}
	
}
