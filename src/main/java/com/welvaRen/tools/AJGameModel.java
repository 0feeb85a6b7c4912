/*
 * Holds one game's data as a plain serializable bean: name, remark and pub-trade strings, icon and
 * download URLs, a numeric id, honor and friend counts, and an install-state string. Each field
 * has a matching setter and getter with no checks, so nulls and any values pass straight through.
 */
package com.welvaRen.tools;

import java.io.Serializable;

public class AJGameModel implements Serializable {
	
	private String m_gameName;
	private String m_gameRemark;
	private String m_gamePubTrade;
	private String m_gameIconUrl;
	private String m_gameDownUrl;
	private long   m_gameId;
	private int    m_honor;
	private int    m_friendCount;
	private String m_installState;
	
	public void setHonor(int honor)
	{
		m_honor = honor;
	}
	
	public int getHonor()
	{
		return m_honor;
	}
	
	public void setFriendCount(int count)
	{
		m_friendCount = count;
	}
	
	public int getFriendCount()
	{
		return m_friendCount;
	}
	
	public void setGameName(String gameName)
	{
		m_gameName = gameName;
	}
	
	public String getGameName()
	{
		return m_gameName;
	}
	
	public void setGameRemark(String gameRemark)
	{
		m_gameRemark = gameRemark;
	}
	
	public String getGameRemark()
	{
		return m_gameRemark;
	}
	
	public void setGamePubTrade(String gamePubTrade)
	{
		m_gamePubTrade = gamePubTrade;
	}
	
	public String getGamePubTrade()
	{
		return m_gamePubTrade;
	}
	
	/**
	 * The argument is stored as the icon URL; its name does not tie it to m_gamePubTrade.
	 */
	public void setGameIconUrl(String gamePubTrade)
	{
		m_gameIconUrl = gamePubTrade;
	}
	
	public String getGameIconUrl()
	{
		return m_gameIconUrl;
	}
	
	public void setGameDownUrl(String gameDownUrl)
	{
		m_gameDownUrl = gameDownUrl;
	}
	
	public String getGameDownUrl()
	{
		return m_gameDownUrl;
	}
	
	public void setGameId(long gameId)
	{
		m_gameId = gameId;
	}
	
	public long getGameId()
	{
		return m_gameId;
	}

	//the state of game is installed or not installed
	public void setInstallState(String installState)
	{
		m_installState = installState;
	}
	
	/**
	 * Returns whatever string was last set, or null if the setter was never called.
	 */
	public String getInstallState()
	{
		return m_installState;
	}
}
