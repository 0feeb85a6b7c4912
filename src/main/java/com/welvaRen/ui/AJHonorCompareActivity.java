/*
 * Compares one game's honors between the current user and the user given by the intent's "Uin"
 * extra. DoRequests starts two requests: the compared user's honor events, and the honor info with
 * unlock flags for the current user. Each handler stores its result and calls ResponseArrived.
 * AllResponseArrived then builds a top row and honor rows in four groups based on who has unlocked
 * each honor. It leaves the list empty unless both results are stored.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetHonorEventRes;
import com.welvaRen.network.requests.AJHonorRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJFriendListResource;
import com.welvaRen.ui.cells.AJHonorCompareCell;
import com.welvaRen.ui.cells.AJHonorCompareResource;
import com.welvaRen.ui.cells.AJHonorCompareTopResource;
import com.welvaRen.ui.common.AJListActivity;

import java.util.HashMap;

public class AJHonorCompareActivity extends AJListActivity {
	/**
	 * Assigned at the start of HandleGetHonorEvent, before the return code is checked, so it is
	 * non-null even after that request fails.
	 */
	private TIgamePlusGetHonorEventRes m_stGetHonorEventReq = null;
	/**
	 * Holds the current user's honors, each with its own unlock flag. It stays null until honor
	 * info arrives, or when the response has no "honors" entry.
	 */
	private AJHonorXmlParser.HonorInfo[] m_honorInfo = null;
	/**
	 * The value stays -1 until the honor-info request starts; ClearAllRequests cancels whatever ID
	 * is stored.
	 */
	private int m_honorRequestID = -1;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle("荣誉比较");
		CreateSectionBar();
		
		SetTemplateCells(AJHonorCompareCell.class);
	}
	
	private void CreateSectionBar() {
	}
	
	public void DoRequests() {
		long appID = getIntent().getLongExtra("appID", 0l);
		if (appID != 0l) {
			long comparedUin = getIntent().getLongExtra("Uin", 0l);
			// Nothing is requested unless both the app ID and the compared user number are
			// nonzero.
			if (comparedUin != 0l) {
				// request the honors received by the compared user 
				BeginRequest(2);
				AddRequest(AJHonorRequest.RequestHonorEvent(comparedUin, appID, new IRequestCallBack() {
					public void RequestFinished(HashMap<String,Object> retMap) {
						HandleGetHonorEvent(retMap);
					}
				}));
				
				// request the honor info and that of received ones of the current user 
				m_honorRequestID = AJHonorInfo.GetInstance().RequestHonorInfo(appID, AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
					public void RequestFinished(HashMap<String,Object> retMap) {
						HandleGetHonorInfo(retMap);
					}
				});
			}
		}
	}
	
	@Override
	protected void ClearAllRequests() {
		super.ClearAllRequests();
		AJHonorInfo.GetInstance().CancelRequest(m_honorRequestID);
	}
	
	private void HandleGetHonorEvent(HashMap<String, Object> retMap) {
		m_stGetHonorEventReq = new TIgamePlusGetHonorEventRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, m_stGetHonorEventReq);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();
		}
	}
	
	private void HandleGetHonorInfo(HashMap<String, Object> retMap) {
		Integer errorNo = (Integer)retMap.get("errorNo");
		if (errorNo != null) {// request failed
			RequestFailed(errorNo.intValue());
		} else {
			m_honorInfo = (AJHonorXmlParser.HonorInfo[])retMap.get("honors");
			ResponseArrived();
		}
	}
	
	private void AddHonorInfo(AJHonorXmlParser.HonorInfo honorInfo, boolean unlock1, boolean unlock2) {
		AJHonorCompareResource res = new AJHonorCompareResource();
		res.m_resourceID 	= honorInfo.m_honorID;
		res.m_description	= honorInfo.m_honorDesc;
		res.m_honorName		= honorInfo.m_honorName;		
		res.m_honorIconURL 	= honorInfo.m_honorIconURL;
		res.m_point			= honorInfo.m_honorPoint;
		res.m_unlock1		= unlock1;
		res.m_unlock2		= unlock2;
		AddResouce(res);
	}
	
	/**
	 * Scans the first iRetNum events for a matching dwEventId, so every honor costs one pass over
	 * the compared user's events.
	 */
	private boolean hasUnlocked(long honorID) {
		for (int j=0; j<m_stGetHonorEventReq.iRetNum; j++) {
			if (honorID == m_stGetHonorEventReq.astEventArray[j].dwEventId) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void AllResponseArrived() {
		// Rows are cleared first, so the early return below leaves an empty list.
		ClearResources();
		if (m_honorInfo == null || m_stGetHonorEventReq == null) {
			return;
		}
		
		AJHonorCompareTopResource topRes = new AJHonorCompareTopResource();
		long comparedUin = getIntent().getLongExtra("Uin", 0l);
		// When the compared user is not in the cached friend list, the top row gets no head image.
		AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(comparedUin);
		topRes.m_comparedUin = comparedUin;
		topRes.m_gameName = getIntent().getStringExtra("appName");
		if (friendRes != null) {
			topRes.m_compareHeadImgURL = friendRes.m_headImgURL;
		}
		AddResouce(topRes);
		// add reusouces according to honors' status
		for (int i=0; i<m_honorInfo.length; i++) {
			// The four loops put honors unlocked by both users first, then by the current user
			// only, then by the compared user only, then by neither. The conditions do not
			// overlap, so each honor is added exactly once. For example, an honor unlocked only by
			// the current user lands in the second group as (true, false).
			if (m_honorInfo[i].m_hasUnlocked && hasUnlocked(m_honorInfo[i].m_honorID)) {
				AddHonorInfo(m_honorInfo[i], true, true);
			}
		}
		
		for (int i=0; i<m_honorInfo.length; i++) {
			if (m_honorInfo[i].m_hasUnlocked && !hasUnlocked(m_honorInfo[i].m_honorID)) {
				// unlock1 is the current user's flag from the honor info, and unlock2 is the
				// compared user's, taken from the event list.
				AddHonorInfo(m_honorInfo[i], true, false);
			}
		}
		
		for (int i=0; i<m_honorInfo.length; i++) {
			if (!m_honorInfo[i].m_hasUnlocked && hasUnlocked(m_honorInfo[i].m_honorID)) {
				AddHonorInfo(m_honorInfo[i], false, true);
			}
		}
		
		for (int i=0; i<m_honorInfo.length; i++) {
			if (!m_honorInfo[i].m_hasUnlocked && !hasUnlocked(m_honorInfo[i].m_honorID)) {
				AddHonorInfo(m_honorInfo[i], false, false);
			}
		}
		
		if (m_resouces.size() == 0) {
			AJEmptyContentResource res = new AJEmptyContentResource();
			res.m_emptyDesc = "暂无荣誉，敬请期待！";
			AddResouce(res);
		}
		
		Reload();
	}
}
