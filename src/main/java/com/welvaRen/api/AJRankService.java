/*
 * Reports scores and fetches ranks for the current game over AJRankRequest, and passes each reply
 * to one static IRankServiceCallBack as a HashMap that carries back the caller's extraData. Score
 * reports are rate-limited on the client: init loads the limits from AJConfig, then
 * checkCanRequest keeps the times of recent allowed requests in m_list and refuses a report that
 * would exceed m_rankFreq within m_rankInterval seconds. A refused report sends nothing and
 * triggers no callback. GetRank and LaunchRankView are not limited.
 */
package com.welvaRen.api;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.network.protocol.TIgamePlusSetRankRes;
import com.welvaRen.network.requests.AJRankRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class AJRankService {

	private static IRankServiceCallBack m_delegate = null;
	
	/**
	 * Setting the delegate re-reads both limits from AJConfig every time, whereas init loads them
	 * only while they are still -1.
	 */
	public static void SetDelegate(IRankServiceCallBack delegate) {
		m_delegate = delegate;
		m_rankInterval = AJConfig.GetInstance().GetRankInterval();
		m_rankFreq = AJConfig.GetInstance().GetRankFreq();
		
		if(m_list == null)
			m_list = new LinkedList<Long>();
	}
	private static int m_rankInterval = -1;		// 设置的限频秒数
	private static int m_rankFreq = -1;		//	设置的限频次数
	/**
	 * Counts every checked request, allowed or refused, and is only ever increased, so once it
	 * passes m_rankFreq every later call goes to the time-window comparison.
	 */
	private static int currentReqCount = 0;	//	用于记录进行排行榜次数
	private static long requestTime;		// 记录当前请求时间
	/**
	 * Newest time first; once it holds m_rankFreq entries its size stays there, because each later
	 * allowed request removes one entry and adds one.
	 */
	private static LinkedList<Long> m_list;	// 记录最近请求的时间
	
//	调用这个方法前，一定要先调用init()
	private static boolean checkCanRequest()
	{
		boolean result;
		
		//	判断是否在AJConfig中设置了调用接口次数和间隔，未设置时不执行请求
		if(m_rankFreq > 0 && m_rankInterval > 0)
		{
			//	存入过一次请求
			currentReqCount ++;
			
			requestTime = System.currentTimeMillis();
				
			if(currentReqCount > m_rankFreq)
			{
				//	超过m_rankFreq次请求并且时间没超过m_rankInterval,本次请求无效
				if((requestTime - m_list.getLast()) < m_rankInterval*1000)
				{
					result = false;
				}
				else
				{
					m_list.removeLast();
					m_list.addFirst(requestTime);
					result = true;
				}
			}
			else
			{
				m_list.addFirst(requestTime);
				result = true;
			}
		}
		else
			result = false;
		
		return result;
	}
	
	private static void init()
	{
		if(m_rankInterval == -1)
			m_rankInterval = AJConfig.GetInstance().GetRankInterval();
		if(m_rankFreq == -1)
			m_rankFreq = AJConfig.GetInstance().GetRankFreq();
		
		if(m_list == null)
			m_list = new LinkedList<Long>();
	}
	
//	用户上报成绩
	/** 
	 * score 这个是分数
	 * extradata 这个是透传值，返回之后原样返回供识别用
	 */ 
	public static void ReportScore(long Uin, long rankID, int score, long extradata){
		
		init();
		
		boolean canRequest = checkCanRequest();
		
		//	可以进行请求的情况下，才进行请求
		if(canRequest)
		{
			AJRankRequest.RequestReportScore(Uin, AppleJuice.GetInstance().m_gameID, rankID, score, 
					extradata, new IRequestCallBack() {
				
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					AJRankService.HandleReportScore(retMap);
				}
			});		
		}
	}
	
	//	进入显示排行榜页面
	public static void LaunchRankView() 
	{	
		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJRankView);
	}
	
	//	用户排名
	public static void GetRank(long Uin, long extraData) 
	{	
		AJRankRequest.RequestGetRank(Uin, AppleJuice.GetInstance().m_gameID, extraData, new IRequestCallBack() {
			
			
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				AJRankService.HandleGetRank(retMap);
			}
		});
		
	}
	
	
	private static void HandleGetRank(HashMap<String, Object> retMap)
	{		
		HashMap<String, Object> retInfo = new HashMap<String, Object>();
		// extraData is copied before the result is checked, so both success and failure maps carry
		// it back.
		retInfo.put("extraData", retMap.get("extraData"));
		TIgamePlusGetRankRes stSetRankRes = new TIgamePlusGetRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stSetRankRes);
		if(ret != 0)
		{
			retInfo.put("errno", 1);
			if(m_delegate!= null)
				m_delegate.GetRankFailed(retInfo);
			return;
		}
		if(m_delegate != null)
		{
			HashMap<Long, Integer> rankValue = new HashMap<Long, Integer>();
			// Only the first iRankNum entries are read; a repeated dwRankId keeps the later value.
			for(int i = 0; i < stSetRankRes.iRankNum; i++)
			{
				rankValue.put(stSetRankRes.astRankValueArray[i].dwRankId, stSetRankRes.astRankValueArray[i].iValue);
			}
			retInfo.put("rankValue", rankValue);
			m_delegate.GetRankSuccess(retInfo);
		}
	}
	
	private static void HandleReportScore(HashMap<String, Object> retMap)
	{
		HashMap<String, Object> retInfo = new HashMap<String, Object>();
		retInfo.put("extraData", retMap.get("extraData"));
		TIgamePlusSetRankRes stSetRankRes = new TIgamePlusSetRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stSetRankRes);
		if(ret != 0)
		{
			retInfo.put("errno", 1);
			if(m_delegate!= null)
				m_delegate.ReportScoreFailed(retInfo);
			return;
		}
		if(m_delegate != null)
		{
			m_delegate.ReportScoreSuccess(retInfo);
		}
	}

}
