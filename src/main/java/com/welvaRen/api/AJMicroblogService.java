/*
 * Fronts the microblog features: it opens share, listen and follow views through AppleJuice, and
 * sends follow-status and user-info requests through AJBlogRequest. Each reply is turned into a
 * HashMap for a registered callback. The calling Activity and the uin array are kept in public
 * static fields, and TIgamePlusGetFollowStatusReqAction sends whichever array AddListenMicroblog
 * or GetFollowStatusStatus stored last. Each callback is a single static slot, so setting one
 * replaces the previous listener, and while a slot is null its replies produce no callback.
 */
package com.welvaRen.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetFollowStatusRes;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterInfoRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AJMicroblogService
 * 
 * 微博服务
 * <p/>Open Api
 * 
 */
public class AJMicroblogService
{
	/**
	 * Receives follow-status results; when it is null, HandlePlusGetFollowStatus still hides the
	 * current view but reports nothing.
	 */
	private static IBlogFollowCallBack m_delegate = null;
	private static IBlogSendStateCallBack m_sendStateCallBack = null;
	private static IBlogTwitterUserInfoCallBack m_IBlogTwitterUserInfoCallBack = null;
	
	public static Activity mActivity;
	public static long uimArray[];
	public static int mBlogSendPos = 0;
	
	public static void setDeleGate(IBlogFollowCallBack _m_delegate)
	{
		m_delegate = _m_delegate;
	}
	
	public static void setSendStateDeleGate(IBlogSendStateCallBack _m_sendStateCallBack)
	{
		m_sendStateCallBack = _m_sendStateCallBack;
	}
	
	public static void setBlogTwitterUserInfoDeleGate(IBlogTwitterUserInfoCallBack _m_IBlogTwitterUserInfoCallBack)
	{
		m_IBlogTwitterUserInfoCallBack = _m_IBlogTwitterUserInfoCallBack;
	}
	
	public static IBlogSendStateCallBack getSendStateDeleGate()
	{
		return m_sendStateCallBack;
	}
	
	/**	
	 * 进入发布视图，由用户点击发布，请求发布
	 * @param activity 从哪个activity调用
	 * @param blogType 发送微博的类型，为0时可编辑
	 * @param blogPic 图片
	 * @param blogText 发送的内容
	 */
	public static void LaunchMicroblogView(Activity activity,int blogType, Bitmap blogPic, String blogText, String picUrl)
	{
		// The blog values are stored before the view opens; blogType 0 picks the editable share
		// option and any other value picks the non-editable one.
		AppleJuice.GetInstance().setBlogValue(blogType, blogPic, blogText, picUrl);
		mActivity = activity;
		if(blogType == 0)				
			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogEditShare);
		else
			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogNoEditShare);
	}
	
	
	/**
	 * 进入收听视图
	 * @param uimArray uin列表
	 */
	public static void AddListenMicroblog(long uimArray[])
	{
		// Overwrites the shared array that TIgamePlusGetFollowStatusReqAction later sends.
		AJMicroblogService.uimArray = uimArray;
		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogListen);
	}
	
	public static void GetFollowStatusStatus(long uimArray[])
	{
		AJMicroblogService.uimArray = uimArray;
		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogFollow);
	}
	
	// 请求使用之前保存的uimArray
	public static void TIgamePlusGetFollowStatusReqAction(long uimArray[])
	{
		AJBlogRequest.TIgamePlusGetFollowStatusReq(AJMicroblogService.uimArray, new IRequestCallBack() {
									
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandlePlusGetFollowStatus(retMap);
			}
		});
	}
	
	private static void HandlePlusGetFollowStatus(HashMap<String, Object> retMap)
	{
		// The current view is hidden before the reply is examined, whatever the result and whether
		// or not a delegate is set.
		AppleJuice.GetInstance().HideCurrentView();
		
		TIgamePlusGetFollowStatusRes tIgamePlusGetFollowStatusRes = new TIgamePlusGetFollowStatusRes();
		
		long[] resultUimArray = null;
		long[] resultStatusArray = null;
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetFollowStatusRes);
		HashMap<String, Object> followBackInfo = new HashMap<String, Object>();
		// Any nonzero return from ProccessRetMap is reported as responseCode 1, with no arrays.
		if(ret != 0 && m_delegate != null)
		{
			followBackInfo.put("responseCode", 1);
			m_delegate.BlogFollowStatus(followBackInfo);
			return;
		}
		else if(m_delegate != null)
		{
			followBackInfo.put("responseCode", 0);;
			
			ArrayList<Long> tempUinList = new ArrayList<Long>();
			ArrayList<Long> tempStatusList = new ArrayList<Long>();
			
			if(tIgamePlusGetFollowStatusRes.uinArray.length > 0)
			{
				for(int i = 0; i < tIgamePlusGetFollowStatusRes.uinArray.length; i ++)
				{
					// The first zero uin ends the list; for uinArray {5, 8, 0, 9} only 5 and 8 and
					// their two statuses are kept. Statuses are read at the same index, keeping
					// each status paired with its uin.
					if(tIgamePlusGetFollowStatusRes.uinArray[i] == 0)
						break;
					tempUinList.add(tIgamePlusGetFollowStatusRes.uinArray[i]);
					tempStatusList.add(tIgamePlusGetFollowStatusRes.followStatusArray[i]);
				}
			}

			// If no entries were kept, both arrays stay null and go into the map as null values
			// under UinArray and FollowStatusArray.
			if(tempUinList.size() > 0 && tempStatusList.size() > 0)
			{
				resultUimArray = new long[tempUinList.size()];
				resultStatusArray = new long[tempStatusList.size()];
				for(int i = 0; i < tempUinList.size(); i++)
				{
					resultUimArray[i] = tempUinList.get(i);
					resultStatusArray[i] = tempStatusList.get(i);
				}
			}
				
			followBackInfo.put("UinArray", resultUimArray);
			followBackInfo.put("FollowStatusArray", resultStatusArray);
			
			m_delegate.BlogFollowStatus(followBackInfo);
			return;
		}
		
	}
	
	
	
	/**
	 * Unlike the follow-status request, this one sends the uinArray argument itself rather than
	 * the stored static array.
	 */
	public static void RequestUserTwitterInfo(long uinArray[])
	{		
		AJBlogRequest.TIgamePlusGetTwitInfo(uinArray, new IRequestCallBack() {
			
								
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				AJMicroblogService.HandleTwitterUsrInfo(retMap);
			}
		});
		
	}
	
	private static void HandleTwitterUsrInfo(HashMap<String, Object> retMap)
	{
		TIgamePlusGetTwitterInfoRes tIgamePlusGetTwitterInfoRes = new TIgamePlusGetTwitterInfoRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetTwitterInfoRes);
		HashMap<String, Object> callBackMap = new HashMap<String, Object>();
		// On success the arrays are built only when a callback is set; on failure the map holds
		// only responseCode 1.
		if(ret == 0)
		{
			callBackMap.put("responseCode", 0);
			if(m_IBlogTwitterUserInfoCallBack != null)
			{
				// Arrays are sized by iNum and filled from the first iNum entries of
				// astTwitterInfoArray, so uin, nick and account stay aligned by index.
				long[] duinArray = new long[tIgamePlusGetTwitterInfoRes.iNum];
				String[] nickArray = new String[tIgamePlusGetTwitterInfoRes.iNum];
				String[] accountArray = new String[tIgamePlusGetTwitterInfoRes.iNum];
				for(int i = 0; i < tIgamePlusGetTwitterInfoRes.iNum; i ++)
				{
					
					duinArray[i] = tIgamePlusGetTwitterInfoRes.astTwitterInfoArray[i].dwUin;
					nickArray[i] = tIgamePlusGetTwitterInfoRes.astTwitterInfoArray[i].szNick;
					accountArray[i] = tIgamePlusGetTwitterInfoRes.astTwitterInfoArray[i].szAccount;
				}

				callBackMap.put("UinArray", duinArray);
				callBackMap.put("NickArray", nickArray);
				callBackMap.put("AccountArray", accountArray);
			}
		}
		else
		{
			callBackMap.put("responseCode", 1);
		}
		if(m_IBlogTwitterUserInfoCallBack != null)
			m_IBlogTwitterUserInfoCallBack.BlogTwitterUserInfo(callBackMap);
	}
	
}
