/*
 * Plain holder for one plugin's download details and a checked flag. It has simple getters and
 * setters and does no encoding, comparison or copying of its own. Defaults are empty strings,
 * version "0.0", size 0 and unchecked, so a fresh instance reads as a not-yet-selected entry with
 * no URL.
 */
package MTT;

public class PluginRspInfo {

	private static final String TAG = "PluginRspInfo";

	/**
	 * 插件下载地址
	 */
	private String sDownLoadUrl = "";

	/**
	 * 插件版本号
	 */
	private String sVersion = "0.0";

	/**
	 * 插件文件大小
	 */
	private long iFileSize = 0;

	/**
	 * 当前插件名称
	 */
	private String sPluginName = "";

	/**
	 * 插件描述
	 */
	private String sDescription = "";

	/**
	 * 插件提示信息
	 */
	private String sTips = "";

	/**
	 * 当前插件当否选中要下载 可更新
	 */
	private boolean bPluginChecked = false;

	public void setSDescription(String desc) {
		sDescription = desc;
	}

	public String getSDescription() {
		return sDescription;
	}

	public String getSTips() {
		return sTips;
	}

	public void setSTips(String tips) {
		sTips = tips;
	}

	public void setSPluginName(String sName) {
		sPluginName = sName;
	}

	public String getSPluginName() {
		return sPluginName;
	}

	/**
	 * Only this setter changes the flag read by isPluginChecked; nothing else in the class resets
	 * it.
	 */
	public void setPluginChecked(boolean isChecked) {
		bPluginChecked = isChecked;
	}

	public boolean isPluginChecked() {
		return bPluginChecked;
	}

	public void setSDownLoadUrl(String url) {
		sDownLoadUrl = url;
	}

	public String getSDownLoadUrl() {
		return sDownLoadUrl;
	}

	public void setSVersion(String version) {
		sVersion = version;
	}

	public String getSVersion() {
		return sVersion;
	}

	public void setIFileSize(long fileSize) {
		iFileSize = fileSize;
	}

	public long getIFileSize() {
		return iFileSize;
	}
}
