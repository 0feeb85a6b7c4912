/*
 * Shows frames rendered into an int pixel array on a SurfaceView and forwards key, touch and text
 * input to a FlashTrack. The size starts at 480x320. setLandscape, or the first surfaceChanged
 * while no bitmap exists, runs setWH. setWH orients and zooms the size, pushes it to the track and
 * the layout, and creates an RGB_565 bitmap. surfaceChanged then makes iPixels match width times
 * height and tells the track to refresh. doDraw copies a rectangle of iPixels into the bitmap and
 * posts it at iPosx/iPosy. Touch input is shifted by the same offset.
 */
package com.garbelix.ledou.engine.flash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.garbelix.ledou.ui.PlayerActivity;
import com.garbelix.ledou.utils.Logger;

import java.lang.reflect.Method;

public class FlashView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {
	
	private Paint iPaint;
	public static final int AMUSE_SCREEN_WIDTH = 480;
	public static final int AMUSE_SCREEN_HEIGHT = 320;
	private int iWidth;
	private int iHeight;
 	private SurfaceHolder iSurfaceHolder;
 	private Activity iActivity;
 	
	private static final int MILLIS_WAIT_MAX = 5000;
	int m_ErrorRtn;
	private int landScape=-1;
	/**
	 * Any message, whatever its content, triggers iTrack.notifyEx on the looper this handler was
	 * bound to at construction.
	 */
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			iTrack.notifyEx();
		}
	};
	
	protected GestureDetector mGestureDetector;

	protected Bitmap iBitmap;
	
	protected int iPosx;
	protected int iPosy;
 	protected boolean iBeginMenu = false;
 	
 	
	/**
	 * The zoom is stored before init. landScape starts at -1, so the first setWH applies the zoom
	 * without swapping sides.
	 */
	public FlashView(Activity aActivity, FlashTrack aTrack, boolean focus, final float wzoom, final float hzoom) {
		super(aActivity);
		iActivity = aActivity;
		iWidth = AMUSE_SCREEN_WIDTH;
		iHeight = AMUSE_SCREEN_HEIGHT;
		iTrack = aTrack;
		

		setZoom(wzoom, hzoom);
 		
		init();
		if(focus) {			
			setFocus();
		}
	}
	
	private void init() {
		iPosx = 0;
		iPosy = 0;

		iPaint = new Paint();
		iSurfaceHolder = getHolder();
		iSurfaceHolder.addCallback(this);
		iSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		iSurfaceHolder.setFormat(PixelFormat.OPAQUE); 
		try {
			// On SDK levels above 4 it calls setZOrderOnTop(true) through reflection. Any failure
			// is only printed, and setup goes on.
			int version = Integer.parseInt(Build.VERSION.SDK);
		    if(version > 4) { 
		    	 Class cls = this.getClass();
		    	    Method m = cls.getMethod("setZOrderOnTop", boolean.class);
		    	    m.setAccessible(true);
		    	    m.invoke(this, true);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setFocusable(true);
		mGestureDetector = new GestureDetector(this);
	}
	
	 public void setTrack(FlashTrack aTrack) {
			iTrack = aTrack;
		}
	 
	public void setDrawPos(int aPosx, int aPosy) {
		iPosx = aPosx;
		iPosy = aPosy;
	}	   

	/**
	 * Swaps width and height to match the requested orientation, then applies the zoom. If the
	 * orientation already matches, it returns early; the zoom is always applied to the unzoomed
	 * size, so it is never applied twice.
	 */
	public void setWH()
	{
		Logger.i("FlashView", "Landscape ="+landScape);
		// Once zoomed, it starts from the stored unzoomed size.
		int w = iZoomed ? iRawWidth : iWidth;
		int h = iZoomed ? iRawHeight : iHeight;
		// Example: landScape 1 with 320x480 swaps to 480x320. A side that already matches returns
		// early, except at -1, which goes on to zoom unswapped.
		if((landScape==1&& w<h)
				||(landScape==0&&w>h)){
			int tmp = w;
			w = h;
			h = tmp;
		} else if(landScape!=-1){
			return ;
    	}
		iRawWidth = w;
		iRawHeight = h;
		iZoomed = true;

		// The width is truncated, then masked down to a multiple of 4: 320 × 1.33 = 425.6, which
		// becomes 425, then 424.
		iWidth=(int)(w*wzoom)&0xfffffc;
		iHeight=(int)(h*hzoom);
		Logger.i("FlashView", "Landscape ="+landScape+" width 2 = "+iWidth+"height 2 = "+iHeight);
		
		if(iTrack != null) {	
			setBmpMaxSize(iWidth, iHeight);
			// The layout is resized and centered on the UI thread only when a zoom factor is not
			// 1. The cast needs the host to be a PlayerActivity.
			if(wzoom!=1||hzoom!=1){
				iActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(iWidth, iHeight);
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						((PlayerActivity)iActivity).updateView(FlashView.this,lp);
					}
				});
			}
			iTrack.setMaxSize(iWidth, iHeight);
			iTrack.resizeRect(iWidth, iHeight);
			Logger.i("FlashView", "setLandscape ="+landScape+" iWidth 3 = "+iWidth+"iHeight 3 = "+iHeight);
		// Created only when a track is set. Otherwise iBitmap stays null, and the next
		// surfaceChanged calls setWH again.
		iBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
		}		
	 }
	public void setLandscape(int result) {
		Logger.d("FlashView","[setLandscape] result:"+result);
		// Any positive result requests landscape. setWH resizes only for 1, 0 or -1, so other
		// values only change the requested orientation.
		iActivity.setRequestedOrientation(result>0?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		landScape = result;
		setWH();
	}

	public void showInput(){
		((PlayerActivity)iActivity).showInput();
	}
	
	
	public void setBmpMaxSize(int aWidth, int aHeight)
	{
		iWidth = aWidth;
		iHeight = aHeight;
	}
	
	public int getMaxWidth()
	{
		return iWidth;
	}
	
	public int getMaxHeight()
	{
		return iHeight;
	}
	
	FlashTrack iTrack;
	protected boolean iViewDetached = false;


	protected boolean setFocus = false;
	public boolean isDetached() {
		return iViewDetached;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		// While the menu is open, every key gets the default handling.
		if(iBeginMenu) return super.onKeyDown(keyCode, event);
		
		// Back, menu, call, volume and alt keys all fall to the default handling. Every other key
		// goes to the track with code 0 and is consumed.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_MENU:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
			
			break;
		default:
			iTrack.onKeyEvnet(0, keyCode);
			return true;
		}
			
			return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{	
		if(iBeginMenu) return super.onKeyUp(keyCode, event);
		
		// Mirrors onKeyDown, sending code 1 for release.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
			return super.onKeyUp(keyCode, event);	
		default  :
			iTrack.onKeyEvnet(1, keyCode);
			return true;
		}
		
		return super.onKeyUp(keyCode, event);	
	}
	
	
	/**
	 * Also clears the static g_PixelsLast, so the next surfaceChanged allocates a fresh buffer. It
	 * runs from surfaceDestroyed only when isDetached already reports true.
	 */
	private synchronized void detachedFromWindow()
	{
		Logger.i("FlashView", "onDetachedFromWindow: " + this);		
		iViewDetached = true;
		
		iBitmap = null;
		iPixels = null;
		g_PixelsLast = null;
		setFocus = false;		
	}	

	/**
	 * Shared by all instances, so a new view can reuse the last buffer when the pixel count
	 * matches.
	 */
	protected static int[] g_PixelsLast;
	
	public boolean hasKeyboard(){
		Configuration configuration = this.getResources().getConfiguration();
		
		// True when the configuration reports a keyboard type beyond none.
		return (configuration.keyboard > Configuration.KEYBOARD_NOKEYS) ? true : false;
	}
	
	
	
	private float wzoom=1;
	private float hzoom=1;
	/**
	 * The oriented, unzoomed size that setWH zooms from once iZoomed is set.
	 */
	private int iRawWidth;
	private int iRawHeight;
	private boolean iZoomed = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d("FlashView", "onTouchEvent");		
		if(iBeginMenu) return super.onTouchEvent(event);
		
		if(!setFocus) {
			setFocus();
			setFocus = true;
		}
			
		// Shifted by the draw offset, so coordinates are relative to the bitmap origin.
		int x = (int)event.getX() - iPosx;
		int y = (int)event.getY() - iPosy;
		
		float presure = event.getPressure();
		float size = event.getSize();
						
		// Down sends codes 0, 1 and 3; move sends 0 and 4; up sends 2 and 5, all as pointer 0.
		// Other actions send nothing but are still consumed.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iTrack.onMotion(0, x, y, size, size, presure, 0);
			iTrack.onMotion(1, x, y, size, size, presure, 0);
			iTrack.onMotion(3, x, y, size, size, presure, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			iTrack.onMotion(0, x, y, size, size, presure, 0);
			iTrack.onMotion(4, x, y, size, size, presure, 0);
			break;
		case MotionEvent.ACTION_UP:
		    iTrack.onMotion(2, x, y, size, size, presure, 0);			
			iTrack.onMotion(5, x, y, size, size, presure, 0);
			break;
		}	
		
		return true;
	}
	
	public void destory() {
		iBitmap = null;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.i("FlashView", "surfaceCreated: " + this);
	}
	
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.i("FlashView", "surfaceDestroyed: " + this );
		Logger.i("FlashView", "surface isDetached: " + isDetached());
		
		if(isDetached())
			detachedFromWindow();
	}                                                                                          
	
	
	public void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
		Logger.i("FlashView", "surfaceChanged  width="+iWidth+"height="+iHeight);
		// setWH runs here only while no bitmap exists.
		if(iBitmap==null){
			setWH();
		}
		
		// For 480x320 the buffer needs 153600 ints. A static buffer of exactly that length is
		// reused; otherwise a new one is made and stored as the shared buffer.
		if(iPixels == null || iPixels.length != (iWidth * iHeight)) {
			if(g_PixelsLast != null && g_PixelsLast.length == (iWidth * iHeight)) {
				iPixels = g_PixelsLast;
			} else {
				iPixels = new int[iWidth * iHeight];
				g_PixelsLast = iPixels;
			}
		}
		
		iViewDetached = false;
		
		// With the buffer ready, the track is told to refresh and is notified.
		if(iTrack != null) {
			iTrack.refreshStage();
			iTrack.notifyEx();
		}
    }


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A KEYCODE_UNKNOWN event with characters carries text typed at once. That text is
		// inserted at the selection start, and the cursor moves past it.
		if(event.getKeyCode()==KeyEvent.KEYCODE_UNKNOWN)
		{
			String input=event.getCharacters();
			if(input==null||"".equals(input))
			{
				return true;
			}
			String content=iTrack.textFieldGetText();
			if(content==null) content="";
			int lastCursor=0;
			try{
			lastCursor=iTrack.selectionGetStartIndex();
				// Example: content "abc", cursor 1, input "XY" gives "aXYbc" with the cursor at 3.
				// A cursor outside 0 to the length throws in substring; the text is left unchanged
				// and the error is logged.
				iTrack.textFieldSetText(content.substring(0, lastCursor).concat(input).concat(content.substring(lastCursor)));			
				iTrack.selectionSetIndex(lastCursor+input.length());
			}catch(Exception e){
				Logger.w("FlashView", "input Excption:content:"+content+"--lastCursor:"+lastCursor);
			}
			return true;
		}
		
			return super.dispatchKeyEvent(event);
	}


	/**
	 * Synchronized with detachedFromWindow, so buffers are not cleared mid-draw.
	 */
	public synchronized void doDraw(int aX, int aY, int aWidth, int aHeight)
	{		
     	if(iBitmap != null) {
     		
			try {
				// Offset 0 and stride aWidth read iPixels as a packed aWidth×aHeight block from
				// index 0, written to the bitmap at aX,aY. The whole bitmap is then posted.
				iBitmap.setPixels(iPixels, 0, aWidth, aX, aY, aWidth, aHeight);
				
				if(iSurfaceHolder != null) {
					Canvas c = iSurfaceHolder.lockCanvas();
					if(c != null) {
						c.drawBitmap(iBitmap, iPosx, iPosy, iPaint);
						iSurfaceHolder.unlockCanvasAndPost(c);
					}
					else {
						Logger.i("FlashView", "doDraw: fail to lock canvas");
					}
				}
			} catch (Exception e) {
				Logger.i("FlashView", "doDraw: x = " + aX + "; y = " + aY + "; width = " + aWidth + "; height = " + aHeight);
				Logger.i("FlashView", "doDraw: iBitmap.width = " + iBitmap.getWidth() + "; iBitmap.height = " + iBitmap.getHeight());
				e.printStackTrace();
				// After a failed copy or post, the track is asked to resize to the current size.
				iTrack.resizeRect(iWidth, iHeight);
			}
		}
			
	}
        

	public void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		requestFocusFromTouch();
	}
	/**
	 * The gesture callbacks only log. Only MultiTouchFlashView feeds events to mGestureDetector.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Logger.i("MyGesture","onDown");
		return true;
	}
	private void setZoom(float z1, float z2) {
		wzoom=z1;
		hzoom=z2;
		
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		Logger.i("MyGesture","onShowPress");
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Logger.i("MyGesture","onSingleTapUp");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Logger.i("MyGesture","onFling");
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Logger.i("MyGesture","onScroll");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Logger.i("MyGesture","onLongPress");
		
	}

	public int[] getiPixels() {
		return iPixels;
	}

	public void setiPixels(int[] iPixels) {
		this.iPixels = iPixels;
	}

	/**
	 * After surfaceChanged it holds iWidth*iHeight pixels, row by row.
	 */
	protected int[] iPixels;

}
