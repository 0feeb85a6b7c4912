/*
 * Builds one game screen by inflating a layout that holds a GameGrid header above a FrameLayout
 * with a recommend page and a classify page. Both pages receive the grid, the grid receives the
 * FrameLayout to scroll, and it starts on the first tab at offset 0. The other methods forward
 * list operations to the recommend page's first child.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garbelix.ledou.R;

public class GamePage extends LinearLayout {
	private Context mContext;
	
	public GamePage(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	private void initView(){
		//inflate 界面文件
		View child = LayoutInflater.from(mContext).inflate(R.layout.singlegame, null);
		LayoutParams chilidLp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.addView(child, chilidLp);
		GameGrid mGrid = (GameGrid) this.findViewById(R.id.option_menu);// 主分页
		mGrid.setContext(mContext);
		mGrid.setTextColor(0);
		mGrid.setCurrentIndex(0);
		mGrid.setOffset();
		FrameLayout mR = (FrameLayout) this.findViewById(R.id.lay11);
		((ClassifyPage) mR.findViewById(R.id.classify_page))
				.setGameGrid(mGrid);
		((RecommendPage) mR.findViewById(R.id.recommend_page))
				.setGameGrid(mGrid);
		mGrid.setLayout1(mR);

	}
	
	/**
	 * Each forwarding method casts the recommend page's first child to ListPage, so any other
	 * child type throws ClassCastException.
	 */
	public void update() {
		View v = ((RecommendPage) findViewById(R.id.recommend_page))
				.getChildAt(0);
		ListPage lp = (ListPage) v;
		lp.clearGameIdList();
	}

	public void refresh() {
		View v = ((RecommendPage) findViewById(R.id.recommend_page))
				.getChildAt(0);
		ListPage lp = (ListPage) v;
		lp.refreshListView();
	}

	public void notifyGameIdList() {
		View v = ((RecommendPage) findViewById(R.id.recommend_page))
				.getChildAt(0);
		ListPage lp = (ListPage) v;
		lp.notifyGameIdList();
	}

	public void downloadFromeLogin(int gameId) {
		View v = ((RecommendPage) findViewById(R.id.recommend_page))
				.getChildAt(0);
		ListPage lp = (ListPage) v;
		lp.startDownloadFromLogin(gameId);
	}


}
