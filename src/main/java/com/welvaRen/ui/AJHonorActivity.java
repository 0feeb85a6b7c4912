/*
 * Shows the honors of one game for the current user. A header row gives the game name and a
 * section bar counts the unlocked honors. DoRequests starts one honor-info request through the
 * shared AJHonorInfo instance when the intent carries a nonzero app ID. ClearAllRequests also
 * cancels that request by its stored ID. The callback either reports the error number or rebuilds
 * all rows from the parsed honor array.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJGameNameResource;
import com.welvaRen.ui.cells.AJHonorCell;
import com.welvaRen.ui.cells.AJHonorResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.customViews.AJSectionView;

import java.util.HashMap;

public class AJHonorActivity extends AJListActivity {
	private static final int SECTION_BAR_ID = 7664178;
	
	private AJSectionView m_sectionBar;
	/**
	 * The value stays -1 until a request starts, and ClearAllRequests passes whatever is stored
	 * here to CancelRequest.
	 */
	private int m_honorRequestID = -1;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle("荣誉");
		
		SetTemplateCells(AJHonorCell.class);
	}
	
	@Override
	public void DoRequests() {
		long appID = getIntent().getLongExtra("appID", 0l);
		// With no "appID" extra, or an ID of 0, no request starts and the list stays as it was.
		if (appID != 0l) {
			// request the honor info and that of received ones of the current user 
			BeginRequest(1);
			m_honorRequestID = AJHonorInfo.GetInstance().RequestHonorInfo(appID, AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
				public void RequestFinished(HashMap<String,Object> retMap) {
					HandleGetHonorInfo(retMap);
				}
			});
		}
	}
	
	@Override
	protected void ClearAllRequests() {
		super.ClearAllRequests();
		AJHonorInfo.GetInstance().CancelRequest(m_honorRequestID);
	}
	
	// process the response for honor info
	private void HandleGetHonorInfo(HashMap<String, Object> retMap) {
		// A present "errorNo" entry marks failure; otherwise the "honors" array is read.
		Integer errorNo = (Integer)retMap.get("errorNo");
		if (errorNo != null) {// request failed
			RequestFailed(errorNo.intValue());
		} else {
			// update the resouces
			ResponseArrived();
			ClearResources();
			
			String gameName = getIntent().getStringExtra("gameName");
			AJGameNameResource gameNameRes = new AJGameNameResource();
			gameNameRes.m_gameName = gameName;
			// The game-name row is added before the honors, so it is always the first row.
			AddResouce(gameNameRes);
			
			int numUnLocked = 0;
			int numTotalHonors = 0;
			AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[])retMap.get("honors");
			// A missing honors array is treated like an empty one and gives the empty-content row.
			if (honors != null) {
				for (int i=0; i < honors.length; i++) {
					AJHonorResource res = new AJHonorResource();
					res.m_resourceID 	= honors[i].m_honorID;
					res.m_description	= honors[i].m_honorDesc;
					res.m_honorIconURL 	= honors[i].m_honorIconURL;
					res.m_honorName		= honors[i].m_honorName;
					res.m_point			= honors[i].m_honorPoint;
					res.m_unlock		= honors[i].m_hasUnlocked;
					if (res.m_unlock) {
						numUnLocked++;
					}
					AddResouce(res);
				}
				numTotalHonors = honors.length;
			}
			
			if (numTotalHonors == 0) {
				AJEmptyContentResource res = new AJEmptyContentResource();
				res.m_emptyDesc = "暂无荣誉，敬请期待！";
				AddResouce(res);
			} else {
				// With 3 of 10 honors unlocked the title reads 已获得3/10. The bar is added only when
				// there is at least one honor.
				String sectionTitle = String.format("已获得%d/%d", numUnLocked, numTotalHonors);
				// Add Section
				m_sectionBar = new AJSectionView(this);
				m_sectionBar.setId(SECTION_BAR_ID);
				m_sectionBar.SetTitle(sectionTitle);
				AddSectionBar(m_sectionBar);
			}
			
			Reload();
		}
	}
}
