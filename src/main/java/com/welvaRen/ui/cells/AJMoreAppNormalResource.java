/*
 * Data for one app row, shown by AJMoreAppNormalCell, which displays the name and description and
 * loads the icon from mIconUrl.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJMoreAppNormalResource extends AJResource
{
	/**
	 * 包名
	 */
	public String mPackageName;
	
	/**
	 * 应用名
	 */
	public String mAppName;
	
	/**
	 * icon的url
	 */
	public String mIconUrl;
	
	/**
	 * 描述
	 */
	public String mAppDesc;
	
	/**
	 * 版本号
	 */
	public int mAppVersion;
	
	/**
	 * 下载url
	 */
	public String mAppDownUrl;
	
	/**
	 * Maps this resource to AJMoreAppNormalCell.
	 */
	@Override
	protected Class<? extends AJListCellView> GetCellClass() 
	{
		return AJMoreAppNormalCell.class;
	}
}
