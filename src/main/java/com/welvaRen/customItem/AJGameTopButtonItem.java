/*
 * Builds a two-button switch from an inflated layout, with optional labels and a starting
 * selection. gameType picks which side is drawn with the pressed drawable: 0 selects the left
 * button and 1 selects the right. Any other value keeps the layout's own backgrounds. Callers
 * attach click handlers through the two getters and can lock both buttons at once with
 * EnableSwitch.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 两个按钮切换
 */
public class AJGameTopButtonItem extends View{
    private View view;
    private Context context;
    private Button leftButton;
    private Button rightButton;
    private String butonStr;
    private String butonStr1;
    private byte gameType;
    public AJGameTopButtonItem(Context _context, String _butonStr,String _buttonStr1,byte _gameType){
        super(_context);
        context = _context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game_topbutton"),null);
        leftButton = (Button)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameTopButton_button"));
        rightButton = (Button)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id", "aj_gameTopButton_button1"));
        butonStr = _butonStr;
        butonStr1 = _buttonStr1;
        gameType = _gameType;
        // A null label keeps the layout's default text.
        if(_butonStr != null){
            leftButton.setText(butonStr);
        }
        if(_buttonStr1 != null){
            rightButton.setText(butonStr1);
        }
        // Each branch pairs one pressed drawable with the normal drawable of the other side, so
        // exactly one button looks selected.
        if(gameType == 0){
            leftButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable", "aj_selectbuttonpressed_left"));
            rightButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable", "aj_selectbutton_right"));
        }else if(gameType == 1){
            leftButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbutton_left"));
            rightButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable", "aj_selectbuttonpressed_right"));
        }
    }

    public View getView(){
        return view;
    }

    /**
     * Enables or disables both buttons together, so the selection cannot change on one side only.
     */
    public void EnableSwitch(boolean enbale)
    {
        leftButton.setEnabled(enbale);
        rightButton.setEnabled(enbale);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }
}
