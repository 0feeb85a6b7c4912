/*
 * Shows a spinning loading animation while it requests play parameters for a game id taken from a
 * playUrl extra or a param_gameid extra. Every handler message first finishes this activity and
 * then routes the result. Parameters for the flash MAIN action go straight to the launcher, and
 * other parameters go to GuideActivity. A status-3 failure opens GuideActivity with game id 880,
 * while network and parameter errors only show a toast. A network failure also quits the app after
 * four seconds.
 */
package com.garbelix.ledou.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.network.NetworkManager;
import com.garbelix.ledou.engine.network.ResponseHandler;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;

/**
 * loading game
 *
 */
public class LoadingActivity extends BaseActivity {
    
    private static final String TAG = "LoadingActivity";
    private static final long MIN_TIME = 1000;
    private static final int MSG_PLAYER = 1;
    
    private static final int MSG_LOGIN = 2;
    
    private static final int MSG_FAILED = 3;
    private static final int MSG_ERROR = 4;
    
    /**
     * Sent with the request and copied into the returned FlashInfo so mHandler can pick the route.
     */
    private String mAction;
    
    private String mUrl;
    
    /**
     * Sid from the intent; when absent, the request uses AppEngine's current sid.
     */
    private String mSid;
    
    /**
     * Set on any back press; afterwards play-parameter callbacks post nothing.
     */
    private boolean isFinish = false;
    /**
     * Only read on the param_gameid path and forwarded to GuideActivity on MSG_LOGIN, where it
     * triggers a logout.
     */
    private boolean mChangeAccount = false;
    
    @Override
    public void create(Bundle savedInstanceState) {
        setContentView(R.layout.loading_play);
        initView();
        NetworkManager networkManager = (NetworkManager)AppEngine.getInstance().getManager((byte) 11);
        // get mode's flash id and launcher intent
        mAction = getIntent().getAction();
        mUrl = getIntent().getStringExtra("playUrl");
        mSid = getIntent().getStringExtra("sid");
        try {
            String gameId = "";
            // A playUrl takes priority, and its game id is extracted from the URL; otherwise the
            // id comes from the extras.
            if (null != mUrl) {
                gameId = CommonUtils.findGameId(mUrl);
            } else {
                gameId = getIntent().getExtras().getString("param_gameid");
                mChangeAccount = getIntent().getExtras().getBoolean("changeAccount", false);
            }
            // Start time for the MIN_TIME padding applied on success.
            final long start = System.currentTimeMillis();
            
            // A non-numeric game id makes parseInt throw, and the catch finishes the activity.
            networkManager.getPlayParam(Integer.parseInt(gameId), new ResponseHandler.PlayHandler() {
                
                @Override
                public void onSuccess(int flashId, FlashInfo info) {
                    if (!isFinish) {
                        // update actionName
                        info.actionName = mAction;
                        Message msg = Message.obtain();
                        msg.what = MSG_PLAYER;
                        msg.obj = info;
                        // A reply after 250 ms waits another 750 ms; a reply after 1200 ms gives a
                        // negative wait that is clamped to 0.
                        long waitTime = MIN_TIME - (System.currentTimeMillis() - start);
                        mHandler.sendMessageDelayed(msg, waitTime < 0 ? 0 : waitTime);
                    }
                }
                
                @Override
                public void onFailed(int flashId, byte status) {
                    if (!isFinish) {
                        if (status == 3) {
                            mHandler.sendEmptyMessage(MSG_LOGIN);
                        } else if (status == 2) {
                            mHandler.sendEmptyMessage(MSG_FAILED);
                            Message m = Message.obtain();
                            m.what = MSG_FAILED;
                            // Quits the application four seconds after a status-2 failure,
                            // whatever happens to this activity meanwhile.
                            mHandlerexit.sendMessageDelayed(m, 4 * 1000);
                        } else if (status == 1){
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                }
            }, mAction, mSid == null ? AppEngine.getInstance().getAppSid() : mSid);
        } catch (Exception e) {
            e.printStackTrace();
             Logger.w("Tiny", "url parse failed!!!!");
            finish();
        }
    }
    
    private void initView() {
        View mainView = findViewById(R.id.loading_play_main);
        // The circle view's background must be an AnimationDrawable, or the cast below fails.
        ImageView loadingView = (ImageView)mainView.findViewById(R.id.circle);
        // get the start-anim
        final AnimationDrawable loadingCircle = (AnimationDrawable)loadingView.getBackground();
        // wait to start-anim the circle when the window getFocus
        mainView.post(new Runnable() {
            public void run() {
                loadingCircle.start();
            }
        });
    }
    
    private Handler mHandlerexit = new Handler() {
        
        
        public void handleMessage(android.os.Message msg) {
            AppEngine.getInstance().quitApplication();
        };
    };
    private Handler mHandler = new Handler() {
        
        /**
         * {@inheritDoc}
         */
        
        public void handleMessage(Message msg) {
            // Finishing first means every outcome, including error toasts, leaves this screen; the
            // activity can still start the next one within this call.
            LoadingActivity.this.finish();
            switch (msg.what) {
                case MSG_PLAYER:
                    Logger.d(TAG, "MSG_PLAYER");
                    FlashInfo info = (FlashInfo)msg.obj;
                    // Only the flash MAIN action launches the game directly; any other action
                    // shows GuideActivity in a new task with the FlashInfo.
                    if ("com.garbelix.flash.action.MAIN".equals(info.actionName)) {
                        AppEngine.getInstance().getLauncher().launcher(LoadingActivity.this, info);
                    } else {
                        LauncherUtil.startActivityNewTask(LoadingActivity.this, info, GuideActivity.class);
                    }
                    break;
                case MSG_FAILED:
                    Toast.makeText(LoadingActivity.this, "网络异常,请检查您的网络", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ERROR:
                    Toast.makeText(LoadingActivity.this, "参数有误", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOGIN:
                    // GuideActivity gets game id 880, plus the changeAccount flag only when it was
                    // set.
                    Bundle bundle = new Bundle();
                    bundle.putString("param_gameid", "880");
                    if (mChangeAccount){
                        bundle.putBoolean("changeAccount", mChangeAccount);
                    }
                    Logger.d(TAG, "MSG_LOGIN");
                    LauncherUtil.startActivityNewTask(LoadingActivity.this, bundle, GuideActivity.class);
                    break;
                default:
                    break;
            }
        };
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isFinish = true;
            ActivityManager mAm = (ActivityManager)AppEngine.getInstance().getManager((byte) 10);
            // Quits only when ActivityManager.oneActivity returns true for this id; the default
            // back handling below runs either way.
            if (mAm.oneActivity(activityId())){
            AppEngine.getInstance().quitApplication();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public byte activityId() {
        return 7;
    }
    
}
