/*
 * Shows a full-screen capture screen that either stops the capture service or lets the user crop
 * and save a snapshot of another activity. Launched with the cancel action, it stops
 * CaptureService, shows a toast and finishes. Otherwise it shows the edit view with a move bar and
 * a confirm bar. The move buttons take the activity at position 1 from the engine's manager and
 * send it a synthetic press, drag and release to scroll it. The confirm button renders that
 * activity's decor view to a bitmap, crops it to the DIYViewer's rectangle and saves it, finishing
 * only if the save succeeds.
 */
package com.garbelix.ledou.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.capture.CaptureService;
import com.garbelix.ledou.ui.capture.DIYViewer;
import com.garbelix.ledou.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureActivity extends BaseActivity {

	private static final String TAG="CaptureActivity";
	
	LinearLayout dialog_confirm;
	LinearLayout dialog_move;
	DIYViewer editView;
	TextView yesDialog;
	TextView noDialog;
	TextView upDialog;
	TextView downDialog;
	
	/* (non-Javadoc)
	 * @see com.garbelix.ledou.ui.base.BaseActivity#create(android.os.Bundle)
	 */
	@Override
	public void create(Bundle arg0) {
		String action = getIntent().getAction();
		Log.d(TAG, "action="+action);
		// A null action fails equalsIgnoreCase, so an intent with no action falls through to the
		// edit layout.
		if(getString(R.string.ACTION_CANCEL_SERVICE).equalsIgnoreCase(action)){
			stopService(new Intent(this, CaptureService.class));
			Toast.makeText(this.getApplicationContext(), R.string.capture_stop_service, Toast.LENGTH_LONG).show();
			this.finish();
		}else{
			// This must come before setContentView, because Android only accepts
			// requestWindowFeature before the content is set.
			setFullScreen();
			setContentView(R.layout.capture_edit);
			editView=(DIYViewer) findViewById(R.id.editview);
			dialog_move=(LinearLayout) findViewById(R.id.dialog_move);
			upDialog=(TextView) findViewById(R.id.dialog_move_up);
			downDialog=(TextView) findViewById(R.id.dialog_move_down);
			upDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each handler looks up the target activity again on every click, so it always
					// acts on whatever activity sits at position 1 at that moment.
					ActivityManager manager=(ActivityManager)AppEngine.getInstance().getManager((byte) 10);
					
					BaseActivity gameActivity = manager.getActivityByPosition(1);
					
					Logger.d(TAG, "activity.activityId() = "+gameActivity.activityId());
					
					View view = gameActivity.getWindow().getDecorView();
					
					//设置该视图是可以获得焦点的
					boolean booleanExtra = view instanceof ScrollView;
					Logger.d(TAG, "view instanceof ScrollView = "+booleanExtra);
					view.setFocusable(true);
					view.setClickable(true);
					
					// The gesture starts here in the target decor view's coordinates. The y value
					// runs 303, then 304 through 403 over the 100 moves, and the release lands at
					// 404, a 101 pixel downward drag.
					float fx = 248;float fy = 303;
					// 构造滚动手势事件  
					MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis() ,MotionEvent.ACTION_DOWN, fx, fy, 0);//up 1 ; down 0 
					// Every event carries the current uptime as both down time and event time, so
					// the whole drag is delivered at once rather than spread over time.
					view.dispatchTouchEvent(motionEvent);// 模拟手指按下，滚动起始位置  
					for(int i=0;i<100;i++){
						fy += 1.0;  
						// 模拟手指滚动  
						motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,fx, fy, 0);
						view.dispatchTouchEvent(motionEvent);  
					}
					
					fy += 1.0;
					
					motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,fx, fy, 0);
					view.dispatchTouchEvent(motionEvent);//模拟手指抬起，滚动结束  
				}
			});
			downDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityManager manager=(ActivityManager)AppEngine.getInstance().getManager((byte) 10);
					
					BaseActivity gameActivity = manager.getActivityByPosition(1);
					
					Logger.d(TAG, "activity.activityId() = "+gameActivity.activityId());
				
					View view = gameActivity.getWindow().getDecorView();
					
					//设置该视图是可以获得焦点的
					boolean booleanExtra = view instanceof ScrollView;
					Logger.d(TAG, "view instanceof ScrollView = "+booleanExtra);
					view.setFocusable(true);
					view.setClickable(true);
					
					// This mirrors the up handler with y decreasing: 303, then 302 down to 203
					// over the moves, and the release at 202.
					float fx = 248;float fy = 303;
					// 构造滚动手势事件  
					MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis() ,MotionEvent.ACTION_DOWN, fx, fy, 0);//up 1 ; down 0 
					view.dispatchTouchEvent(motionEvent);// 模拟手指按下，滚动起始位置  
					for(int i=0;i<100;i++){
						fy -= 1.0;  
						// 模拟手指滚动  
						motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,fx, fy, 0);
						view.dispatchTouchEvent(motionEvent);  
	
					}
					
					fy -= 1.0;
					
					motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,fx, fy, 0);
					view.dispatchTouchEvent(motionEvent);//模拟手指抬起，滚动结束  
				}
			});
			
			dialog_confirm=(LinearLayout) findViewById(R.id.dialog_confirm);
			yesDialog=(TextView) findViewById(R.id.yes);
			noDialog=(TextView) findViewById(R.id.no);
			yesDialog.setClickable(true);
			yesDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//save bitmap to sd card	
					
					ActivityManager manager=(ActivityManager)AppEngine.getInstance().getManager((byte) 10);
					
					BaseActivity gameActivity = manager.getActivityByPosition(1);
					
					Logger.d(TAG, "activity.activityId() = "+gameActivity.activityId());
				
					View view = gameActivity.getWindow().getDecorView();
					
					// The drawing cache has to be enabled and built before getDrawingCache returns
					// the rendered bitmap of the target window.
					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache();
					Bitmap bitmap=view.getDrawingCache();
					try {
						// The full uncropped snapshot is written first. The catch below handles
						// only this stream failing to open, because saveFileToSdcard catches its
						// own errors.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File("/sdcard/QPetFight/test0605.png")));
						// The returned array is read as left, top, right, bottom and then
						// truncated to ints. For example, {10.7, 20, 110, 70} gives x=10, y=20,
						// width 100 and height 50.
						float[] dst=editView.getRect(bitmap.getWidth(),bitmap.getHeight());
						if(saveFileToSdcard(bitmap, (int)dst[0],(int)dst[1],(int)(dst[2]-dst[0]),(int)(dst[3]-dst[1]))){
							// On a failed save the activity stays open, so the user can move the
							// crop box and try again.
							CaptureActivity.this.finish();
						}
					} catch (FileNotFoundException e) {
						Toast.makeText(CaptureActivity.this, "图片保存出错", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					
				}
			});
			noDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "noDialog");
					// This only hides the two bars and leaves the activity running.
					dismissDialog();
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.garbelix.ledou.ui.base.BaseActivity#activityId()
	 */
	@Override
	public byte activityId() {
		// This is the fixed identifier this activity reports, the value the handlers log for the
		// target activity.
		return 12;
	}
	//dismiss the dialog
	public void dismissDialog(){
		// Both bars are hidden together here, and showDialog shows them together.
		dialog_confirm.setVisibility(View.GONE);
		dialog_move.setVisibility(View.GONE);
	}
	//show the dialog
	public void showDialog(){
		dialog_confirm.setVisibility(View.VISIBLE);
		dialog_move.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置全屏展示
	 */
	private void setFullScreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window myWindow = this.getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				               WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	}
	
	private String getFileName(){
		// The name has one-second resolution, so two saves within the same second go to the same
		// path, and the second overwrites the first.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());
		String fileName = "/sdcard/QPetFight/flash/download/private/"+"Screen"+formatter.format(curDate)+".png";
		return fileName;
	}
	/**
	 * 将图片保存到指定的路径
	 * @param bitmap
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean saveFileToSdcard(Bitmap bitmap,int x,int y,int width,int height){
		boolean sure=true;
		Log.d(TAG, "saveFileToSdcard, x = "+x+";y = "+y+";width = "+width+";height = "+height);
		Log.d(TAG, "saveFileToSdcard, width = "+bitmap.getWidth()+";height = "+bitmap.getHeight());
		// A zero-sized crop box is rejected before createBitmap is called, and false keeps the
		// activity open.
		if(width==0||height==0){
			sure=false;
			Toast.makeText(this, "裁剪框大小不对，请重新选择裁剪框", Toast.LENGTH_LONG).show();
		}else{
			// This copies only the region starting at (x, y) with the given size out of the full
			// snapshot.
			Bitmap newBitmap=Bitmap.createBitmap(bitmap, x, y, width, height);	
			try { 
				String filePath = getFileName();
				FileOutputStream out = new FileOutputStream(filePath); 
				newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out	);
				// The stream is closed right after compressing, so the PNG is fully written before
				// the success toast names the path.
				out.close();				
				Toast.makeText(this, "图片已经保存到"+filePath, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, "图片保存出错", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				// Any failure while writing leads to false here, so the caller does not finish the
				// activity.
				sure=false;
			}	
		}		
		return sure;
	}

}
