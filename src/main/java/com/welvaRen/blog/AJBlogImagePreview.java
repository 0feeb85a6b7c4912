/*
 * Shows a full-size image on its own screen. It loads a layout found by name through reflection,
 * finds the image view, sets a fixed title and displays the bitmap that another class left in the
 * shared static field. Nothing is shown when that field is null.
 */
package com.welvaRen.blog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

public class AJBlogImagePreview extends AJActivity{

	private ImageView m_originalImage;
	/**
	 * Shared handoff: AJBlogNoEditShare downscales, replaces and later nulls this same bitmap, so
	 * it must be set before this screen is created.
	 */
	public static Bitmap m_screenShotBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_blog_imageshow"));

		findViewById();
		setBlogTitle();
		setView();
		setListener();

	}

	private void findViewById() {
		m_originalImage = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_blogShare_screenShotImage"));

	}

	private void setBlogTitle() {

		SetTitle("图片预览");
	}

	private void setListener() {
	}

	private void setView() {
		if (m_screenShotBitmap != null) {
			m_originalImage.setImageBitmap(m_screenShotBitmap);
		}
	}
}
