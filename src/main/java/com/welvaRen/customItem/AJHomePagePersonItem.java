/*
 * Shows the current player's home-page card: name, honor, level, a head image and a progress bar
 * with a current/total label. The constructor stores the starting values and then calls
 * setResource to fill the views found in findViewById. Later changes arrive through notifyAll,
 * which rewrites the texts and the bar and reloads the head image. The fields honorValue,
 * presentLevelValue and totalLevelValue are shared between these paths and are kept as the last
 * values shown. The class is a plain View, so callers must place getView() in their hierarchy.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

/**
 * 这是专用于主页面玩家信息项
 */
public class AJHomePagePersonItem extends View {
    private View view;
    private Context context;
    private AJImageView aj_headIcon_ImageView;
    private TextView aj_name_Textview;
    private TextView aj_honorValue_Textview;
    private TextView aj_levelTextView;
    private TextView aj_presentLevelValue_TextView;
    private ProgressBar aj_progressBar;
    private int level;
    private int totalLevelValue;
    private int presentLevelValue;
    private int honorValue;
    private String name;

    public AJHomePagePersonItem(Context _context, Bitmap _headIconBitmap, String _name, int _honorValue, int _level,
                                int _totalLevelValue, int _presentLevelValue) {
        super(_context);
        context = _context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_mainpageperson_item"), null);

        level = _level;
        name = _name;
        honorValue = _honorValue;
        totalLevelValue = _totalLevelValue;
        presentLevelValue = _presentLevelValue;

        findViewById();
        setResource();
    }

    private void findViewById() {
        aj_headIcon_ImageView = (AJImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
                "id", "aj_mainPersonItem_headIconImageView"));
        aj_name_Textview = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_mainPersonItem_nameTextView"));
        aj_honorValue_Textview = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
                "id", "aj_honorText"));
        aj_levelTextView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_levelText"));
        aj_presentLevelValue_TextView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
                "id", "aj_ProgressText"));
        aj_progressBar = (ProgressBar) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_mainPersonItem_progressBar"));
        // Starts at 0 so the bar is empty if setResource's range check fails.
        aj_progressBar.setProgress(0);
    }

    private void setResource() {
        // Each view is checked for null, so a layout that lacks one of these IDs simply skips that
        // value.
        if (aj_name_Textview != null && name != null) {
            aj_name_Textview.setText(name);
        }

        if (aj_honorValue_Textview != null) {
            aj_honorValue_Textview.setText(":" + honorValue);
        }

        if (aj_levelTextView != null) {
            aj_levelTextView.setText(":" + level);
        }

        if (aj_presentLevelValue_TextView != null) {
            aj_presentLevelValue_TextView.setText(new StringBuilder(String.valueOf(presentLevelValue)).append("/")
                    .append(totalLevelValue).toString());
        }

        // For example, 45 of 60 gives 4500 / 60 = 75. The check on totalLevelValue avoids division
        // by zero, and the first condition keeps the bar from passing 100.
        if (aj_progressBar != null && presentLevelValue <= totalLevelValue && totalLevelValue != 0) {
            aj_progressBar.setProgress(presentLevelValue * 100 / totalLevelValue);
        }
    }

    /**
     * @param qqNum
     *            用户QQ号码
     * @param userName
     *            更新用户的名称
     * @param honor
     *            更新用户的荣誉值
     * @param level
     *            更新用户的等级
     * @param integral
     *            更新用户的积分
     * @param totalIntegral
     *            更新用户升下一等级的积分
     * @param headImageURL
     *            更新用户头像
     * @param forceUpdate
     *            是否强制更新头像
     */
    public void notifyAll(long qqNum, String userName, int honor, int level, int integral, int totalIntegral,
                          String headImageURL, boolean forceUpdate) {
        // This overloads the monitor method by its parameters only. A null name leaves the shown
        // name unchanged, while a blank or all-whitespace name shows qqNum in decimal instead.
        if (userName != null) {
            if (userName.trim().equals("")) {
                aj_name_Textview.setText(new StringBuilder(String.valueOf(qqNum)).toString());
            } else
                aj_name_Textview.setText(userName);
        }
        // forceUpdate chooses between a forced reload and the time-interval strategy. The image is
        // keyed by m_Uin of the AppleJuice singleton, not by qqNum.
        aj_headIcon_ImageView.LoadPersonWithURL(headImageURL, forceUpdate ? AJURLService.UpdateStrategy.FORCE_UPDATE
                : AJURLService.UpdateStrategy.TIME_INTERVAL, AppleJuice.GetInstance().m_Uin);
        honorValue = honor;
        presentLevelValue = integral;
        totalLevelValue = totalIntegral;
        aj_honorValue_Textview.setText(":" + honorValue);
        // level is the parameter here, which hides the field of the same name.
        aj_levelTextView.setText(":" + level);
        // Unlike the constructor path, this requires a strictly positive total. Out-of-range input
        // shows "0%" and an empty bar instead of a fraction.
        if (integral <= totalIntegral && totalIntegral > 0) {
            aj_presentLevelValue_TextView.setText(new StringBuilder(String.valueOf(presentLevelValue)).append("/")
                    .append(totalLevelValue).toString());
            resetProgress(presentLevelValue, totalLevelValue);
        } else {
            aj_presentLevelValue_TextView.setText("0%");
            resetProgress(0, 100);
        }
    }

    /**
     * Callers must pass a non-zero total; both call sites guarantee it with a total above 0 or a
     * fixed 100.
     */
    private void resetProgress(int integral, int totalIntegral) {
        if (aj_progressBar != null) {
            aj_progressBar.setProgress(integral * 100 / totalIntegral);
        }
    }

    public View getView() {
        return view;
    }
}
