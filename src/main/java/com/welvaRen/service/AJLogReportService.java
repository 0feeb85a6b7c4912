/*
 * Reports logs on a repeating timer while the service is started. The timer thread posts a message
 * to a Handler, which calls AJLogConnService.ReportLog, and any failure stops the service.
 */
package com.welvaRen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.network.AJLogConnService;
import com.welvaRen.tools.AJLog;

import java.util.Timer;
import java.util.TimerTask;

public class AJLogReportService extends Service {
	private Timer m_timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int iTime = 0;

		try {
			iTime = AJDynamicConfig.GetInstance().GetLogInterval();
		} catch (Exception e) {
			AJLog.e("AJLogReportService", String.valueOf(e));
			this.stopSelf();
		}

		// The interval is in seconds with a floor of 30; a failed config read leaves 0, which
		// becomes 30. Example: a setting of 10 gives 30, so 30000 ms between reports.
		if (iTime < 30) {
			iTime = 30;
		}

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.arg1 = 1;
				m_hadler.sendMessage(message);
			}
		};

		// Each start command cancels the previous timer before making a new one, so onDestroy
		// cancels the only live timer.
		if (m_timer != null) {
			m_timer.cancel();
		}
		m_timer=new Timer();

		// A delay of 0 sends the first report at once.
		m_timer.schedule(timerTask, 0, iTime * 1000);
		return START_STICKY;
	}

	/**
	 * Created on the service's main thread, so ReportLog runs there rather than on the timer
	 * thread.
	 */
	private final Handler m_hadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1 == msg.arg1) {
				try {
					AJLogConnService.GetInstance().ReportLog();
				} catch (Exception e) {
					AJLog.e("AJLogReportService", String.valueOf(e));
					AJLogReportService.this.stopSelf();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		m_timer.cancel();
		AJLog.i("AJLogReportService", "onDertroy");
		super.onDestroy();
	}
}
