/*
 * Holds one ListPage that fills this layout and forwards the game grid to it.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garbelix.ledou.R;

public class RecommendPage extends LinearLayout {

    private GameGrid gameGrid;
    private ListPage listPage;

    public RecommendPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created with fixed arguments, so this page always shows the same list.
        listPage = new ListPage(context, "1007", null, (byte) 1);
        listPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_category_color));
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(listPage, chilidLp);
    }

    /**
     * Stores the grid and hands it straight to the list page built in the constructor.
     */
    protected void setGameGrid(GameGrid game) {
        gameGrid = game;
        listPage.setGameGrid(gameGrid);
    }

}
