/*
 * Holds the data behind one game's detail view: a description, snapshot list, banner and icon
 * URLs, customer contact details, customer service and player group lists, an announcement and a
 * comment URL. The nested constants name a key for each field. toString prints the array fields
 * element by element.
 */
package com.garbelix.ledou.common.data;

import java.util.Arrays;

public class GameDetailInfo {

	public String desc;
	/**
	 * Any of the three arrays may be left null, and Arrays.toString then prints "null" instead of
	 * throwing.
	 */
	public String[] snapshotArr;
	public String bannerUrl;
	public String iconUrl;
	
	public String customerTel;
	public String customerEmail;
	public String complainEmail;
	
	public String[] customerServiceArr;
	public String[] playerGroupArr;
	
	public String announcement;
	public String commentUrl;
	
	public interface GameDetailInfoColumn {
		public static final String DESC = "desc";
		public static final String SNAPSHOT = "snapshot";
		/**
		 * These two keys spell "URL" in capitals, unlike the field names bannerUrl and iconUrl.
		 */
		public static final String BANNER_URL = "bannerURL";
		public static final String ICON_URL = "iconURL";
		
		public static final String CUSTOMER_TEL = "customerTel";
		public static final String CUSTOMER_EMAIL = "customerEmail";
		public static final String COMPLAIN_EMALI = "complainEmail";
		
		public static final String CUSTOMER_SERVICE = "customerService";
		public static final String PLAYER_GROUP = "playerGroup";
		
		public static final String ANNOUNCEMENT = "announcement";
		public static final String COMMENT_URL = "commentUrl";
		
	}

	@Override
	public String toString() {
		return "GameDetailInfo [desc=" + desc + ", snapshotArr="
				+ Arrays.toString(snapshotArr) + ", bannerUrl=" + bannerUrl
				+ ", iconUrl=" + iconUrl + ", customerTel=" + customerTel
				+ ", customerEmail=" + customerEmail + ", complainEmail="
				+ complainEmail + ", customerServiceArr="
				+ Arrays.toString(customerServiceArr) + ", playerGroupArr="
				+ Arrays.toString(playerGroupArr) + ", announcement="
				+ announcement + ", commentUrl=" + commentUrl + "]";
	}
	
	
}
