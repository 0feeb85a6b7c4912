/*
 * Reports achievement ids to the server under a client-side rate limit, and opens the honor
 * screen. The interval and frequency come from AJConfig: SetDelegate always reloads them, while
 * init loads only those still at -1. checkCanRequest keeps recent send times in m_list, newest
 * first, and ReportHonor sends only when that check passes. HandleReportHonor unpacks the reply
 * into a map for the delegate.
 */
package com.welvaRen.api;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventRes;
import com.welvaRen.network.requests.AJHonorRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class AJHonorService {
	
	
	
	//限制上报荣誉最大个数
	public static final int MAX_HONOR_COUNT = 100;
	
	private static IHonorServiceCallBack m_delegate = null;
	
	//荣誉上报间隔
	private static int m_honorInterval = -1;
	//荣誉上报频率  m_honorInterval s 内允许 m_honorFreq次上报
	private static int m_honorFreq = -1;
	
	//请求时间列表，新的请求时间加在队首，队尾为最早的一次请求时间
	private static LinkedList<Long> m_list;
	
	/**
	 * Counts every checked attempt, including rejected ones, and is never lowered. Once it passes
	 * m_honorFreq, every later call goes through the interval test.
	 */
	private static int currentReqCount = 0;
	
	private static long requestTime;

	/**
	 * 设置代理
	 * @param delegate
	 */
	public static void SetDelegate(IHonorServiceCallBack delegate){
		m_delegate = delegate;
		
		m_honorInterval = AJConfig.GetInstance().GetHonorInterval();
		m_honorFreq = AJConfig.GetInstance().GetHonorFreq();
		if(m_list == null){
			m_list = new LinkedList<Long>();
		}
	}
	
	private static void init(){
		//荣誉上报间隔
		if(m_honorInterval == -1){
			m_honorInterval = AJConfig.GetInstance().GetHonorInterval();
		}
		//荣誉上报频率  m_honorInterval s 内允许 m_honorFreq次上报
		if(m_honorFreq == -1){
			m_honorFreq = AJConfig.GetInstance().GetHonorFreq();
		}
		if(m_list == null){
			m_list = new LinkedList<Long>();
		}
	}
	
	/**
	 * 进入荣誉展示界面
	 */
	public static void LaunchHonorView(){
		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJHonorView);
	}
	/**
	 * With freq 3 and interval 60, the first three calls pass and the list becomes [t3,t2,t1]. A
	 * fourth call at t4 is compared with t1: if t4 minus t1 is under 60000 ms it is rejected and
	 * the list is unchanged, otherwise t1 is dropped and t4 added. A zero or negative freq or
	 * interval rejects every call.
	 */
	private static boolean checkCanRequest() {
		boolean canRequest = false;
		if(m_honorFreq > 0 && m_honorInterval > 0){
			currentReqCount ++;
			requestTime = System.currentTimeMillis();
			if(currentReqCount > m_honorFreq){
				if((requestTime - m_list.getLast()) < m_honorInterval*1000){
					canRequest = false;
				}else{
					//检查规则成立，可以请求，
					canRequest = true;
					m_list.removeLast();
					m_list.addFirst(requestTime);
				}
			}else{
				//缓存足够，直接写入，可以请求
				canRequest = true;
				m_list.addFirst(requestTime);
			}
		}
		return canRequest;
	}
	
	/**
	 * 上报荣誉
	 * @param  honornID 游戏成就ID,最大数量<={@link #MAX_HONOR_COUNT} 个
	 * @param extraData 扩展对象 接口调用后会附带原样返回
	 */
	public static void ReportHonor(long[] honornID,long extraData){
		// A null array or more than 100 ids reports failure with a null map. An empty array passes
		// this check.
		if(honornID == null || honornID.length > MAX_HONOR_COUNT){
			//参数错误，报告给上层回调
			if(m_delegate != null){
				m_delegate.ReportHonorFailed(null);
			}
		}else{
			//检查间隔时间
			init();
			// When the rate limit rejects a call, nothing is sent and the delegate is not called.
			if(checkCanRequest()){
				AJHonorRequest.RequestReportHonor(honornID, extraData, new IRequestCallBack() {
					
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleReportHonor(retMap);
					}
				});
				
			}
		}
	}
	
	 private static void HandleReportHonor(HashMap<String, Object> retMap) {
	        TIgamePlusAddHonorEventRes stAddHonorEventRes = new TIgamePlusAddHonorEventRes();
	        // The success and failure id lists are added only when their counts are positive.
	        // extraData is copied back from the reply, and errno 1 marks failure.
	        int ret = AJNetworkUtils.ProccessRetMap(retMap, stAddHonorEventRes);
	        HashMap<String, Object> honorInfo = new HashMap<String, Object>();
	        if(stAddHonorEventRes.iSucNum > 0){
	        	honorInfo.put("sucEvents", stAddHonorEventRes.sucEventIdArray);
	        }
	        if(stAddHonorEventRes.iFailNum > 0){
	        	honorInfo.put("FailedEvents", stAddHonorEventRes.failEventIdArray);
	        }
	        honorInfo.put("extraData", retMap.get("extraData"));
	        if (ret != 0) {
	        	//上报荣誉失败返回
	        	honorInfo.put("errno", 1);
	        	if(m_delegate != null){
	        		 m_delegate.ReportHonorFailed(honorInfo);
	        	}
		       
		    }else{
		    	if(m_delegate != null){
	        		//荣誉上报成功返回
	        		m_delegate.ReportHonorSuccess(honorInfo);
	        	}
		    }
	    }
}
