/*
 * Plain data record for one user's home page, including played and recent games, persisted through
 * the inherited Save and Load.
 */
package com.welvaRen.common;

import com.welvaRen.network.protocol.TBaseGameInfo;

public class AJHomePageInfo extends AJSerialiableObject{

	/**
	 * The file name depends on m_Uin, so m_Uin must be set before Save is called.
	 */
	protected String GetSavedName() {
		return "HomePageInfo_"+m_Uin+".xml";
	}
	
	/**
	 * AJCacheManager compares this to the current user to decide whether the cached record still
	 * applies.
	 */
	public long m_Uin;
	
	
	
	public String m_userName;
	public String m_headIconURL;
	public String m_playCompanyName;
	public String m_playGameURL;
	public String m_playGameIcon;
	public String m_playGameName;
	public long m_rankValue;
	public String m_rankName;
	public int m_totalHonors;
	public int m_level;
	public int m_expValue;
	public int m_totalExpValue;
	public float m_expProgress;
	public int m_numFriends;
	public long m_playGameHonors;
	public long m_playGameTotalHonors;
	public int m_rank;
	public TBaseGameInfo[] astGameInfoArray;
	public long nowPlayingId;
	public RecentPlayGame[] m_recentPlayGames;
	
	public static class RecentPlayGame{
		public String m_gameIconURL;
		public String m_gameGame;
	}
	
}
