/*
 * Builds a loading overlay from an inflated layout with an optional message. A mask view inside it
 * swallows every touch, so controls beneath the overlay cannot be used while it is shown. Callers
 * place getView() on screen themselves.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 加载视图
 */
public class AJLoadingView extends View {
    private View view;
    private Context context;
    private String string;

    public AJLoadingView(Context _context, String _loadmsg) {
        super(_context);
        context = _context;
        string = _loadmsg;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The cast requires the layout's root element to be a LinearLayout.
        view = (LinearLayout) layoutInflater.inflate(AJTools.GetLayoutByName("aj_loading"), null);
        // A null message keeps the layout's default text.
        if (string != null) {
            TextView loadView_textView = (TextView) view.findViewById(AJTools.reflectResouce(
                    AJGlobalInfo.game_R_className, "id", "aj_loading_textMsg"));
            loadView_textView.setText(string);
        }
        View aj_loading_maskView = view.findViewById(AJTools.GetIDByName("aj_loading_maskView"));
        aj_loading_maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event on the mask, so none of them reach the
                // views underneath.
                return true;
            }
        });

    }

    public View getView() {
        return view;
    }
}
