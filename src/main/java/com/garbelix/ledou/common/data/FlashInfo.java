package com.garbelix.ledou.common.data;

import com.garbelix.ledou.utils.Logger;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlashInfo implements Serializable {
	public static final String DISPLAY_MOD_FULL = "full";
	public static final String DISPLAY_MOD_WINDOW = "window";

	/**
	 * Allowed values for iconConfig, which defaults to ICON_CONFIG_NORMAL.
	 */
	public static final int ICON_CONFIG_NULL = 0;
	public static final int ICON_CONFIG_NORMAL = 1;
	public static final int ICON_CONFIG_AUTO = 2;

	private static final long serialVersionUID = 8432202761046662083L;
	public String GUID;
	public String QUA;
	public String cookie;
	public String displayMode;
	public String zoom;
	public String fastLinkUrl;
	public String flashFilePath;
	public String flashUrl;
	public String flashVars;
	public String gameName;
	public String imtt;
	public String imtt2;
	public String imttsapi;
	public String mainver;
	public String minver;
	public String newlist;
	public String specInfo;
	public String actionName;
	public String swfDownloadUrl;
	public byte[] gameIcon;
	public String gameIconUrl;
	/**
	 * Stays 0 until assigned.
	 */
	public long time = 0;
	/**
	 * Stays null until setId finds an id or code assigns one directly.
	 */
	public String gameId = null;

	public String flashPlayUrl = null;
	public int iconConfig = ICON_CONFIG_NORMAL;
	
	/**
	 * Defaults to 1 until assigned.
	 */
	public int orientation = 1;

	private static final String TAG = "FlashInfo";

	/**
	 * Finds the first "gameId=" followed by digits anywhere in fastLinkUrl, so
	 * "...?gameId=123&x=1" stores "123" and returns true. With no match, gameId keeps its previous
	 * value and false is returned. fastLinkUrl must be set to a non-null value before the call,
	 * because the matcher is built from it.
	 */
	public boolean setId() {
		boolean result = false;
		Pattern p = Pattern.compile("gameId=[0-9]+");

		Matcher m = p.matcher(fastLinkUrl);

		Logger.d(TAG, "fastLinkUrl = " + fastLinkUrl);
		String gameid = null;
		if (m.find()) {
			gameid = m.group();
			// skip the "gameId=" prefix
			this.gameId = gameid.substring(7);
			Logger.d(TAG, "gameId = " + gameId);
			result = true;
		}

		return result;
	}

	public static String getId(String imtt) {
		Logger.d(TAG, "flashUrl = " + imtt);
		String gameid = "";
		Pattern p = Pattern.compile("imtt://([0-9]+)/");
		Matcher m = p.matcher(imtt);
		if (m.find()) {
			gameid = m.group(1);
			Logger.d(TAG, "gameId = " + gameid);
		}
		return gameid;
	}

	/**
	 * Same extraction for file names, where the digits follow "imtt___" and end at an underscore,
	 * so "imtt___4567_x.swf" gives "4567". Returns an empty string when the pattern is absent.
	 */
	public static String getIdFromFilename(String filename) {
		Logger.d(TAG, "filename = " + filename);
		String gameid = "";
		Pattern p = Pattern.compile("imtt___([0-9]+)_");
		Matcher m = p.matcher(filename);
		if (m.find()) {
			gameid = m.group(1);
			Logger.d(TAG, "gameId = " + gameid);
		}
		return gameid;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public String getGameId() {
		return gameId;
	}

	/**
	 * Key strings that are mostly the lowercase field names, though IMTTS and DATA match no field
	 * of this class.
	 */
	public interface FlashInfoColumn {
		public static final String GUID = "guid";
		public static final String QUA = "qua";
		public static final String MINVER = "minver";
		public static final String MAINVER = "mainver";
		public static final String COOKIE = "cookie";
		public static final String FLASHVARS = "flashvars";
		public static final String SPECINFO = "specinfo";
		public static final String IMTTSAPI = "imttsapi";
		public static final String NEWLIST = "newlist";
		public static final String IMTT = "imtt";
		public static final String IMTTS = "imtts";
		public static final String DATA = "data";
		public static final String DISPLAYMOD = "displaymode";
		public static final String ZOOM = "zoom";
		public static final String GAMENAME = "gamename";
	}

	@Override
	public String toString() {
		return "FlashInfo [GUID=" + GUID + ", QUA=" + QUA + ", cookie="
				+ cookie + ", displayMode=" + displayMode + ", fastLinkUrl="
				+ fastLinkUrl + ", flashPlayUrl=" + flashPlayUrl
				+ ", flashUrl=" + flashUrl + ", flashVars=" + flashVars
				+ ", gameId=" + gameId + ", gameName=" + gameName + ", imtt="
				+ imtt + ", imtt2=" + imtt2 + ", imttsapi=" + imttsapi
				+ ", iconConfig=" + iconConfig + ", mainver=" + mainver
				+ ", minver=" + minver + ", newlist=" + newlist
				+ ", orientation=" + orientation + ", specInfo=" + specInfo
				+ ", time=" + time + ", zoom=" + zoom + 
				"actionName=" + actionName + 
				"swfDownloadUrl=" + swfDownloadUrl + "]";
	}

}
