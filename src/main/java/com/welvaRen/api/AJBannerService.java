/*
 * A thin static front for banner ads. getBanner passes all arguments to the AppleJuice singleton,
 * which builds and returns the view. The close methods walk AppleJuice's shared static
 * m_bannerArray.
 */
package com.welvaRen.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welvaRen.AppleJuice;

public class AJBannerService {



    /**
     * 显示banner广告
     * @param activity 当前activity 监听旋转事件
     * @param windowWidth 屏幕宽度
     * @param windowHeight 屏幕高度
     * @param gameId 游戏ID
     * @param dwLoc  banner广告库对应的位置ID
     * @param animationMode banner广告动画模式
     *          //1. 淡入淡出  2. 向左平滑移入，向右平滑移出(上次展现的)  3. 向右平滑移入，向左平滑移出(上次展现的)
     * @param showCancel 是否显示关闭按钮
     */

    public static View getBanner(Context context ,Activity activity, int windowWidth, int windowHeight, long gameId, long dwLoc,
            int animationMode,boolean showCancel) {
        return AppleJuice.GetInstance().lauchBanner(context,activity, windowWidth, windowHeight, gameId, dwLoc, animationMode, showCancel);
    }

    /**
     * 关闭banner
     */

    public static void closeBanner(long locId) {
        if (AppleJuice.m_bannerArray != null) {
            for (int i = 0; i < AppleJuice.m_bannerArray.size(); i++) {
                // Only the first banner with a matching location id is closed before returning.
                // Later duplicates stay open, and no match does nothing.
                if(locId == AppleJuice.m_bannerArray.get(i).getLocId()){
                    AppleJuice.m_bannerArray.get(i).closeBanner();
                return;
                }
               
            }
        }

    }




    /**
     * 关闭所有Banner
     */
    public static void closeAllBanner(){
        if (AppleJuice.m_bannerArray != null) {
            for (int i = 0; i < AppleJuice.m_bannerArray.size(); i++) {
                // Null entries are skipped, so a list with holes still closes every real banner.
                if(AppleJuice.m_bannerArray.get(i) != null){
                    AppleJuice.m_bannerArray.get(i).closeBanner();
                }
            }
            // The list is dropped after closing, so closeBanner finds nothing until the array is
            // filled again.
            AppleJuice.m_bannerArray = null;
        }
    }
}
