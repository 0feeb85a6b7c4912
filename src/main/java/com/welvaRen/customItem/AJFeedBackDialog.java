/*
 * Shows a single-choice dialog. It adds one AJSelectItem row for each string in the content array
 * and gives each row an id equal to its index. This dialog is the click listener for those rows
 * and for both buttons: cancel dismisses, and a click on a row selects that row and deselects the
 * others. Callers open the dialog with showDialog and read the result through getSelectedPosition
 * or getSelectedContent.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.ArrayList;

public class AJFeedBackDialog extends Dialog implements
        android.view.View.OnClickListener {
    private Context context;

    private String title;

    private TextView m_title_textView;

    private Window window;

    private LinearLayout m_contentLayout;

    private String[] m_content;

    private ArrayList<AJSelectItem> list;

    private Button okBt;

    private Button cancelBt;

    /**
     * Index of the chosen row. It starts at 0, so before any click the first string counts as
     * selected.
     */
    private int mSelector;
    
    public AJFeedBackDialog(Activity _context, String[] _m_content,
            String _title) {
        super(_context, AJTools.reflectResouce(AJGlobalInfo.game_R_className, "style", "aj_dialog"));

        this.context = _context;
        this.m_content = _m_content;
        this.title = _title;

        setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
                "aj_custom_dialog"));
        // Must run before setContent, which adds rows to m_contentLayout.
        findViewById();

        setContent();
    }

    private void findViewById() {
        m_title_textView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_customDialog_title"));
        if (title != null) {
            m_title_textView.setText(title);
        }
        m_contentLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
                AJGlobalInfo.game_R_className, "id",
                "aj_customDialog_content_layout"));
        okBt = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_customDialog_okBt"));
        okBt.setOnClickListener(this);
        cancelBt = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_customDialog_okCancel"));
        cancelBt.setOnClickListener(this);
    }

    private void setContent() {
        list = new ArrayList<AJSelectItem>();

        for (int i = 0; i < this.m_content.length; i++) {
            AJSelectItem sjSelectItem = new AJSelectItem(context,
                    m_content[i], AJTools.reflectResouce(
                            AJGlobalInfo.game_R_className, "drawable",
                            "aj_checkbox_checked"));
            // The row's id is its array index, which is what onClick compares clicked view ids
            // against.
            sjSelectItem.setId(i);
            m_contentLayout.addView(sjSelectItem);
            sjSelectItem.setOnClickListener(this);
            list.add(sjSelectItem);
        }
    }

    /**
     * Centres the window and then shows it. Calling show() directly skips the centring.
     */
    public void showDialog() {
        setProperty();
        show();
    }

    private void setProperty() {
        window = getWindow();

        WindowManager.LayoutParams WL = window.getAttributes();
        WL.setTitle(null);
        WL.gravity = Gravity.CENTER;

        window.setAttributes(WL);
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses the dialog, but the selection loop below still runs for this click.
        if (v.getId() == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_customDialog_okCancel")) {
            this.dismiss();
        }

        // When a clicked view's id matches no row id, every row is deselected and mSelector keeps
        // its previous value.
        for (int i = 0; i < list.size(); i++) {
            if (v.getId() == list.get(i).getId()) {
                list.get(i).setSelectedStatus(true);
                mSelector = i;
            } else {
                list.get(i).setSelectedStatus(false);
            }
        }
    }

    public Button getSelectedButton() {
        return this.okBt;
    }

    public String getSelectedContent() {
        // With an empty content array, this throws ArrayIndexOutOfBoundsException, because
        // mSelector defaults to 0.
        return this.m_content[mSelector];
    }

    public int getSelectedPosition() {
        return mSelector;
    }

}
