/*
 * Loads the current user's game list from the server in pages of 10 and keeps it in one shared
 * vector. RequestMyGameList starts a chain that HandleGetMyGameList continues page by page. The
 * chain then posts NotificationGameListUpdated, or NotificationGameListUpdateFailed if any page
 * fails. The two flags allow only one chain at a time and block new chains after a success until
 * Reset.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.ui.cells.AJGameResource;

import java.util.HashMap;
import java.util.Vector;

public class AJMyGameList {
	private static AJMyGameList sInstance = null;
	
	public static AJMyGameList GetInstance(){
		if(sInstance == null)
			sInstance = new AJMyGameList();
		return sInstance;
	}
	
	private Vector<AJGameResource> m_myGameList = new Vector<AJGameResource>();
	
	/**
	 * -1 means the total is not yet known, which keeps IsAllGameListLoaded false.
	 */
	private int m_numTotalMyGame = -1;
	private int m_numLoadedMyGame = 0;
	
	private boolean m_isRequesting = false;
	private boolean m_requestSuccess = false;
	
	public void Reset(){
		m_numTotalMyGame = -1;
		m_numLoadedMyGame = 0;
		m_isRequesting = false;
		m_requestSuccess = false;
		m_myGameList.removeAllElements();
	}
	
	public boolean  IsAllGameListLoaded(){
		// For example, a total of 23 is reached after the pages at offsets 0, 10 and 20 load 10,
		// 10 and 3 games.
		if(m_numTotalMyGame >=0 && m_numLoadedMyGame >= m_numTotalMyGame)
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns the live vector itself, so pages appended later show up in it.
	 */
	public Vector<AJGameResource> GetGameList(){
		return m_myGameList;
	}
	
	
	private IRequestCallBack m_requestCallBack = new IRequestCallBack() {
		
		public void RequestFinished(HashMap<String, Object> retMap) {
			HandleGetMyGameList(retMap);
		}
	};
	
	public void RequestMyGameList(){
		if(m_isRequesting || m_requestSuccess)
			return;
		
		m_isRequesting = true;
		AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin, m_numLoadedMyGame, 10, m_requestCallBack);
	}
	
	private void HandleGetMyGameList(HashMap<String, Object> retMap){
		TIgamePlusGetTagRes stGetTagRes = new TIgamePlusGetTagRes();
		
		int ret = AJNetworkUtils.ProccessRetMap(retMap,stGetTagRes);
		// On failure the pages already loaded are kept, and clearing both flags lets a later
		// RequestMyGameList resume from m_numLoadedMyGame.
		if(ret != 0){
			m_isRequesting = false;
			m_requestSuccess = false;
			AJNotificationCenter.DefaultCenter().PostNotification(AJNotificationDefines.NotificationGameListUpdateFailed,
					ret);
		}else{
			m_numTotalMyGame = stGetTagRes.iGameTotal;
			m_numLoadedMyGame += stGetTagRes.iRetGameNum;
			for(int i=0; i < stGetTagRes.iRetGameNum; i++){
				AJGameResource gameResource = new AJGameResource();
				gameResource.m_gameCompany = stGetTagRes.astGameInfoArray[i].szPubTrade;
				gameResource.m_gameIconURL = stGetTagRes.astGameInfoArray[i].szLogoUrl;
				gameResource.m_gameName = stGetTagRes.astGameInfoArray[i].szGameName;
				gameResource.m_resourceID = stGetTagRes.astGameInfoArray[i].dwGameId;	
				
				if(stGetTagRes.astGameInfoArray[i].iRankFlag == 0)
					gameResource.m_hasRank = false;
				else
					gameResource.m_hasRank = true;
				m_myGameList.add(gameResource);
			}
			// The next page is requested straight from the callback. A reply of zero games ends
			// the paging even while below the total, and the list then counts as fully loaded.
			if(stGetTagRes.iRetGameNum > 0 && m_numLoadedMyGame < m_numTotalMyGame)
				AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin, m_numLoadedMyGame, 10, m_requestCallBack);
			else{
				m_numTotalMyGame = m_numLoadedMyGame;
				m_isRequesting = false;
				// From here RequestMyGameList does nothing until Reset clears this flag.
				m_requestSuccess = true;
				AJNotificationCenter.DefaultCenter().PostNotification(AJNotificationDefines.NotificationGameListUpdated, 
						ret);
			}
		}
	}
	
}
