/*
 * Builds one row of a game list from an inflated layout, showing a game icon loaded by URL and
 * game id, a name, a company name and a right-hand icon given as a resource ID. The constructor
 * stores the arguments before findViewById, because that method reads them while it fills the
 * views. setListener then adds touch feedback that tints the row while it is pressed. Like the
 * other items, the class is a plain View whose visible content is the tree returned by getView().
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

/**
 * 游戏列表的item项
 */
public class AJGameItem extends View{
    private View view;
    private Context context;
    private String iconUrl;
    private TextView gameNameTextView;
    private TextView gameCompanyNameTextView;
    private ImageView imageView;
    private String gameName;
    private String gameCompanyName;
    private RelativeLayout root_RrelativeLayout;
    private int rightIconId;
    private long gameId;
    private AJImageView m_ajImageView;

    public AJGameItem(Context _context,String _url,String _gameName,String _gameCompanyName,int _rightIconId,long _gameId){
        super(_context);
        context = _context;
        iconUrl = _url;
        gameName = _gameName;
        gameCompanyName = _gameCompanyName;
        gameId = _gameId;
        rightIconId = _rightIconId;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game_listitem"),null);
        findViewById();
        setListener();
    }

    /**
     * Takes no arguments, so it is an overload and not an override of View.findViewById(int); the
     * calls inside go through the inflated view's own lookup.
     */
    private void findViewById(){
        m_ajImageView = (AJImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gamelistitem_gameIcon"));
        // The icon is refreshed on a time-interval strategy and keyed by gameId, so the id must be
        // set before this call.
        m_ajImageView.LoadGameWithURL(iconUrl,AJURLService.UpdateStrategy.TIME_INTERVAL,gameId);
        imageView = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gamelistitem_rightImageIcon"));
        // rightIconId must be a drawable resource ID, since it is applied as the background.
        imageView.setBackgroundResource(rightIconId);
        gameNameTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gamelistitem_gameNameTextView"));
        gameCompanyNameTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gamelistitem_compnyTextView"));
        root_RrelativeLayout = (RelativeLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gamelistitemRelalayout"));
        // Null texts leave the layout's own default text in place.
        if(gameName != null){
            gameNameTextView.setText(gameName);
        }

        if(gameCompanyName != null){
            gameCompanyNameTextView.setText(gameCompanyName);
        }
    }

    private void setListener(){
        // The listener goes on the inflated root, while the colour is changed on the inner
        // RelativeLayout.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // An opaque highlight colour is shown while the finger is down, and up or
                    // cancel clears it, so the row never stays highlighted after the gesture ends.
                    root_RrelativeLayout.setBackgroundColor(0xff144680);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    root_RrelativeLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                // Returning false leaves the event unconsumed, so click handling still sees it.
                return false;
            }
        });
    }

    public View getView(){
        return view;
    }
}
