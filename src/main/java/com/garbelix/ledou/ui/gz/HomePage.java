/*
 * Builds the home tab: a view inflated from a layout that embeds a ListPage and a login card for
 * the account in AppEngine's current session. updateUser looks up the session's UserInfo in the
 * user_info table. Without a record, a not-logged-in label and the default icon show. With one,
 * the qq number and nickname show, and the avatar comes from stored bytes or, when none are
 * stored, from a network request while the default icon stands in. A fetched image arrives through
 * onImgSuccess and goes to a handler that saves its bytes to the table and redraws the card. The
 * remaining public methods forward to the ListPage.
 */
package com.garbelix.ledou.ui.gz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.Logger;

public class HomePage extends LinearLayout implements ResponseHandler.UserInfoHandler {
    private static final String TAG = "HomePage";
    
    private ListPage mListPage;
    
    private LinearLayout mQQLoginview;
    private TextView  mQQnoLoginView;
    private  ImageView mQQIconImageView;
    private TextView mQQNameTextView;
    private TextView mQQNumTextView;
    
    /**
     * Table manager for "user_info", taken from manager id 4 cast to DBManager.
     */
    private  UserInfoTableManager userDB;
    private  Context mContext;
    
    public HomePage(Context context) {
        super(context);
        mContext = context;
        View child = LayoutInflater.from(context).inflate(R.layout.home_page, null);
        LayoutParams chilidLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(child, chilidLp);
        
        userDB = (UserInfoTableManager) ((DBManager) AppEngine.getInstance()
                .getManager((byte) 4))
                .getTableManager("user_info");
        
        // Placed into home_page_list with the same fill-parent params used for the inflated
        // layout.
        mListPage = new ListPage(context, "1008", null, (byte) 2);
        LinearLayout homePageList = (LinearLayout) findViewById(R.id.home_page_list);
        homePageList.addView(mListPage, chilidLp);
        
        mQQnoLoginView = (TextView) findViewById(R.id.no_login);
        mQQLoginview = (LinearLayout) findViewById(R.id.home_page_qq_info);
        mQQIconImageView = (ImageView) findViewById(R.id.qq_icon);
        mQQNumTextView = (TextView) findViewById(R.id.qq_num);
        mQQNameTextView = (TextView) findViewById(R.id.qq_name);
        // Runs last because it needs every view found above.
        updateUser();
    }
    
    public void clearGameIdList() {
        mListPage.clearGameIdList();
    }

    public void refresh() {
        mListPage.refreshListView();
    }
    
    public void notifyGameIdList() {
        mListPage.notifyGameIdList();
    }
    
    // 登录后的下载
    public void downloadFromeLogin(int gameId) {
    	mListPage.startDownloadFromLogin(gameId);
    }
    
    public void updateUser() {
        Logger.d(TAG, "[updateUser] sid=" + AppEngine.getInstance().getAppSid());
        
        // A null result takes the not-logged-in branch of updateUserInfo.
        UserInfo userInfo = userDB.queryUserInfo(AppEngine.getInstance().getAppSid());
        updateUserInfo(userInfo);
    }
    
    private void updateUserInfo(UserInfo user) {
        if (user != null) {
            mQQnoLoginView.setVisibility(View.GONE);
            mQQLoginview.setVisibility(View.VISIBLE);
            mQQNumTextView.setText(user.qq);
            mQQNameTextView.setText(user.nickname);
        } else {
            mQQnoLoginView.setVisibility(View.VISIBLE);
            mQQLoginview.setVisibility(View.GONE);
        }
        
        // Called in both branches, since updateUserImg handles a null user itself.
        updateUserImg(user);
    }
    
    private void updateUserImg(UserInfo userInfo) {
        if (userInfo != null) {
            // Stored bytes are decoded on each call. Without them a fetch is requested with this
            // page as callback, and the default icon shows until onImgSuccess.
            if (userInfo.imgArr != null) {
                userInfo.imgBmp = BitmapUtils.bytesToBimap(userInfo.imgArr);
            } else {
                NetworkManager netManager = (NetworkManager) AppEngine.getInstance()
                        .getManager((byte) 11);
                netManager.getUserInfo(userInfo.sid, this);
                
                // 使用默认图像
                userInfo.imgBmp = BitmapUtils.resourceToBitmap(mContext,
                        R.drawable.icon);
                }
            mQQIconImageView.setImageBitmap(userInfo.imgBmp);
            // A white background sits behind a user avatar, while the not-logged-in icon gets
            // 0x00FFFFFF, which has zero alpha and so is fully transparent.
            mQQIconImageView.setBackgroundResource(R.drawable.white);
        } else {
            mQQIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
            mQQIconImageView.setBackgroundColor(0x00FFFFFF);
        }
    }

    @Override
    public void onFailed(byte result) {
        // Do nothing
    }

    @Override
    public void onSuccess(UserInfo user) {
        // Do nothing
    }

    @Override
    public void onImgSuccess(UserInfo user) {
        // Hands the user to mHandler, so the table write and the redraw run on the thread that
        // created this page.
        Message msg = Message.obtain();
        msg.obj = user;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onImgFailed() {
        // Do nothing
    }
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            UserInfo user = (UserInfo) message.obj;
            // Converting the delivered bitmap to bytes and storing them means the next updateUser
            // decodes imgArr instead of requesting the image again.
            user.imgArr = BitmapUtils.bitmapToBytes(user.imgBmp);
            userDB.insertUserInfo(user);
            
            // imgArr is now set, so this redraw takes the decode branch and sends no new request.
            updateUserInfo(user);
        }
    };
}
