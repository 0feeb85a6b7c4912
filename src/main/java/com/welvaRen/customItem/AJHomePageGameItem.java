/*
 * Wraps an inflated home-page layout inside a RelativeLayout, adding it as its own child so the
 * item itself can be placed straight into a parent. getGameLayout exposes the inner LinearLayout
 * that callers fill.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 这是专用于主页面游戏项
 */
public class AJHomePageGameItem extends RelativeLayout{
    private View view;
    private Context context;
    private LinearLayout m_homePageGameItem_gameLayout;

    public AJHomePageGameItem(Context _context) {
        super(_context);
        context = _context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_mainpagegame_item"),null);
        findViewById();
        // This step attaches the content, unlike the View-based items that must be placed through
        // getView().
        addView(view);
    }

    private void findViewById(){
        m_homePageGameItem_gameLayout = (LinearLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_gameItemLayout"));
    }


    public LinearLayout getGameLayout() {
        return m_homePageGameItem_gameLayout;
    }
}
