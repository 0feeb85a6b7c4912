/*
 * Holds process-wide mutable state as public static fields that any code reads and writes
 * directly: the current activity, network settings, byte arrays named TGT and ST, preference tag
 * strings, UI colors, and a stack of pushed AJActivity instances. FinishAllActivities is the only
 * behaviour here. It finishes and pops activities from the top of that stack, optionally keeping
 * the bottom one. It also sets m_lastActivity depending on which mode was used.
 */
package com.welvaRen.tools;

import android.app.Activity;

import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.service.Aj_RequestCmdManager;
import com.welvaRen.ui.common.AJActivity;

import java.util.Vector;

public class AJGlobalInfo {
	
	public static Activity currentActivity;        //current activity
	public static String platformPackageName;      // the package name of current platform
	/*网络超时时间*/
	public static int netTimeOut = 10*1000;                  
	public static AJTaskExecutor taskExecutor;
	public static String game_R_className = "com.garbelix.ledou.R";
	public static byte[] TGT;
	public static byte[] ST;
	/* 网络请求发送管理 */
	public static Aj_RequestCmdManager requestCmdManager;
	public static String tempNetResult;
	/**
	 * Both host and port pairs start with identical values and can be reassigned at runtime.
	 */
	public static String TGTGTURL = "mconn.example";
	public static int TGTGTPORT = 80;
	public static String TGTURL = "mconn.example";
	public static int TGTPORT = 80;
	
	public static String loginCheckShow = "安全中心发现您的帐号异常,输入下图字符以完成验证";
	public static String loginCheckClickShow = "点击图片刷新验证码";
	
	public static String MconnServiceNameTag = "AppleJuice.service.Aj_MconnService";//mconn服务Component(Tag数值)
	public static boolean hasSDCard = false; //是否有SD卡
	public static String macAdress = null;    //设备MAC地址
	
	public static String AJ_LOGIN_TAG ="ajLoginTag";//保存当前登录帐号的pref tag
	
	public static String AJ_LOGIN_UIM = "ajLoginUim";//保存最近登录成功的uim
	public static String AJ_LOGIN_SAVEPASSWORD = "ajSaveLoginPassword";//保存用户登录时是否记住密码
	public static String AJ_LOGIN_AUTOLOGIN = "ajLoginAutoLogin";//记录用户登录后是否自动登录
	
	public static String AJ_GAMEINFO_TAG = "ajGameInfo";//记录搜索好友列表时每个好友玩的共同游戏
	
	public static String AJ_GAMEDOWN_TAG = "ajGameDownTag"; //记录下载地址
	
	/**************************************************************
	布局
	**************************************************************/
	public static boolean bottomCheck = false;
	
	
	/**************************************************************
	颜色
	**************************************************************/
	public static boolean s_canCancel = true;
	/**
	 * Android ARGB ints: 0xffffffff is opaque white, 0xff000000 opaque black.
	 */
	public static int ButtonTextColorUnPressed = 0xffffffff;//按钮文字颜色(按钮未按下)
	public static int ButtonTextColorPressed = 0xff000000;   //按钮文字颜色(按钮按下)
	public static int ItemTextColorUnPressed = 0xff425128;//item文字颜色(item未按下)
	public static int ItemTextColorPressed = 0xffffffff;   //item文字颜色(item按下)
	
	/////////////////////////////////////////////////////////
	//////////////////////////分享//////////////////////////
	public static int BLOGIMAGEUPLOADSIZE = 3072;
	
	public static long AJGAMEID = 1000;//苹果游戏标识
	
	public static String gameName;
    public static AJActivity m_lastActivity;
    /**
     * Stack ordered from bottom (index 0) to top (last index); FinishAllActivities pops from the
     * end.
     */
    public static Vector<AJActivity> m_pushedActivities = new Vector<AJActivity>();
	
	/**
     * 清除所有activity
     * @param bLastIsExcept true时保留最下侧的activity
     */
	public static void FinishAllActivities(boolean bLastIsExcept)
	{
		// min is how many entries the loop leaves behind: 1 keeps the bottom activity, 0 empties
		// the stack.
		int min = 0;
		if(bLastIsExcept)
		{
			min = 1;	
			// When the bottom activity is kept, m_lastActivity is cleared instead of pointing at
			// it.
			m_lastActivity = null;
		}
		else
		{
			// Otherwise the bottom activity is remembered before it is finished and removed, or
			// null when the stack is already empty.
			if(m_pushedActivities.size() > 0)
				m_lastActivity = (AJActivity)m_pushedActivities.get(0);
			else
				m_lastActivity = null;
		}
		
		// With 3 entries and min 1, indices 2 then 1 are finished and removed, leaving index 0.
		while(m_pushedActivities.size() > min)
		{
			AJActivity last = (AJActivity)m_pushedActivities.get( m_pushedActivities.size() - 1);
			last.finish();
			m_pushedActivities.remove( m_pushedActivities.size() - 1);
		}
		
	}
	
	public static String mBlogUrl = "http://t.qq.com/reg/index.php?pref=qqcom.mininav";
	public static int gameId;//游戏标识
	/**用户图像上次更新时间*/
	public static long MaxImageUpdateTime = 432000000; //小于120小时从本地进行加载
}
