/*
 * Holds one user's qq, nickname, sid, image URL, image bytes and decoded Bitmap. The nested
 * constants give a key for every field except the Bitmap, and toString prints the Bitmap but
 * leaves out the byte array.
 */
package com.garbelix.ledou.common.data;

import android.graphics.Bitmap;

public class UserInfo {

	public String qq;
	public String nickname;
	public String sid;
	public String imgurl;
	/**
	 * Raw image bytes kept beside imgBmp, which holds the decoded form.
	 */
	public byte[] imgArr;
	
	public Bitmap imgBmp;
	
	public interface UserInfoColumn {
		public static final String SID = "sid";
		public static final String NICKNAME = "nickname";
		public static final String QQ = "qq";
		public static final String IMGURL = "imgurl";
		public static final String IMGARR = "imgarr";
	}

	@Override
	public String toString() {
		return "UserInfo [imgBmp=" + imgBmp + ", imgurl=" + imgurl
				+ ", nickname=" + nickname + ", qq=" + qq + ", sid=" + sid
				+ "]";
	}
	
}
