/*
 * Shows game categories as a list whose rows each hold an icon and a title that opens
 * SublistActivity for that category. The first rows come from the config info that NetworkManager
 * returns in the constructor, which passes the page itself as the handler. Later lists arrive
 * through invalidate and go through mHandler, which replaces data and refreshes the adapter on the
 * handler's thread. A GameGrid, set through setGameGrid, filters touches and can absorb one click.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.ClassifyInfo;
import com.garbelix.ledou.common.data.ConfigInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.ui.SublistActivity;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;

import java.util.List;

public class ClassifyPage extends LinearLayout implements ResponseHandler.ClassifyHandler{
	protected static final int MSG_UPDATE_Classify_INFO = 0;

	private static final String TAG = "ClassifyPage";
	private static final String[] CATEGORY_LIST = {"益智", "娱乐", "休闲", "运动" };
	private BaseAdapter adapter;
	private List<ClassifyInfo> data;
	
	private GameGrid grid;
	
	/**
	 * Created while the page is being built, this Handler binds to that thread's looper, usually
	 * the UI thread, so adapter refreshes run there even when invalidate is called elsewhere.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_Classify_INFO:
				List<ClassifyInfo> infos = (List<ClassifyInfo>) msg.obj;
				updateUserInfo(infos);
				break;
			default:
				break;
			}
		}

		/**
		 * 更新分类数据
		 */
		private void updateUserInfo(List<ClassifyInfo> infos) {
			// A null list is ignored and the rows already shown stay.
			if (null != infos) {
				for (int i = 0; i < CATEGORY_LIST.length; i++) {					
					data = infos;
				}
				// Rows already shown are rebuilt from the new list and its pictures.
				adapter.notifyDataSetChanged();
			} else {
				return;
			}
		}

	};

	public ClassifyPage(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		NetworkManager networkManager = (NetworkManager)AppEngine.getInstance()
		.getManager((byte) 11);
		ConfigInfo configInfo = networkManager.getConfigInfo(this);
		// The adapter reads this field on every call, so assigning a new list changes what
		// getCount and getView return at the next refresh.
		data = configInfo.classifyInfos;
		
		ListView listView = new ListView(context){

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// The grid sees each touch first; if it returns false the list reports the event
				// as consumed without scrolling, and only events the grid handles reach the list.
				// setGameGrid must be called before any touch.
				return !grid.dispatchTouchEvent(ev) ? true : super
						.dispatchTouchEvent(ev);
			}

		};
		adapter = new BaseAdapter() {

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return data.get(position);
			}

			public int getCount() {
				return data.size();
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row instead of reusing convertView, so every row is
				// built from the ClassifyInfo at its own position.
				View root = LayoutInflater.from(context).inflate(
						R.layout.classify_item, null);
				ImageView imageView = (ImageView) root.findViewById(R.id.category_icon);
				final ClassifyInfo classifyInfo = data.get(position);
				imageView.setImageBitmap(classifyInfo.picBmp);
				TextView text = (TextView) root.findViewById(R.id.category_name);
				text.setText(classifyInfo.title);
				text.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// When the grid's disable flag is set, a tap only clears it; for example
						// the first tap after the flag is raised opens nothing and the second
						// opens the sublist.
						if (grid.getListPageButtonDisableFlag()) {
							 grid.resetListPageButtonDisableFlag();
						}
						else {
							Bundle bundle = new Bundle();
					        // The category's subId and title are passed under the keys listId and
					        // listTitle.
					        bundle.putString("listId", classifyInfo.subId);
					        bundle.putString("listTitle", classifyInfo.title);
						    LauncherUtil.startActivity(context, bundle, SublistActivity.class);
						}
						
					}
				});
				return root;
			}
		};
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.rgb(220, 223, 225)));
		listView.setDividerHeight(1);
		// A zero cache color hint is transparent, so scrolling shows the drawable background
		// rather than a solid fill.
		listView.setCacheColorHint(0);

		listView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.setting_category_color));
		LayoutParams chilidLp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(listView, chilidLp);
	}
	
	
	protected void setGameGrid(GameGrid grid) {
		this.grid = grid;
	}



	@Override
	public void invalidate(List<ClassifyInfo> infos) {
		Logger.d(TAG, "invalidate, infos = " + infos);
		// This overrides the ClassifyHandler callback rather than View.invalidate(); it only posts
		// the list to mHandler.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_Classify_INFO, infos);
		mHandler.sendMessage(msg);
	}
}
