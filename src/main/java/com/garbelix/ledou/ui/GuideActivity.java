/*
 * Shows a start screen whose image tap either launches the game with a FlashInfo handed over in
 * the intent, or requests play parameters for game id 880 using a sid held by the inner Login_AJ.
 * When no sid exists yet, the vKey delivered to AuthServiceSuccess is exchanged through
 * NetworkManager for user info. When the image callback arrives, Login_AJ takes the sid, writes
 * the account to the user-info table and publishes the sid to AppEngine and preferences. Network
 * and login callbacks only post messages, so toasts and launches happen in the handlers' message
 * loop. Pressing back twice within four seconds quits the app when ActivityManager allows it.
 */
package com.garbelix.ledou.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJApplicationService;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IAuthServiceCallBack;
import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Registering as the AJAuthService delegate in create routes auth results here; of these callbacks
 * only AuthServiceSuccess does any work.
 */
public class GuideActivity extends BaseActivity implements IAuthServiceCallBack {
    
    private static final String TAG = "GuideActivity";
    
    /**
     * Codes for mHandler: getFlashInfo maps failure status 3 to MSG_LOGIN, 2 to MSG_FAILED and 1
     * to MSG_ERROR, and success to MSG_PLAYER.
     */
    private static final int MSG_PLAYER = 1;
    
    private static final int MSG_LOGIN = 2;
    
    private static final int MSG_FAILED = 3;
    
    private static final int MSG_ERROR = 4;
    
    private Button mBtn_more ;
    
    private Button mBtn_feedback;
    
    private Button mBtn_homePage;
    
    private ImageView mStartImg;
    
    /**
     * Non-null means the start image launches straight away and AuthServiceSuccess skips the
     * user-info request.
     */
    private FlashInfo mFlashInfo = null;
    
    /**
     * Set when the back-press quit path runs; play-parameter callbacks that arrive later then post
     * nothing.
     */
    private boolean mIsFinish = false;
    
    /**
     * vKey text from the latest AuthServiceSuccess; the start image uses it when no sid is held
     * yet.
     */
    private String vk = null;
    /**
     * Back-press timestamps in milliseconds; zero in firstClickTime means no earlier press is on
     * record.
     */
    private long firstClickTime;
    private long secondClickTime;
    /**
     * Used both as the double-back window and as the delay before quitting after a status-2
     * failure.
     */
    private static final long MAX_CLICK_TIME = 4 *1000;
    /**
     * Any message sent here quits the application, whatever its what field holds.
     */
    private Handler mHandlerexit = new Handler() {
        
        
        public void handleMessage(android.os.Message msg) {
            AppEngine.getInstance().quitApplication();
        };
    };
    @Override
    public byte activityId() {
        return 13;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        setContentView(R.layout.gamezone_guide);
        // Login_AJ shows its toasts with this context, so it is set before the activity registers
        // as auth delegate a few lines below.
        mLogin.mContext = this;
        Log.d(TAG, "Bundle=" + savedInstanceState);
        // LoadingActivity hands on the play parameters it fetched
        mFlashInfo = (FlashInfo) getIntent().getSerializableExtra("key_flashInfo");
        Logger.d(TAG, "mFlashInfo = " + mFlashInfo);
        AppleJuice.Initialized(this);
        AJAuthService.SetDelegate(this);
        // Logs out first when the launching intent asked for an account change, before any auth
        // view is opened.
        checkNeedLoginOut();
        mBtn_more = (Button)findViewById(R.id.btn_guide_more);
        mBtn_homePage = (Button) findViewById(R.id.btn_guide_homepage);
        
        mStartImg = (ImageView)findViewById(R.id.guide_start_img);
        
        mBtn_homePage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "click homepage ");
                AppleJuiceService.LaunchMainView();
            }
        });
        
        mBtn_more.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "click more");
                AJApplicationService.LaunchApplicationView(2);
            }
        });
        
        mStartImg = (ImageView)findViewById(R.id.guide_start_img);
        
        mStartImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "click img start ");
                // Intent-supplied parameters need no network round trip.
                if (null != mFlashInfo){
                    Logger.d(TAG, "flashInfo:" + String.valueOf(mFlashInfo));
                    startGame(mFlashInfo);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("param_gameid", "880");
                    bundle.putString("sid", mLogin.mSid);
                    // With a sid already held, only the play parameters are still missing.
                    if (mLogin.mSid != null){
                        getFlashInfo();
                    } else {
                    	// No sid and no vKey: the auth view is opened, and a later
                    	// AuthServiceSuccess fills vk and starts the user-info request.
                    	if (vk == null){
	                    	AJAuthService.LaunchAuthView(true, 1040L, 16);
	                    	Toast.makeText(GuideActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    	} else {
                    		Logger.e(TAG, "no sid but have vk!!!");
                    		// loginSuccess only starts the user-info request; mSid is filled later
                    		// by LoginMgrHandler when its queued message is handled.
                    		mLogin.loginSuccess(vk);
                    		if (mLogin.mSid != null){
                    			getFlashInfo();
                    		}
                    	}
                    }
                }
               
            }
        });
    }
    
    @Override
    protected void onStart() {
        Logger.d(TAG, "GuideActivity onStart!!!");
        super.onStart();
        // The logout check and the auth view run on every start, not only on first creation.
        checkNeedLoginOut();
        AJAuthService.LaunchAuthView(true, 1040L, 16);
    }
    
    @Override
    protected void onResume() {
        Logger.d(TAG, "GuideActivity onResume!!!");
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        Logger.d(TAG, "GuideActivity onDestroy!!!");
        super.onDestroy();
    }
    // Player
    private void startGame(FlashInfo info){
        // Hands the parameters to the engine's launcher with this activity as the caller.
        AppEngine.getInstance().getLauncher().launcher(GuideActivity.this, info);
    }
   
    /**
     * Minimum time in milliseconds from request start to game launch.
     */
    private static final long MIN_TIME = 1000;
    // 获取flash信息
    private void getFlashInfo(){
        final long start = System.currentTimeMillis();
        // The manager id is cast to NetworkManager; the same id is used in Login_AJ.loginSuccess.
        NetworkManager networkManager = (NetworkManager)AppEngine.getInstance().getManager((byte) 11);
        try {
            // The game id is parsed from a fixed string; anything thrown while issuing the request
            // lands in the catch below, which finishes the activity.
            networkManager.getPlayParam(Integer.parseInt("880"), new ResponseHandler.PlayHandler() {
                
                @Override
                public void onSuccess(int flashId, FlashInfo info) {
                    if (!mIsFinish) {
                        Message msg = Message.obtain();
                        msg.what = MSG_PLAYER;
                        msg.obj = info;
                        // Pads the launch to MIN_TIME: a reply after 300 ms waits 700 ms more,
                        // while a reply after 1500 ms gives -500, which is clamped to 0.
                        long waitTime = MIN_TIME - (System.currentTimeMillis() - start);
                        mHandler.sendMessageDelayed(msg, waitTime < 0 ? 0 : waitTime);
                    }
                }
                
                @Override
                public void onFailed(int flashId, byte status) {
                    if (!mIsFinish) {
                        if (status == 3) {
                            mHandler.sendEmptyMessage(MSG_LOGIN);
                        } else if (status == 2) {
                            mHandler.sendEmptyMessage(MSG_FAILED);
                            Message m = Message.obtain();
                            m.what = MSG_FAILED;
                            // Besides the toast, status 2 schedules an application quit four
                            // seconds later; setting mIsFinish afterwards does not cancel it.
                            mHandlerexit.sendMessageDelayed(m, MAX_CLICK_TIME);
                        } else if (status == 1){
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                }
            }, null, mLogin.mSid);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("Tiny", "url parse failed!!!!");
            finish();
        }
    }
    
    private void checkNeedLoginOut(){
        // The extra defaults to false when absent.
        boolean changeAccount = getIntent().getExtras().getBoolean("changeAccount", false); 
        if (changeAccount){
            AppleJuiceService.Logout();
            Logger.d(TAG, "checkLoginOut logout");
        }
    }
    
    /**
     * Created during construction on the main thread, so toasts and launches run there; MSG_PLAYER
     * carries the FlashInfo in obj.
     */
    private Handler mHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PLAYER:
                Logger.d(TAG, "MSG_PLAYER");
                FlashInfo info = (FlashInfo)msg.obj;
               startGame(info);
                break;
            case MSG_FAILED:
                Toast.makeText(GuideActivity.this, "网络异常,请检查您的网络", Toast.LENGTH_SHORT).show();
                break;
            case MSG_ERROR:
                Toast.makeText(GuideActivity.this, "参数有误", Toast.LENGTH_SHORT).show();
                break;
            case MSG_LOGIN:
                Toast.makeText(GuideActivity.this, "校验失败,请重新登录", Toast.LENGTH_SHORT).show();
            	break;
            default:
                break;
            }
        };
    };
    /**
     * Built as a field, so its LoginMgrHandler also belongs to the main thread.
     */
    private Login_AJ mLogin = new Login_AJ();
    
    @Override
    public void AuthServiceCancelled() {
        
    }
    
    @Override
    public void AuthServiceFailed(HashMap<String, Object> arg0) {
        
    }
    
    @Override
    public void AuthServiceNeedLogin() {
        
    }
    
    @Override
    public void AuthServiceSuccess(long arg0, HashMap<String, Object> arg1) {
    	// The raw vKey bytes are read from the "vKey" entry and decoded as UTF-8 into vk.
    	byte[] vKey = (byte[])arg1.get("vKey");
    	try {
			vk = new String(vKey, 0, vKey.length, "UTF-8");
			Logger.d(TAG, "AuthServiceSuccess");
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, "AuthServiceSuccess error");
			e.printStackTrace();
		}
        // The vKey is exchanged for user info and a sid only when the intent carried no play
        // parameters.
        if (mFlashInfo == null){
        	mLogin.loginSuccess(vk);
        }
    }
    
    @Override
    public void AuthServiceVerifyCode(byte[] arg0) {
        
    }
    
    @Override
    public void ExchangeSigFailed(HashMap<String, Object> arg0) {
        
    }
    
    @Override
    public void ExchangeSigSuccess(HashMap<String, Object> arg0) {
        
    }
    
    @Override
    public void RefreshVerifyCodeResult(HashMap<String, Object> arg0) {
        
    }
    
    /**
     * Receives user-info callbacks and relays them as messages to its own handler, which holds the
     * sid state the outer activity reads.
     */
    class Login_AJ implements ResponseHandler.UserInfoHandler {
        
        public static final String KEY_PLAYURL = "playUrl";
        public static final String KEY_GAMEPLAYURL = "gamePlayUrl";
        public static final String KEY_PAGETYPE = "pageType";
        public static final String KEY_CANPLAY = "canplay";
        
        /**
         * Codes for LoginMgrHandler only; they are separate from the outer class's message codes
         * of the same name.
         */
        private static final int MSG_FAILED = 1;
        private static final int MSG_SUCCESS = 2;
        
        /* mUserInfo package the response data when login */
        private UserInfo mUserInfo;
        
        /**
         * Stays null until a MSG_SUCCESS message carries user info with a non-null sid.
         */
        private String mSid = null;
        
        private Context mContext;
        
        class LoginMgrHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        Logger.d(TAG,"vkey to sid");
                    	// mUserInfo was set earlier by onSuccess or onImgSuccess.
                    	mSid = mUserInfo.sid;
                        // A missing sid shows a toast and stops, so nothing is stored or
                        // published.
                        if (mSid == null){
                        	Toast.makeText(mContext, "获取信息失败，请重新登录", Toast.LENGTH_SHORT).show();
                        	break;
                        }
                        Toast.makeText(mContext, "欢迎来到Q宠大乐斗", Toast.LENGTH_SHORT).show();
                        // The account is written to the database before the sid is published to
                        // AppEngine and preferences.
                        storeAccount();
                        // update sid
                        AppEngine.getInstance().setAppSid(mSid);
                        // store sid
                        PreferencesUtil.commit("SID", mSid);
                        break;
                    case MSG_FAILED:
                        Toast.makeText(mContext, "帐号校验失败，请重新登录", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        
        private Handler mHandler;
        
        Login_AJ() {
            mHandler = new LoginMgrHandler();
        }
        
        /** login succeed, store the account to database */
        private void storeAccount() {
            // The sid is copied into the record and the avatar bitmap is converted to bytes before
            // the row is inserted through the "user_info" table manager.
            mUserInfo.sid = mSid;
            //convert to byte[]
            mUserInfo.imgArr = BitmapUtils.bitmapToBytes(mUserInfo.imgBmp);
            DBManager dbManager = (DBManager)AppEngine.getInstance().getManager((byte) 4);
            UserInfoTableManager uiManager = (UserInfoTableManager)dbManager.getTableManager("user_info");
            uiManager.insertUserInfo(mUserInfo);
        }
        
        private void loginSuccess(String vkey) {
            NetworkManager networkManager = (NetworkManager)AppEngine.getInstance().getManager((byte) 11);
            // Asynchronous; the result comes back through this object's UserInfoHandler methods.
            networkManager.getUserInfo(vkey, this);
        }
        
        @Override
        public void onFailed(byte status) {
            // Every failure status gives the same account-check toast.
            mHandler.sendEmptyMessage(MSG_FAILED);
        }
        
        @Override
        public void onImgFailed() {
            // A failed avatar fetch still counts as success, using the UserInfo stored earlier by
            // onSuccess.
            mHandler.sendEmptyMessage(MSG_SUCCESS);
        }
        
        @Override
        public void onImgSuccess(UserInfo info) {
            mUserInfo = info;
            mHandler.sendEmptyMessage(MSG_SUCCESS);
        }
        
        @Override
        public void onSuccess(UserInfo info) {
            // Only stores the info; the success message waits for one of the image callbacks.
            mUserInfo = info;
        }
    }
    
    /**
     * Double-back quit, for example: a press at t=0 s toasts; a press at 3 s is within
     * MAX_CLICK_TIME and tries to quit; a press at 5 s instead restarts the window from 5 s and
     * toasts again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (firstClickTime == 0) {
              firstClickTime = System.currentTimeMillis();
              Toast.makeText(GuideActivity.this, R.string.webview_quit, Toast.LENGTH_LONG).show();
            } else {
               secondClickTime  = System.currentTimeMillis();
               if (secondClickTime - firstClickTime > MAX_CLICK_TIME) {
                firstClickTime = secondClickTime;
                Toast.makeText(GuideActivity.this, R.string.webview_quit, Toast.LENGTH_LONG).show();
               } else {
                ActivityManager mAm = (ActivityManager)AppEngine.getInstance().getManager((byte) 10);
                // Quits only when ActivityManager.oneActivity returns true for this activity's id;
                // otherwise the second press does nothing more.
                if (mAm.oneActivity(activityId())){
	                mIsFinish = true;
	                AppleJuiceService.Finish();
	                AppEngine.getInstance().quitApplication();
                }
              }
            }
            // Back is always consumed, so the default back handling never finishes this activity.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
