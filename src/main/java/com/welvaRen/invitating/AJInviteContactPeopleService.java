/*
 * Tracks invite messages that the user sends through the system SMS app. onStart records the
 * current count of sent messages, queues the invite key and opens the composer with the prefilled
 * text. A content observer then re-queries the sent box on every SMS change. When the count rises
 * by exactly one, it reads the newest message, finds which queued key it contains and adds it to
 * the current batch. A batch closes when a message with a different key arrives, or when a
 * 5-second timer tick sees no new message. Closing reports key to count through the invite
 * delegate, then drops that key. The observer and timer share all this state under the service's
 * monitor.
 */
package com.welvaRen.invitating;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.welvaRen.api.AJInviteFriendsService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class AJInviteContactPeopleService extends Service
{
	/**
	 * Column order matters: getString(0) reads the address and getString(1) reads the body.
	 */
	public static String[] SMS_COLUMNS = { "address", "body" };
	public final String CONTENT_URI_SMS_SENT = "content://sms/sent";
	private SmsContent content;
	private int afterChangeSentSmsCount = 0;
	private int tempCurrentSentSmsCount = 0;
	private long tempCount;
	private LinkedList<String> keyList;
	private static ArrayList<SmsData> sendSmsDataList;
	/**
	 * -2 means no batch is open, while -1 from getKeyPosition means the message contains no queued
	 * key.
	 */
	private int mPostion = -2;
	private int lastPosition = -2;
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	private Timer mTimer;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
		if(keyList == null) keyList = new LinkedList<String>();
		if(mTimer == null)
		{
			mTimer = new Timer();
			// The task runs immediately and then every 5000 ms until closeTimer cancels it.
			mTimer.schedule(new MyTask(), 0, 5000);
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		Bundle b = intent != null ? intent.getExtras() : null;
		String contnet = null;
		// The baseline is taken before the composer opens, so the first sent invite shows as a
		// rise of one. It is -1 if the query fails.
		tempCurrentSentSmsCount = getCurrentUserSendMessageInfo();
		if(b != null )
		{
			String key = b.getString("key");
			contnet = b.getString("content");
			// Duplicate keys are skipped, so each key is tracked at most once.
			if(keyList.contains(key) == false)
			{
				keyList.addLast(key);
			}
		}
		// The observer is registered once per service instance and unregistered in onDestroy.
		if(content == null)
		{
			content= new SmsContent(new Handler());
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,content);
		}
		if(b != null) sendSmSForSystem(contnet);
		AJGlobalInfo.macAdress = AJTools.getLocalMacAddress();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
		closeTimer();
	}

	class SmsContent extends ContentObserver
	{
		public SmsContent(Handler handler)
		{
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange)
		{
			synchronized (AJInviteContactPeopleService.this)
			{
				getafterChangeUserSendMessage();
			}
		}
	}
	
	/**记录当前已发送短信的条数**/
	private int getCurrentUserSendMessageInfo()
	{
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(Uri.parse(CONTENT_URI_SMS_SENT),SMS_COLUMNS, null, null, "date desc");
			if (cursor != null )
			{
				final int count = cursor.getCount();
				return count;
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		// -1 signals a failed or empty query.
		return -1;
	}
	
	/**关闭计时器**/
	public void closeTimer() { if (mTimer != null) { mTimer.cancel(); mTimer = null; } }
	
	/**短信变化后记录新发送的一条短信**/
	private int getafterChangeUserSendMessage()
	{
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(Uri.parse(CONTENT_URI_SMS_SENT),SMS_COLUMNS, null, null, "date desc");
			if (cursor != null  && cursor.getCount() != 0)
			{
				afterChangeSentSmsCount= cursor.getCount();
				if(tempCurrentSentSmsCount == afterChangeSentSmsCount)
				{
					return -1;
				}
				// A jump of more than one, for example 10 to 12, is ignored, but the baseline is
				// moved to the new count so later single steps are still detected.
				if((afterChangeSentSmsCount - tempCurrentSentSmsCount) > 1)
				{
					tempCurrentSentSmsCount = afterChangeSentSmsCount;
					return -1;
				}
				// The address is set at the end of onStart. Until then, changes are skipped and
				// the baseline is not moved.
				if(AJGlobalInfo.macAdress == null) return -1;
				tempCount ++;
				if(sendSmsDataList == null)
				{
					sendSmsDataList = new ArrayList<SmsData>();
				}
				// The query sorts by date descending, so row 0 is the newest sent message.
				cursor.moveToPosition(0);
				SmsData sendSmsData = new SmsData();
				sendSmsData.sendAddress = cursor.getString(0);
				sendSmsData.smsBody = cursor.getString(1);
				mPostion = getKeyPosition(sendSmsData.smsBody);
				if(mPostion > -1)
				{
					if(lastPosition != mPostion)
					{
						/**第一次发送时**/
						if(lastPosition == -2  )
						{
							lastPosition = mPostion;
							sendSmsDataList.add(sendSmsData);
						}
						else
						{
							// Example: keys [A,B], with a batch open on A at index 0, and a B
							// message arrives. A's count is reported and A is removed. B then sits
							// at index 0, which is why its position is looked up again on the next
							// lines.
							map.clear();
							map.put(keyList.get(lastPosition), sendSmsDataList.size());
							reportLog(map);
							keyList.remove(lastPosition);
							resetDate();
							sendSmsDataList.add(sendSmsData);
							mPostion = getKeyPosition(sendSmsData.smsBody);
							lastPosition = mPostion;
						}
					}
					else
					{
						sendSmsDataList.add(sendSmsData);
					}
				}
				// The baseline advances even when the message matches no key, so it is not counted
				// again.
				tempCurrentSentSmsCount = afterChangeSentSmsCount;
				return cursor.getCount();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return -1;
	}
	
	private int getKeyPosition(String content)
	{
		int i = -1;
		for(i=0;i<keyList.size();i++)
		{
			// Keys are matched as substrings of the body, and the first key in queue order wins.
			if(content.indexOf(keyList.get(i)) > -1)
			{
				return i;
			}
		}
		return -1;
	}
	
	class SmsData
	{
		public String sendAddress;
		public String smsBody;
		public String sendTime;
	}
	
	private void sendSmSForSystem(String strMessage)
	{    
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", strMessage);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
	}
	
	private void reportLog(HashMap<String, Integer> map)
	{
		AJInviteFriendsService.GetSmsDelegate().InviteContactPeopleServiceSuccess(map);
	}
	
	/**
	 * Counts the messages in the current batch whose body contains key. It returns 0 when no batch
	 * data exists.
	 */
	public static int getSentSmsCount(String key)
	{
		if(sendSmsDataList == null || sendSmsDataList.size() == 0)
		{
			return 0;
		}
		int count= 0;
		for(int i=0;i<sendSmsDataList.size();i++)
		{
			if(sendSmsDataList.get(i).smsBody.indexOf(key) > -1)
			{
				count ++;
			}
		}
		return count;
	}
	
	private void resetDate()
	{
		lastPosition = -2;
		lastPosition = -2;
		sendSmsDataList.clear();
	}
	
	class MyTask extends TimerTask
	{
		private long lastCount;
		@Override
		public void run()
		{
			synchronized (AJInviteContactPeopleService.this)
			{
			if(lastPosition != -2)
			{
				// tempCount rises once for each accepted message. Example: if it stays at 3 across
				// one 5-second tick with lastCount already 3, the batch is treated as finished and
				// reported.
				if(tempCount > lastCount)
				{
					lastCount = tempCount;
				}
				else
				{
					map.clear();
					// This runs on the Timer thread and touches the same fields as the observer,
					// under the same service lock.
					map.put(keyList.get(lastPosition), sendSmsDataList.size());
					reportLog(map);
					keyList.remove(lastPosition);
					resetDate();
				}
			}
			}
		}
	}
}
