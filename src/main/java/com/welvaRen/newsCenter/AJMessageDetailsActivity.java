/*
 * Shows one message from the shared AJNewsCenterList.contentList, chosen by the "postion" intent
 * extra, and lets the user step to the neighbouring entries or delete the current one. Every path
 * that changes mPostion ends in getMessageInfo. It copies the entry's map fields into the
 * m-fields, redraws the text views and arrow backgrounds, and reports a first read to the server.
 * Deleting sends a request, removes the entry from the list in place, and then shows a neighbour
 * or closes the screen. The list is shared, so the readState updates and removals made here are
 * seen by any other code holding it.
 */
package com.welvaRen.newsCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.network.requests.AJMessageRequest;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.util.HashMap;

public class AJMessageDetailsActivity extends AJActivity{
	
	private TextView	 mTvName;
	private TextView 	 mTvTime;
	private TextView 	 mTvBody;
	private TextView 	 mTvAction;
	private Button 		 mBtnDown;
	private Button 		 mBtnUp;
	private Button 		 mBtnDelete;
	
	private int     	 mDownSelectorResId; 
	private int     	 mDownEnableResId;
	private int     	 mUpSelectorResId;
	private int     	 mUpEnableResId;
	
	/**
	 * Index into AJNewsCenterList.contentList of the message on screen; -1 means no message, which
	 * greys both arrows and makes deletion do nothing.
	 */
	private int mPostion;
	
	private long   mMessageId;
	private String mMessageName;
	private String mMessageTime;
	/**
	 * readState copied from the entry; only the value 1 makes updateMessageState send the opened
	 * request.
	 */
	private int    mMessageState;
	private String mMessageBody;
	private String mAction;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(AJTools.GetLayoutByName("aj_message_details"));
        // initWidgets must run before loadMessageInfo, because getMessageInfo writes into the text
        // views and buttons it creates.
        initWidgets();
        loadMessageInfo();
	}

	private void initWidgets() {
		mDownSelectorResId = AJTools.GetDrawableByName("aj_message_btn_down_selector");
		mDownEnableResId = AJTools.GetDrawableByName("aj_message_btn_down_enable");
		mUpSelectorResId = AJTools.GetDrawableByName("aj_message_btn_up_selector");
		mUpEnableResId = AJTools.GetDrawableByName("aj_message_btn_up_enable");
		
		mTvName = (TextView)findViewById(AJTools.GetIDByName("aj_message_details_tv_name"));
		mTvTime = (TextView)findViewById(AJTools.GetIDByName("aj_message_details_tv_time"));
		mTvBody = (TextView)findViewById(AJTools.GetIDByName("aj_message_details_tv_body"));
		mTvAction = (TextView)findViewById(AJTools.GetIDByName("aj_message_details_tv_action"));
		
		mBtnDelete = (Button)findViewById(AJTools.GetIDByName("aj_message_details_btn_delete"));

		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMessageDelete();
			}
		}); 
		
		// The down and up arrows go in the title bar's right slot, built by initRightView.
		SetRightButton(initRightView());
	}
	
	private View initRightView() {
		LinearLayout llRight = new LinearLayout(this);
		llRight.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mBtnDown = new Button(this);
		mBtnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMessageDown();
			}
		}); 
		mBtnUp = new Button(this);
		mBtnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionMessageUp();
			}
		}); 
		llRight.addView(mBtnDown,lp);
		llRight.addView(mBtnUp,lp);
		return llRight;
	}
	
	/**
	 * Advances only while another entry follows: with 5 entries, positions 0 to 3 can move down
	 * and 4 cannot.
	 */
	private void actionMessageDown() {
		if(mPostion != -1 && AJNewsCenterList.contentList != null
				&& mPostion < AJNewsCenterList.contentList.size() -1) {
			mPostion++;
			getMessageInfo();
		}
	}
	
	private void actionMessageUp() {
		if(mPostion > 0) {
			mPostion--;
			getMessageInfo();
		}
	}
	
	private void actionMessageDelete() {
		if(mPostion == -1) {
			return;
		}
		//调用接口删除改消息
		updateMessageState(4);
		// The delete request uses mMessageId of the entry still shown, so it is sent before
		// removal. Afterwards, a single remaining entry closes the screen. Removing the last of 5
		// (position 4) moves back to 3. Removing position 2 of 5 keeps index 2, which now holds
		// the entry that followed.
		if(AJNewsCenterList.contentList.size() == 1) {
			AJNewsCenterList.contentList.remove(mPostion);
			mPostion = -1;
			finish();
		} else if(mPostion == AJNewsCenterList.contentList.size() - 1) {
			AJNewsCenterList.contentList.remove(mPostion);
			mPostion = AJNewsCenterList.contentList.size() - 1;
			getMessageInfo();//获取上一条消息
		} else {
			AJNewsCenterList.contentList.remove(mPostion);
			getMessageInfo();//获取下一条消息
		}
	}
	
	
	private void loadMessageInfo() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// With extras present but no "postion" key the index becomes -1; with no extras at all
			// it keeps its default of 0.
			mPostion = bundle.getInt("postion", -1);
		}
		getMessageInfo();
		
	}

	
	private void getMessageInfo() {
		if(mPostion != -1 && AJNewsCenterList.contentList != null) {
			if(mPostion < AJNewsCenterList.contentList.size()) {
				// The entry map must hold id, name, time, content, readState and actionInfo; a
				// missing key or unparsable number lands in the catch, and the fields not yet
				// reached keep their earlier values.
				HashMap<String, Object> contentMap = AJNewsCenterList.contentList.get(mPostion);
				try {
					mMessageId = Long.parseLong(contentMap.get("id").toString());
					mMessageName = contentMap.get("name").toString();
					mMessageTime = contentMap.get("time").toString();
					mMessageBody = contentMap.get("content").toString();
					mMessageState = Integer.parseInt(contentMap.get("readState").toString());
					mAction = contentMap.get("actionInfo").toString();
				} catch(Exception e) {
					AJLog.e("getMessageInfo", "parse error:" + e.toString());
				}
			} else {
				AJLog.e("getMessageInfo", "out of contentList size");
			}
		}
		
		// Runs even when the index is -1 or out of range, redrawing whatever the fields last held.
		updateMessageInfo();
		updateMessageState(2);
	}
	
	private void updateMessageInfo() {
		SetTitle(mMessageName);
		mTvName.setText(mMessageName);
		mTvTime.setText(mMessageTime);
		mTvBody.setText(mMessageBody);
		mTvAction.setText(mAction);
		updateRightViewBg();
	}
	
	private void updateRightViewBg() {
		if(AJNewsCenterList.contentList != null && mPostion != -1) {
			// The selector drawable is used while a move is possible and the "enable" drawable at
			// the ends; at position 0, for example, the up button gets mUpEnableResId.
			mBtnDown.setBackgroundResource(mPostion < AJNewsCenterList.contentList.size() - 1 ? mDownSelectorResId : mDownEnableResId);
			mBtnUp.setBackgroundResource(mPostion > 0 ? mUpSelectorResId : mUpEnableResId);

		} else {
			mBtnDown.setBackgroundResource(mDownEnableResId);
			mBtnUp.setBackgroundResource(mUpEnableResId);
		}
	}

	// operate: 2 = 打开消息, 4 = 删除消息
	private void updateMessageState(int operate) {
		// Opening reports only unread messages (state 1) and then stores 2 in the shared entry, so
		// revisiting the same message sends nothing more.
		if(operate == 2 && mMessageState == 1) {	
			AJMessageRequest.RequestEditMsg(mMessageId, operate, null);
			AJNewsCenterList.contentList.get(mPostion).put("readState", 2);
		} else if(operate == 4) {
			AJMessageRequest.RequestEditMsg(mMessageId, operate, null);
		}
	}

}
