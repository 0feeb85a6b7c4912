/*
 * Holds one classification entry, made of an id, a picture URL and a title, plus a decoded Bitmap.
 * The nested constants give a key string for each of the three string fields.
 */
package com.garbelix.ledou.common.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ClassifyInfo implements Serializable{

	private static final long serialVersionUID = 6835963525656019238L;
	/**
	 * Marked transient, so Java serialization skips it and a deserialized copy has this null until
	 * the picture is decoded again.
	 */
	public transient Bitmap picBmp;
	public String subId;
	public String picUrl;
	public String title;

	public interface ClassifyInfoColumn {
		public static final String SUB_ID = "subId";
		public static final String PIC_URL = "picUrl";
		public static final String TITLE = "title";
	}
	
	@Override
	public String toString() {
		return "ClassifyInfo [picBmp=" + picBmp + ", picUrl=" + picUrl
				+ ", subId=" + subId + ", title=" + title + "]";
	}
	
}
