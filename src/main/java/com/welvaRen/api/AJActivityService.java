/*
 * Opens the activity center and asks the server whether there are new activities since the last
 * one seen. The last seen activity id lives in a private shared-preferences file under a single
 * key. IsActivityUpdate reads that id (0 when absent) and sends it with the user, game and channel
 * ids. When the server replies, it overwrites the stored id and tells the delegate set by
 * SetDeleget. LaunchCenterView copies the login flag and URL from the user config onto the
 * AppleJuice singleton before asking it to launch.
 */
package com.welvaRen.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.requests.AJCenterRequest;

import java.util.HashMap;

/**
 * 活动服务类
 */
public class AJActivityService {
    
    /**
     * Static and shared by all callers; while it is null, update results are computed but dropped.
     */
    private static IActivityServiceCallBack mDeleget;
    
    private static final String AJ_SP_ACTIVITY = "aj_sp_activity";
    
    private static final String ACTIVITY_ID = "activityId";
    
    public static void SetDeleget(IActivityServiceCallBack deleget)
    {
        mDeleget = deleget;
    }
    
    /**
     * 进入活动中心
     */
    public static void LaunchCenterView()
    {
        AppleJuice.GetInstance().mIsNeedLogin = AJUserConfig.getInstance().isActNeedLogin();
        AppleJuice.GetInstance().mUrl = AJUserConfig.getInstance().getActivityURL();
        AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJActivityCenter);
    }
    
    /**
     * 判断活动中心是否有新的信息
     */
    public static void IsActivityUpdate()
    {
        // Stays 0 on the first run or when the preferences file is unavailable, so the server sees
        // no previously seen activity.
        long iActivityId = 0;
        SharedPreferences sp = AppleJuice.GetInstance().GetContext().getSharedPreferences(AJ_SP_ACTIVITY, Context.MODE_PRIVATE);
        if (sp != null) {
            iActivityId = sp.getLong(ACTIVITY_ID, 0);
        }
        
        AJCenterRequest.RequestUpdate(AppleJuice.GetInstance().m_Uin, AppleJuice.GetInstance().m_gameID,
                AJUserConfig.getInstance().getChannelId(), iActivityId, new IRequestCallBack() {
                    
                    @Override
                    public void RequestFinished(HashMap<String, Object> retMap) {
                        // A reply with no sequenceId counts as no update. A reply that has one but
                        // lacks newActivity still stores the id but never calls the delegate.
                        if (retMap.get("sequenceId") == null) {
                            if (mDeleget != null) {
                                mDeleget.ActivityUpdate(false);
                            }
                        }
                        else {
                            if (retMap.get("activityId") != null) {
                                long iActivityId = (Long) retMap.get("activityId");
                                SharedPreferences sp = AppleJuice.GetInstance().GetContext().getSharedPreferences(AJ_SP_ACTIVITY, Context.MODE_PRIVATE);
                                if (sp != null) {
                                    // commit writes synchronously, so the new id is on disk before
                                    // the next IsActivityUpdate reads it.
                                    sp.edit().putLong(ACTIVITY_ID, iActivityId).commit();
                                }
                                
                            }
                            
                            // 新活动的数量
                            if (retMap.get("newActivity") != null) {
                                long iNewActivity = (Long) retMap.get("newActivity");
                                if (mDeleget != null) {
                                    // For example, newActivity 2 reports true and 0 reports false.
                                    mDeleget.ActivityUpdate(iNewActivity > 0 ? true : false);
                                }
                            }
                        }
                        
                    }
                });
    }
}
