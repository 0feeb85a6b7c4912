package com.welvaRen.application;

/**
 * Plain record for one game, filled from the app table or from the server list. needUpdate is not
 * stored in the database.
 */
public class AJApplicationData {
	public String m_appName;				 // 显示的应用名称
	public String m_iconUrl;				 // 本应用的ICON图标的URL地址
	public String m_packageName;         // 本应用的包名
	public int m_appVersion;				 // 本应用的版本号
	public String m_appDownUrl;		 // 本应用的下载地址
	public boolean needUpdate = false;	 // 是否需要更新
	public long gameId;						//游戏的ID
	public long m_recommend; 			//游戏是否为推荐游戏
	public String m_bigPicUrl;			//游戏的广告链接
	public String m_appDesc;			//游戏的描述
}
