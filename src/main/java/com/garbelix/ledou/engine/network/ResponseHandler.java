/*
 * Declares the callback interfaces through which network results reach their callers, one nested
 * interface per kind of request. Most split into a success method carrying the parsed data objects
 * and a failure method, some with a byte state or an int type. SpalshPictureDownloader implements
 * SpalshInfoHandler; NetworkRequest uses its own separate handler interface.
 */
package com.garbelix.ledou.engine.network;

import android.graphics.Bitmap;

import com.garbelix.ledou.common.data.ClassifyInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.GameDetailInfo;
import com.garbelix.ledou.common.data.GameInfo;
import com.garbelix.ledou.common.data.SplashInfo;
import com.garbelix.ledou.common.data.UserInfo;

import java.util.List;

public interface ResponseHandler {

    // 发现列表Handler
    public static interface ListHandler {

        void onSuccess(List<GameInfo> listInfo);

        /**
         * Reports one image apart from the list, identified by its position.
         */
        void onImgSuccess(int iPos, Bitmap bmp);

        void onFailed(byte state);
    }

    // 分类列表Handler
    public static interface ClassifyHandler {

        /**
         * 当前分类信息的刷新
         */
        void invalidate(List<ClassifyInfo> listInfo);
    }

    // 游戏详情Handler
    public static interface GameDetailInfoHandler {

        void onSuccess(GameDetailInfo lgameDetailInfo);

        void onFailed();
    }

    // 闪卡下载地址Handler
    public static interface PlayHandler {

        void onSuccess(int type, FlashInfo flashInfo);

        void onFailed(int type, byte state);
    }

    // 游戏下载Handler
    public static interface DownloadHandler {

        void onStartDownload();

        void onContinueDownload();

        /**
         * The boolean is passed through to the implementer unchanged.
         */
        void onCancelDownload(boolean bForceToExit);
        
        void onOpenOtherBrowser();
        
        void onCancelUpdate();

    }
    
    // 用户信息Handler
    public static interface UserInfoHandler {

        void onSuccess(UserInfo userIinfo);

        void onFailed(byte state);
        
        /**
         * Separate image callbacks let the profile data and its picture arrive independently.
         */
        void onImgSuccess(UserInfo userIinfo);

        void onImgFailed();
    }
    	

    // 用户反馈信息Handler
    public static interface FeedBackHandler {

        void onSuccess();

        void onFailed(byte state);
    }

    // 用户spalsh信息Handler
    public static interface SpalshInfoHandler {

        void onSuccess(SplashInfo splashInfo);

        void onFailed();
    }
    
    // 浏览器地址Handler
    public static interface browserUrlHandler {

        void onSuccess(String url);

        void onFailed();
    }
    
}
