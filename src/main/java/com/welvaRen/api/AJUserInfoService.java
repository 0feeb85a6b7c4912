/*
 * Sends four user-information queries over AJUserInfoRequest and AJFriendRequest and reports each
 * reply to a single static IUserInfoServiceCallBack. All four share UserInfoServiceSuccess and
 * UserInfoServiceFailure, so each result map carries a type entry from AJUserInfoServiceType
 * naming the query it answers, plus errno 1 on failure. Each handler decodes the reply into its
 * protocol object with AJNetworkUtils.ProccessRetMap and treats any nonzero return as failure.
 * With no delegate set, replies are decoded and then discarded.
 */
package com.welvaRen.api;

import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetUserIdentityRes;
import com.welvaRen.network.protocol.TIgamePlusCheckGameRes;
import com.welvaRen.network.protocol.TIgamePlusGetContLoginRes;
import com.welvaRen.network.protocol.TIgamePlusGetHRFRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJUserInfoRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

public class AJUserInfoService {

	private static IUserInfoServiceCallBack m_delegate = null;
	
	public static void setDelegate(IUserInfoServiceCallBack delegate) {
		m_delegate = delegate;
	}
	
	/**
	 * Tags stored under the type key so one delegate can tell the four kinds of reply apart.
	 */
	private enum AJUserInfoServiceType {
		AJUserInfoServiceType_QueryUserIdentities,
		AJUserInfoServiceType_GetGameFriendsNum,
		AJUserInfoServiceType_GetContinuousLoginDays,
		AJUserInfoServiceType_QueryHasPlayGame
	}
	
	public static void QueryUserIdentities(String encryptStr) 
	{
		// A null string skips the request and reports failure at once with a null map, so in that
		// case the delegate gets no type tag.
		if(encryptStr == null)
		{
			if(m_delegate != null)
				m_delegate.UserInfoServiceFailure(null);
		}
		else
		{
			AJUserInfoRequest.RequestQueryUserIdentities(encryptStr, new IRequestCallBack() {
				
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					AJUserInfoService.HandleSocketGetUserIdentityRes(retMap);
				}
			});
		}
		
	}
	
	public static void GetGameFriendsNum(long uin, int gameId)
	{		
		AJFriendRequest.RequestHonorRankFriends(uin, gameId, new IRequestCallBack() {
			
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				AJUserInfoService.HandleGetHRFRes(retMap);
			}
		});
	}
	
	public static void GetContinuousLoginDays() 
	{
		// The first argument is fixed at 0L; no caller value is passed.
		AJUserInfoRequest.RequestUserContinuousLoginDays(0L, new IRequestCallBack() {
			
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				AJUserInfoService.HandleGetContinuousLoginDaysRes(retMap);
			}
		});
	}
	
	public static void QueryHasPlayGame(long gameId, long uin)
	{
		AJFriendRequest.RequestHasPlayGame(gameId, uin, new IRequestCallBack() {

			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				AJUserInfoService.HandleQueryHasPlayGame(retMap);
			}
		});
	}
	
	private static void HandleSocketGetUserIdentityRes(HashMap<String, Object> retMap)
	{
		TIGamePlusGetUserIdentityRes tIGamePlusGetUserIdentityRes = new TIGamePlusGetUserIdentityRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIGamePlusGetUserIdentityRes);
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		// identities is stored before the result is checked, so the failure map also holds
		// whatever ProccessRetMap left in szIdentities.
		userInfoMap.put("identities", tIGamePlusGetUserIdentityRes.szIdentities);
		if(ret != 0)
		{
			userInfoMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_QueryUserIdentities);
			userInfoMap.put("errno", 1);
			if(m_delegate != null)
				m_delegate.UserInfoServiceFailure(userInfoMap);
			return;
		}
		else if(m_delegate != null)
		{
			userInfoMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_QueryUserIdentities);
			m_delegate.UserInfoServiceSuccess(userInfoMap);
		}
	}
	
	private static void HandleGetHRFRes(HashMap<String, Object> retMap)
	{
		TIgamePlusGetHRFRes stGetHRFRes = new TIgamePlusGetHRFRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHRFRes);
		HashMap<String, Object> getHRFResMap = new HashMap<String, Object>();
		// The friend count is likewise stored before the check, so failure maps contain it too.
		getHRFResMap.put("gameFriendsNum", stGetHRFRes.iFriendCnt);
		if(ret != 0)
		{
			getHRFResMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_GetGameFriendsNum);
			getHRFResMap.put("errno", 1);
			if(m_delegate != null)
				m_delegate.UserInfoServiceFailure(getHRFResMap);
			return;
		}
		else if(m_delegate != null)
		{
			getHRFResMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_GetGameFriendsNum);
			m_delegate.UserInfoServiceSuccess(getHRFResMap);
		}
	}
	
	private static void HandleGetContinuousLoginDaysRes(HashMap<String, Object> retMap)
	{
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		TIgamePlusGetContLoginRes tIgamePlusGetContLoginRes = new TIgamePlusGetContLoginRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetContLoginRes);
		// Failure maps here hold only type and errno; contLoginNum is added on success only.
		if(ret != 0)
		{
			if(m_delegate != null)
			{
				userInfoMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_GetContinuousLoginDays);
				userInfoMap.put("errno", 1);
				m_delegate.UserInfoServiceFailure(userInfoMap);
			}
		}
		else if(m_delegate != null)
		{
			userInfoMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_GetContinuousLoginDays);
			userInfoMap.put("contLoginNum", tIgamePlusGetContLoginRes.dwContLoginNum);
			m_delegate.UserInfoServiceSuccess(userInfoMap);
		}
	}
	
	private static void HandleQueryHasPlayGame(HashMap<String, Object> retMap)
	{
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		TIgamePlusCheckGameRes checkGameRes = new TIgamePlusCheckGameRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, checkGameRes);
		if(ret != 0)
		{
			if(m_delegate != null)
			{
				userInfoMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_QueryHasPlayGame);
				userInfoMap.put("errno", 1);
				m_delegate.UserInfoServiceFailure(userInfoMap);
			}
		}
		else if(m_delegate != null)
		{
			userInfoMap.put("type", AJUserInfoServiceType.AJUserInfoServiceType_QueryHasPlayGame);
			// An iGameFlag of 1 maps to true; every other value, 0 included, maps to false.
			userInfoMap.put("hasPlayGame", (checkGameRes.iGameFlag==1)?true:false);
			m_delegate.UserInfoServiceSuccess(userInfoMap);
		}
	}
}
