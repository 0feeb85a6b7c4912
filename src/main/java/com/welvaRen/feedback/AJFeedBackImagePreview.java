/*
 * Shows a screenshot preview screen whose image comes from the static m_screenShotBitmap, which
 * other code sets before the activity opens. onCreate loads the layout, builds a delete button in
 * the title bar, sets the title, shows the bitmap and wires the button. Releasing the delete
 * button clears the shared bitmap and closes the screen, so later readers of the field see null.
 */
package com.welvaRen.feedback;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

public class AJFeedBackImagePreview extends AJActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_blog_imageshow"));
		findViewById();
		setBlogTitle();
		setView();
		setListener();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private ImageView m_originalImage;
	private Button mDeleBt;
	/**
	 * Shared across instances and set from outside; setView shows it only if it is non-null, and
	 * deleteAction resets it to null.
	 */
	public static Bitmap m_screenShotBitmap;

	private void findViewById()
	{
		m_originalImage = (ImageView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_screenShotImage"));
		
		//添加删除按钮
		{
			mDeleBt = new Button(this);
			mDeleBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
			mDeleBt.setText(" 删除  ");
			mDeleBt.setTextColor(Color.BLACK);
			// The button is created in code rather than the layout and placed in the title bar
			// through the base activity's SetTitleView.
			SetTitleView(mDeleBt, (byte) 2, 2);
		}
	}

	private void setBlogTitle()
	{
		SetTitle("图片预览");
	}

	private void setListener()
	{
		mDeleBt.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The touch listener swaps the pressed and normal drawables by hand, because the
				// button has no state-list background.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mDeleBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit_pressed"));
					mDeleBt.setTextColor(Color.WHITE);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mDeleBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
					mDeleBt.setTextColor(Color.BLACK);
					deleteAction();
				}
				// Returning false leaves the event unconsumed, so the view's default touch
				// handling still runs after this listener.
				return false;
			}
		});
	}
	
	private void deleteAction()
	{
		m_screenShotBitmap = null;
		AJFeedBackImagePreview.this.finish();
	}

	private void setView()
	{
		if(m_screenShotBitmap != null) m_originalImage.setImageBitmap(m_screenShotBitmap);
	}
}
