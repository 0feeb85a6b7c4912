/*
 * Launches the SMS invite service, passing the static KEY and SMSCONTENT, while showing a
 * placeholder layout. The service opens the system SMS composer on top of it. When the user comes
 * back, the second onResume finishes this activity.
 */
package com.welvaRen.invitating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.ArrayList;

public class AJInvitateContactPeople extends Activity
{
	/**
	 * Static fields that callers fill in before starting the activity; onCreate reads them once
	 * and forwards them as intent extras.
	 */
	public static String KEY;
	public static String SMSCONTENT;
	public static ArrayList<String> mSmsDateList;

	private boolean m_firstAppear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_invitate_contact"));
		Intent i = new Intent(this,AJInviteContactPeopleService.class);
		i.putExtra("key", KEY);
		i.putExtra("content",SMSCONTENT);
		startService(i);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first onResume only sets the flag. Any later resume, such as returning from the SMS
		// app, closes the screen.
		if(m_firstAppear )finish();
		m_firstAppear = true;
	}
}
