/*
 * Wraps a single ImageView in a RelativeLayout and exposes it through the public imageView field,
 * next to public id, type and tag fields. Both constructors add that ImageView as the only child.
 */
package com.welvaRen.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AJImage extends RelativeLayout{
	
	public long id;
	public byte type;
	public String tag;

	public ImageView imageView;
	
	public AJImage(Context context)
	{
		super(context);
		imageView = new ImageView(context);
		addView(imageView);
	}
	
	public AJImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView);
	}
}
