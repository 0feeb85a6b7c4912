/*
 * Fetches login tips from the server and shows them one at a time in dialogs, finishing the
 * activity after the last one. On the first resume it sends a tips request. The reply is filtered
 * by app version and by the user's records in AJLoginTipsSqlite, and the tips that pass go into
 * m_loginTips. StartShowTip shows the tip at m_curTipIndex and then advances the index, so the
 * listeners read the shown tip at m_curTipIndex-1. Each way of closing a dialog schedules
 * StartShowTip again after a short delay, either directly or, after a browser visit, from
 * onResume.
 */
package com.welvaRen.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLoginTipsService;
import com.welvaRen.common.AJTipsLog;
import com.welvaRen.customItem.AJLoginTipsDialog;
import com.welvaRen.db.AJLoginTipInfo;
import com.welvaRen.db.AJLoginTipsSqlite;
import com.welvaRen.network.protocol.TIGamePlusTipsInfo;
import com.welvaRen.network.protocol.TIgamePlusGetTipsReq;
import com.welvaRen.network.protocol.TIgamePlusGetTipsRes;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class AJLoginTipsActivity extends Activity
{	
	private int m_curTipIndex = 0;
	private AJLoginTipsDialog m_alertDlg = null;
	private boolean m_isOpenURL = false;
	/**
	 * Makes sure the tips request is sent only on the first onResume; later resumes only continue
	 * the sequence after a browser visit.
	 */
	private boolean m_isFirstResume = true;
	private Vector<TIGamePlusTipsInfo> m_loginTips = new Vector<TIGamePlusTipsInfo>();
	private static final float DELAY_TIME = 0.2f;						//延迟弹窗口提示时间
	private static final int TIP_EVERY_TIME = 0;						//每次启动都显示此tip
	private static final int TIP_ONE_TIME = 1;							//仅显示一次的tip
	private static final int TIP_ONE_PRESS = 2;							//仅提示一次，点击后不在提示
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// 屏幕方向
		String screenOrientTag = AJUserConfig.getInstance().getOrientation();
		if ("portrait".equals(screenOrientTag))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if("landscape".equals(screenOrientTag))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}		
		
		AJTools.GetScreenHeight(this);
		AJTools.GetScreenWidth(this);
		
	}	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(m_isFirstResume)
		{		
			m_isFirstResume = false;
			ShowLoginTips();
		}
		else if(m_isOpenURL)
		{
			// Reached when the user comes back from the browser opened by a tip click; the next
			// tip waits twice the normal delay.
			m_isOpenURL = false;
			AJMethodUtils.sPerformSelector(this, "StartShowTip", DELAY_TIME*2);
		}		
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}	
	
	public void ShowLoginTips()
	{
		TIgamePlusGetTipsReq stGetTipsReq = new TIgamePlusGetTipsReq();
		stGetTipsReq.iTipsType = 1;
		byte[] buffer = stGetTipsReq.Pack();
		AJTconndService.GetInstance().SendCrsMsg(1104, buffer, new IRequestCallBack() 
		{
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) 
			{
				HandleGetLoginTips(retMap);
			}
		});
	}
	
	private boolean CheckVersion(String gameVersion)
	{
		boolean ret = false;
		String version = AJTools.getAppVersionName();
		// A tip matches when it names no versions, the app version is empty, it contains "all", or
		// its version string contains the app version as a substring. For example, "1.2.0;1.3.0"
		// matches app version "1.3.0".
		if(gameVersion == null 
			|| version.length() == 0
			|| gameVersion.contains("all")
			|| gameVersion.contains(version))
			ret = true;
		return ret;
	}
	
	private void HandleGetLoginTips(HashMap<String, Object> retMap)
	{
		TIgamePlusGetTipsRes tips = new TIgamePlusGetTipsRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tips);
		// Any non-zero result skips the tips and finishes the activity at once.
		if(ret == 0)
		{	
			// Expired local records are deleted before the server list is compared against them.
			removeExpiredTips();
			long nowTime = (new Date()).getTime();
			for(int i = 0; i < tips.iTipsNum; i++)
			{
				TIGamePlusTipsInfo serverTip = tips.astTipsArray[i];
				if(CheckVersion(serverTip.szGameVersions))
				{
					AJLoginTipInfo localTip = AJLoginTipsSqlite.GetInstance().GetLoginTip(serverTip.dwTipsId, AppleJuice.GetInstance().m_Uin);
					if(localTip == null || CheckType(serverTip, localTip))
					{
						// 新tip、本地没有,服务器有,本地记录到数据库(只有新tip才会记录)
						if(localTip == null)
						{							
							// The stored expiry is now plus dwExpiration taken as seconds and
							// turned into milliseconds; for example, dwExpiration 86400 sets it
							// one day ahead.
							AJLoginTipsSqlite.GetInstance().SaveLoginTip(serverTip.dwTipsId, AppleJuice.GetInstance().m_Uin, serverTip.dwExpiration*1000L + nowTime);
						}
						m_loginTips.add(serverTip);		
					}
				}
			}
			m_curTipIndex = 0;
			StartShowTip();
			return;
		}
		ShowLoginTipsFinished();
	}
	
	private boolean CheckType(TIGamePlusTipsInfo serverTip, AJLoginTipInfo localTip){
		boolean result = false;
		// Decides whether an already recorded tip is shown again: every-time tips always, one-time
		// tips never, one-press tips until pressed once, and unknown types never.
		switch(serverTip.iType)
		{
			// 每次启动都显示
			case TIP_EVERY_TIME:
				result = true;
				break;
			// 仅第一次显示 
			case TIP_ONE_TIME:
				result = false;
				break;
			// 仅提示一次，点击后不在提示
			case TIP_ONE_PRESS:
				result = (localTip.m_pressedTimes < 1);
				break;
		}
		return result;
	}
	
	// 清理过期的tips
	private void removeExpiredTips()
	{
		AJLoginTipInfo[] tips = AJLoginTipsSqlite.GetInstance().GetLoginTips(AppleJuice.GetInstance().m_Uin);
		if(tips != null)
		{
			long timeNow = (new Date()).getTime();
			for(int i=0;i<tips.length;i++)
			{
				if(tips[i].m_expiredTime <= timeNow)
					AJLoginTipsSqlite.GetInstance().DeleteLoginTip(tips[i].m_tipID, tips[i].m_Uin);
			}
		}
	}	
	
	private void StartShowTip()
	{
		// Once every tip has been shown, or none passed the filter, the activity finishes.
		if(m_curTipIndex >= m_loginTips.size())
		{
			ShowLoginTipsFinished();
			return;
		}
		
		ShowTip(m_curTipIndex);
		m_curTipIndex++;
	}
	
	private void ShowTip(int tipIndex)
	{
		// dwPictureType 1 selects the dialog built with the extra argument, with its image view
		// and second cancel button as click targets. Every other value uses the OK-button layout.
		TIGamePlusTipsInfo tipInfo = m_loginTips.get(tipIndex);
		
		// 开新窗口
		if(tipInfo.dwPictureType == 1)
		{
			m_alertDlg = new AJLoginTipsDialog(this, 1);
		}
		else
		{
			m_alertDlg = new AJLoginTipsDialog(this);
		}		
		m_alertDlg.setTitle(tipInfo.szTitle);
		m_alertDlg.setType(tipInfo.dwPictureType);
		m_alertDlg.setContent(tipInfo.szContent);
		m_alertDlg.setImageUrl(tipInfo.szPictureUrl);
		m_alertDlg.setClickUrl(tipInfo.szTipsUrl);
		if(tipInfo.dwPictureType == 1)
		{
			m_alertDlg.mTipsImageView1.setOnClickListener(m_clickListener);
			m_alertDlg.mCancelImageButton1.setOnClickListener(m_cancelListener);
		}
		else
		{
			m_alertDlg.mOkbutton.setOnClickListener(m_clickListener);
			m_alertDlg.mCancelImageButton.setOnClickListener(m_cancelListener);
		}
		m_alertDlg.setOnKeyListener(onKeyListner);
		m_alertDlg.showDilog();
	}
	
	public void ShowLoginTipsFinished()
	{
		finish();
		AJTconndService.GetInstance().ShowLoginTipsFinised();
	}
	
	DialogInterface.OnDismissListener DismissListener = new DialogInterface.OnDismissListener() 
	{
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			AJTipsLog tipsLog = new AJTipsLog();
			TIGamePlusTipsInfo tipInfo = m_loginTips.get(m_curTipIndex-1);
			tipsLog.reportLog(tipInfo.dwTipsId, 0);
			
			AJMethodUtils.sPerformSelector(AJLoginTipsActivity.this, "StartShowTip", DELAY_TIME);
		}
	};
	
	private View.OnClickListener m_clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			AJTipsLog tipsLog = new AJTipsLog();
			// The dialog is dismissed first; the shown tip is still read from m_curTipIndex-1
			// because the index already moved past it.
			m_alertDlg.dismiss();
			TIGamePlusTipsInfo tipInfo = m_loginTips.get(m_curTipIndex-1);
			if(AJLoginTipsService.GetDelegate() != null)
			{
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("tipId", Long.valueOf(tipInfo.dwTipsId));
				info.put("rewardLevel", Integer.valueOf(tipInfo.iRewardLevel));
				AJLoginTipsService.GetDelegate().LoginTipPressed(info);
			}
			// With a URL, the tip is recorded as pressed, which stops one-press tips from showing
			// again, and the stock browser is launched by explicit class name. If it cannot start,
			// a toast appears and the next tip is scheduled here instead of from onResume.
			if(tipInfo.szTipsUrl != null && tipInfo.szTipsUrl.length() > 0)
			{
				// 记录数据库
				AJLoginTipsSqlite.GetInstance().UpdateLoginTip(tipInfo.dwTipsId, AppleJuice.GetInstance().m_Uin, 1);
										
				Uri uri = Uri.parse(tipInfo.szTipsUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// 指定特殊启动的activity
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				
				try
				{
					startActivity(it);
					m_isOpenURL = true;
				}
				catch(Exception e)
				{
					AJTools.makeText(AJLoginTipsActivity.this, "浏览器异常,请检查浏览器是否安装或启用", Toast.LENGTH_SHORT).show();
					AJMethodUtils.sPerformSelector(AJLoginTipsActivity.this, "StartShowTip", DELAY_TIME);
				}
				
				// When the browser opens, onResume schedules the next tip once the user comes
				// back from it.
				tipsLog.reportLog(tipInfo.dwTipsId, 1);
			}
			else
			{
				// A tip without a URL is logged with 0, and the next one follows after DELAY_TIME.
				tipsLog.reportLog(tipInfo.dwTipsId, 0);
				
				AJMethodUtils.sPerformSelector(AJLoginTipsActivity.this, "StartShowTip", DELAY_TIME);
			}		
		}
	};
	
	private View.OnClickListener m_cancelListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			AJTipsLog tipsLog = new AJTipsLog();
			
			TIGamePlusTipsInfo tipInfo = m_loginTips.get(m_curTipIndex-1);
			// Cancel logs the tip with 0 before closing it and moving on.
			tipsLog.reportLog(tipInfo.dwTipsId, 0);
			
			m_alertDlg.dismiss();
			
			AJMethodUtils.sPerformSelector(AJLoginTipsActivity.this, "StartShowTip", DELAY_TIME);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Consumes every key, Back included, so keys cannot leave the activity while tips are
		// pending.
		return true;
	}
	
	private DialogInterface.OnKeyListener onKeyListner = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		{
			// Back closes the dialog and moves on to the next tip without logging. Every key is
			// consumed, so the dialog never handles one itself.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				dialog.dismiss();
				AJMethodUtils.sPerformSelector(AJLoginTipsActivity.this, "StartShowTip", DELAY_TIME);
			}
				
			return true;
		}
	};
}
