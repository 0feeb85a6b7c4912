/*
 * Shows an introduction page for one online game: a fixed title, a content block inflated from a
 * separate layout and added into the screen's content container, and a horizontal strip of
 * screenshot slots. The content block holds the message, forum and service views, but only the
 * forum button and the back button get click handlers. The forum button opens ForumActivity with a
 * hard-coded URL, and the back button closes this screen through onClick.
 */
package com.garbelix.ledou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.LauncherUtil;

public class NetGameIntroduceActivity extends BaseActivity implements OnClickListener{
	private final static String TAG = "NetGameIntroduceActivity";

	private LinearLayout contentLayout;
	
	private LinearLayout shotScrollLayout;
	private ImageView titleImg;
	private View mBackButton;
	
	private TextView gameTitle;
	private TextView msgTitle;
	private TextView msgTitleDate;
	private TextView msgContent;
	private TextView btnBbs;
	private TextView shotTitle;
	private TextView serviceTitleContent;
	
	private View contentLayoutView;
	
	@Override
	public byte activityId() {
		return 9;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView (R.layout.netgameintroduce_layout);
		initView();
	}

	private void initView(){
		gameTitle = (TextView)findViewById(R.id.game_name);
		gameTitle.setText("QQ农场官网");
		
		contentLayout = (LinearLayout) findViewById(R.id.netgame_introduce_content);
		// Inflated with no parent, so it is attached by hand with addView below, after its child
		// views have been looked up.
		contentLayoutView = LayoutInflater.from(this).inflate(R.layout.netgameintroduce_content, null);
		shotScrollLayout = (LinearLayout) contentLayoutView.findViewById(R.id.shot_scroll_layout);
		titleImg = (ImageView)contentLayoutView.findViewById(R.id.title_img);
		msgTitle = (TextView)contentLayoutView.findViewById(R.id.msg_title);
		msgTitleDate = (TextView)contentLayoutView.findViewById(R.id.msg_title_date);
		msgContent = (TextView)contentLayoutView.findViewById(R.id.msg_content);
		btnBbs = (TextView)contentLayoutView.findViewById(R.id.btn_bbs);
		btnBbs.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				// ForumActivity receives the page to load under the key forumUrl.
				mBundle.putString("forumUrl", "http://www.baidu.com");
				LauncherUtil.startActivity(NetGameIntroduceActivity.this, Intent.ACTION_MAIN, mBundle, ForumActivity.class);
			}});
		shotTitle = (TextView)contentLayoutView.findViewById(R.id.shot_title);
		serviceTitleContent = (TextView)contentLayoutView.findViewById(R.id.service_title_content);
		
		contentLayout.addView(contentLayoutView);
		
		mBackButton = findViewById(R.id.list_back);
		mBackButton.setOnClickListener(this);
		
		// fill the screenshot strip with placeholder images
		for(int i = 0; i < 5; i++){
			ImageView iv = new ImageView(NetGameIntroduceActivity.this);
			iv.setImageResource(R.drawable.snapshot_default);
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setPadding(10, 0, 10, 10);
			// Each slot is 210 by 315 dp converted to pixels for this screen, while the padding of
			// 10 set above is in raw pixels.
			shotScrollLayout.addView(iv, new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 210), CommonUtils.dip2px(this, 315)));
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back button registers this activity as its listener; the forum button uses its
		// own anonymous listener.
		if(v == mBackButton){
			finish();
		}
		
	}
}
