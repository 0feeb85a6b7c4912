/*
 * Builds an introduction row from an inflated layout, with left text, right text and a right-hand
 * icon given as a resource ID. All values are applied once in the constructor. Callers can then
 * restyle either text through the getters and setTextColor, and they place the row through
 * getView().
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 介绍信息的item，左右两段文字加右侧图标
 */
public class AJIntroductionItem extends View {
    private View view;
    private Context context;
    private String leftStr;
    private String rightStr;
    private int rightIcon;
    private TextView m_leftTextView;
    private TextView m_rightTextView;
    private ImageView m_rightIconImageView;

    public AJIntroductionItem(Context _context, String _leftStr, String _rightStr, int _rightIcon){
        super(_context);
        context = _context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_introductionitem"),null);
        leftStr = _leftStr;
        rightStr = _rightStr;
        rightIcon = _rightIcon;
        m_leftTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_IntroductionItem_leftTextView"));
        m_rightTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_IntroductionItem_rightTextView"));
        m_rightIconImageView = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_IntroductionItem_rightImageIcon"));
        // A null left text keeps the layout's default.
        if(leftStr != null){
            m_leftTextView.setText(leftStr);
        }

        if(rightStr != null){
            m_rightTextView.setText(rightStr);
        }
        // A null right text is shown as "0" rather than left at the layout default.
        if(rightStr == null){
            m_rightTextView.setText("0");
        }
        // rightIcon must be a drawable resource ID, since it is applied as the background.
        m_rightIconImageView.setBackgroundResource(rightIcon);
    }

    public View getView(){
        return view;
    }

    public TextView getLeftTextView() {
        return m_leftTextView;
    }

    public TextView getRightTextView() {
        return m_rightTextView;
    }

    /**
     * Does nothing for a null TextView, so it can take a getter's result directly.
     */
    public void setTextColor(TextView textView, int textColor){
        if(textView != null){
            textView.setTextColor(textColor);
        }
    }
}
