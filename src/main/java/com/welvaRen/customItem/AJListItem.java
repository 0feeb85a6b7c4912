/*
 * Builds a reusable list row with a left image, a text and a right icon, adding the inflated
 * layout to itself so the row can be placed directly. There are two constructors. One shows a
 * Bitmap and/or downloads an image from a URL through setResource; the other uses local resource
 * IDs through setLocalResource. Both call findViewById first, because the fill methods need the
 * cached views. Touch feedback and the click that opens the AJGame screen are opt-in through
 * setBackGroundListener. After construction, the upDate methods change the text and the left image
 * in place.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImage;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJGame;

/**
 * AppleJuice的用于重复使用列表项布局给与赋值
 */
public class AJListItem extends RelativeLayout {
    private View view;
    private Context context;
    private TextView aj_listItem_textView;
    private ImageView ajLeftImage;
    private ImageView ajRightImage;
    private RelativeLayout rootRelativeLayout;

    private String showText;
    private int leftImageIcon;
    private int rightImageIcon;
    private String iconUrl;
    private Bitmap bitmapIcon;

    public AJListItem(Context _context, Bitmap _bitmapIcon, String _iconUrl, String _showText, int _rightImageIcon) {
        super(_context);
        context = _context;
        bitmapIcon = _bitmapIcon;
        iconUrl = _iconUrl;
        showText = _showText;
        rightImageIcon = _rightImageIcon;
        findViewById();
        setResource();
    }

    public AJListItem(Context _context, int _leftImageIcon, String _showText, int _rightImageIcon) {
        super(_context);
        context = _context;
        leftImageIcon = _leftImageIcon;
        showText = _showText;
        rightImageIcon = _rightImageIcon;
        findViewById();
        setLocalResource();
    }

    /**
     * Inflates the layout, finds the views and attaches them, so it must run exactly once before
     * either fill method.
     */
    private void findViewById() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_listitem"),
                null);
        ajLeftImage = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_listitem_leftImageIcon"));
        aj_listItem_textView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_listitem_textView"));
        ajRightImage = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_listitem_rightImageIcon"));
        rootRelativeLayout = (RelativeLayout) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
                "id", "aj_listitemRelalayout"));
        // A selector drawable gives the row its own pressed and normal backgrounds.
        rootRelativeLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
                "aj_item_bg_corners_selector"));

        addView(view);

    }

    /**
     * Must be called explicitly; rows built without it have no touch colour change and no click
     * action.
     */
    public void setBackGroundListener() {
        rootRelativeLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	aj_listItem_textView.setTextColor(Color.WHITE);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    aj_listItem_textView.setTextColor(Color.BLACK);
                }
                // Returning false lets the same gesture still reach the click listener below.
                return false;
            }
        });

        rootRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AJGame.class);
                // The target screen receives the "tabIndex" extra with value 2.
                intent.putExtra("tabIndex", 2);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The left icon is set as a background here, while setResource sets it as the image content.
     */
    private void setLocalResource() {
        ajLeftImage.setBackgroundResource(leftImageIcon);
        if (aj_listItem_textView != null && showText != null) {
            aj_listItem_textView.setText(showText);
        }
        if (ajRightImage != null) {
            ajRightImage.setBackgroundResource(rightImageIcon);
        }
    }

    // 设置资源文件
    private void setResource() {
        // A given bitmap is shown at once. If a URL is also given, a download is started for the
        // same ImageView.
        if (bitmapIcon != null) {
            ajLeftImage.setImageBitmap(bitmapIcon);
        }

        if (iconUrl != null) {
            AJImage ajImage = new AJImage(context);
            // The URL serves as the tag of the download request, and the request holds the left
            // ImageView as its target.
            ajImage.tag = iconUrl;
            ajImage.imageView = ajLeftImage;
            AJImageTools.getInstance().download(ajImage);
        }
        if (aj_listItem_textView != null && showText != null) {
            aj_listItem_textView.setText(showText);
        }
        if (ajRightImage != null) {
            ajRightImage.setBackgroundResource(rightImageIcon);
        }

    }

    public View getView() {
        return view;
    }

    public TextView getTextView() {
        return aj_listItem_textView;
    }

    public ImageView getRightIcon() {
        return ajRightImage;
    }

    /**
     * 给出游戏的名称修改名称
     *
     * @param name
     *            修改的名称
     */
    public void upDateGameName(String name) {
        // A null name is ignored and the current text is kept.
        if (name != null) {
            aj_listItem_textView.setText(name);
        }
    }

    /**
     * A null bitmap is ignored and the current image is kept.
     */
    public void upDateGameIcon(Bitmap bm) {
        if (bm != null) {
            ajLeftImage.setImageBitmap(bm);
        }
    }
}
