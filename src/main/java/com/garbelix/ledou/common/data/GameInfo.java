/*
 * Describes one game entry, with its name, popularity and score strings, size, type, image and
 * page URLs, and comment data. It also carries a nested FlashInfo and a decoded icon Bitmap.
 * Unlike FlashInfo, this class is not Serializable. The nested constants give key strings, and
 * several differ from the field names: the type key is "type", the icon key "sIconSrc" and the
 * image keys "picUrl1", "picUrl4" and "picUrl5".
 */
package com.garbelix.ledou.common.data;

import android.graphics.Bitmap;

public class GameInfo {
	public String gameName;
	public String hot;
	public String score;
	public String singleUrl;
	public String subject;
	public String size;
	/**
	 * Stored as an int here, while FlashInfo keeps its gameId as a digit string, so moving the
	 * value between them needs parsing or formatting.
	 */
	public int gameId;
	public String picUrlFive;
	public String playUrl;
	public String gameType;
	public String iconSrc;
	public String isNetGame;
	public String starUrl;

	/**
	 * Null until assigned, so callers must check it before reading flash settings.
	 */
	public FlashInfo flashinfo;
	
	public Bitmap iconSrcBmp;
	
	public int btnState;
	public String detail;
	public String picUrlOne;
	public String picUrlFour;
	public String commentUrl;
	public String totalComments;
	public int gameRate;
	public String progress;
	/**
	 * Defaults to false.
	 */
	public boolean latest = false;	//if this is the latest new game
	/**
	 * Starts as an empty string rather than null.
	 */
	public String bbsUrl = "";
	
	public interface GameInfoColumn {
		public static final String GAME_ID = "gameId";
		public static final String GAME_NAME = "gameName";
		public static final String HOT = "hot";
		public static final String SCORE = "score";
		public static final String SUBJECT = "subject";
		public static final String GAME_TYPE = "type";
		public static final String SIZE = "size";
		public static final String PIC_URL_FIVE = "picUrl5";
		public static final String PIC_URL_FOUR = "picUrl4";
		public static final String PIC_URL_ONE = "picUrl1";
		public static final String IS_NETGAME = "isNetGame";
		public static final String COMMENT_URL = "commentUrl";
		public static final String DETAIL = "detail";
		public static final String ICON_SRC = "sIconSrc";
		
		/**
		 * Key for the decoded icon, alongside ICON_SRC for the icon source string.
		 */
		public static final String ICON_SRC_BMP = "sIconSrcBmp";
		public static final String LATEST = "latest";
		public static final String BBS_URL = "bbsUrl";
		public static final String PLAY_URL = "playUrl";
		public static final String GAME_RATE = "gameRate";
		public static final String SINGLE_URL = "singleUrl";
		public static final String STAR_URL = "starUrl";
		public static final String TOTAL_COMMENTS = "totalComments";
	}

	/**
	 * Leaves out flashinfo, iconSrcBmp, btnState, progress, isNetGame and the latest label, so
	 * logged output does not show those values.
	 */
	@Override
	public String toString() {
		return "GameInfo [bbsUrl=" + bbsUrl + ", commentUrl=" + commentUrl
				+ ", detail=" + detail + ", gameId=" + gameId + ", gameName="
				+ gameName + ", gameRate=" + gameRate + ", gameType="
				+ gameType + ", hot=" + hot + ", iconSrc=" + iconSrc
				+ latest + ", picUrlFive=" + picUrlFive + ", picUrlFour="
				+ picUrlFour + ", picUrlOne=" + picUrlOne + ", playUrl="
				+ playUrl + ", score=" + score + ", singleUrl=" + singleUrl
				+ ", size=" + size + ", starUrl=" + starUrl + ", subject="
				+ subject + ", totalComments=" + totalComments + "]";
	}

}
