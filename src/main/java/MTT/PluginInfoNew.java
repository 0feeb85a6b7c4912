/*
 * Describes one plugin as a JCE struct of fifteen tagged fields: identity strings, several URLs, a
 * boot-load flag, a status byte and a file size. writeTo and readFrom walk the fields in the same
 * tag order, 0 to 14. Tags 0 to 4 are always written and are read as required, while the rest are
 * read as optional. readFrom stores every decoded value through the setters, and display renders
 * the same fields by name into a StringBuilder.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 单个插件信息
 */
public final class PluginInfoNew extends JceStruct {

	public String className() {
		return "MTT.PluginInfoNew";
	}

	/**
	 * Every field already holds its initializer value (empty strings, false, 0), so these calls
	 * leave those defaults in place.
	 */
	public PluginInfoNew() {
		setSID(this.sID);
		setSVersion(this.sVersion);
		setSType(this.sType);
		setSName(this.sName);
		setSDllName(this.sDllName);
		setSDescription(this.sDescription);
		setSCreator(this.sCreator);
		setSDownloadUrl(this.sDownloadUrl);
		setSHomepageUrl(this.sHomepageUrl);
		setSUpdatepageUrl(this.sUpdatepageUrl);
		setSIconUrl(this.sIconUrl);
		setBBootLoad(this.bBootLoad);
		setIStatus(this.iStatus);
		setSTip(this.sTip);
		setIFileSize(this.iFileSize);
	}

	/**
	 * Arguments map one-to-one to the fields in tag order, from sID at tag 0 through iFileSize at
	 * tag 14.
	 */
	public PluginInfoNew(String sID, String sVersion, String sType,
			String sName, String sDllName, String sDescription,
			String sCreator, String sDownloadUrl, String sHomepageUrl,
			String sUpdatepageUrl, String sIconUrl, boolean bBootLoad,
			byte iStatus, String sTip, long iFileSize) {
		setSID(sID);
		setSVersion(sVersion);
		setSType(sType);
		setSName(sName);
		setSDllName(sDllName);
		setSDescription(sDescription);
		setSCreator(sCreator);
		setSDownloadUrl(sDownloadUrl);
		setSHomepageUrl(sHomepageUrl);
		setSUpdatepageUrl(sUpdatepageUrl);
		setSIconUrl(sIconUrl);
		setBBootLoad(bBootLoad);
		setIStatus(iStatus);
		setSTip(sTip);
		setIFileSize(iFileSize);
	}

	/**
	 * 插件ID
	 */
	public String sID = "";

	public String getSID() {
		return sID;
	}

	public void setSID(String sID) {
		this.sID = sID;
	}

	/**
	 * 版本号
	 */
	public String sVersion = "";

	public String getSVersion() {
		return sVersion;
	}

	public void setSVersion(String sVersion) {
		this.sVersion = sVersion;
	}

	/**
	 * 类型
	 */
	public String sType = "";

	public String getSType() {
		return sType;
	}

	public void setSType(String sType) {
		this.sType = sType;
	}

	/**
	 * 插件名称
	 */
	public String sName = "";

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	/**
	 * 文件名
	 */
	public String sDllName = "";

	public String getSDllName() {
		return sDllName;
	}

	public void setSDllName(String sDllName) {
		this.sDllName = sDllName;
	}

	/**
	 * 描述
	 */
	public String sDescription = "";

	public String getSDescription() {
		return sDescription;
	}

	public void setSDescription(String sDescription) {
		this.sDescription = sDescription;
	}

	/**
	 * 开发者
	 */
	public String sCreator = "";

	public String getSCreator() {
		return sCreator;
	}

	public void setSCreator(String sCreator) {
		this.sCreator = sCreator;
	}

	/**
	 * 下载地址
	 */
	public String sDownloadUrl = "";

	public String getSDownloadUrl() {
		return sDownloadUrl;
	}

	public void setSDownloadUrl(String sDownloadUrl) {
		this.sDownloadUrl = sDownloadUrl;
	}

	/**
	 * 首页地址
	 */
	public String sHomepageUrl = "";

	public String getSHomepageUrl() {
		return sHomepageUrl;
	}

	public void setSHomepageUrl(String sHomepageUrl) {
		this.sHomepageUrl = sHomepageUrl;
	}

	/**
	 * 更新页地址
	 */
	public String sUpdatepageUrl = "";

	public String getSUpdatepageUrl() {
		return sUpdatepageUrl;
	}

	public void setSUpdatepageUrl(String sUpdatepageUrl) {
		this.sUpdatepageUrl = sUpdatepageUrl;
	}

	/**
	 * 图标地址
	 */
	public String sIconUrl = "";

	public String getSIconUrl() {
		return sIconUrl;
	}

	public void setSIconUrl(String sIconUrl) {
		this.sIconUrl = sIconUrl;
	}

	/**
	 * 是否启动加载
	 */
	public boolean bBootLoad = false;

	public boolean getBBootLoad() {
		return bBootLoad;
	}

	public void setBBootLoad(boolean bBootLoad) {
		this.bBootLoad = bBootLoad;
	}

	/**
	 * 状态
	 */
	public byte iStatus = 0;

	public byte getIStatus() {
		return iStatus;
	}

	public void setIStatus(byte iStatus) {
		this.iStatus = iStatus;
	}

	/**
	 * 提示信息
	 */
	public String sTip = "";

	public String getSTip() {
		return sTip;
	}

	public void setSTip(String sTip) {
		this.sTip = sTip;
	}

	/**
	 * 文件大小
	 */
	public long iFileSize = 0;

	public long getIFileSize() {
		return iFileSize;
	}

	public void setIFileSize(long iFileSize) {
		this.iFileSize = iFileSize;
	}

	/**
	 * Compares all fifteen fields in tag order with JceUtil.equals and stops at the first
	 * mismatch.
	 */
	public boolean equals(Object o) {
		PluginInfoNew t = (PluginInfoNew) o;
		return (JceUtil.equals(this.sID, t.sID))
				&& (JceUtil.equals(this.sVersion, t.sVersion))
				&& (JceUtil.equals(this.sType, t.sType))
				&& (JceUtil.equals(this.sName, t.sName))
				&& (JceUtil.equals(this.sDllName, t.sDllName))
				&& (JceUtil.equals(this.sDescription, t.sDescription))
				&& (JceUtil.equals(this.sCreator, t.sCreator))
				&& (JceUtil.equals(this.sDownloadUrl, t.sDownloadUrl))
				&& (JceUtil.equals(this.sHomepageUrl, t.sHomepageUrl))
				&& (JceUtil.equals(this.sUpdatepageUrl, t.sUpdatepageUrl))
				&& (JceUtil.equals(this.sIconUrl, t.sIconUrl))
				&& (JceUtil.equals(this.bBootLoad, t.bBootLoad))
				&& (JceUtil.equals(this.iStatus, t.iStatus))
				&& (JceUtil.equals(this.sTip, t.sTip))
				&& (JceUtil.equals(this.iFileSize, t.iFileSize));
	}

	/**
	 * If super.clone throws, the assert fires only when assertions are enabled; otherwise null is
	 * returned.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false; // should not happen
		}
		return o;
	}

	/**
	 * Tag numbers here must stay in step with readFrom, or a decoded object gets values in the
	 * wrong fields.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.sID, 0);
		_os.write(this.sVersion, 1);
		_os.write(this.sType, 2);
		_os.write(this.sName, 3);
		_os.write(this.sDllName, 4);
		// Optional strings from tag 5 on are skipped when null, so a null field leaves that tag
		// out of the output instead of writing it.
		if (null != this.sDescription) {
			_os.write(this.sDescription, 5);
		}
		if (null != this.sCreator) {
			_os.write(this.sCreator, 6);
		}
		if (null != this.sDownloadUrl) {
			_os.write(this.sDownloadUrl, 7);
		}
		if (null != this.sHomepageUrl) {
			_os.write(this.sHomepageUrl, 8);
		}
		if (null != this.sUpdatepageUrl) {
			_os.write(this.sUpdatepageUrl, 9);
		}
		if (null != this.sIconUrl) {
			_os.write(this.sIconUrl, 10);
		}
		// The flag, status byte and size are primitives and cannot be null, so they are always
		// written.
		_os.write(this.bBootLoad, 11);
		_os.write(this.iStatus, 12);
		if (null != this.sTip) {
			_os.write(this.sTip, 13);
		}
		// Tag 14 is written last, matching the final read in readFrom.
		_os.write(this.iFileSize, 14);
	}

	/**
	 * The boolean second argument marks a tag as required; tags 0 to 4 must be present in the
	 * input, while tags 5 to 14 may be missing.
	 */
	public void readFrom(JceInputStream _is) {
		this.setSID(_is.readString(0, true));
		this.setSVersion(_is.readString(1, true));
		this.setSType(_is.readString(2, true));
		this.setSName(_is.readString(3, true));
		this.setSDllName(_is.readString(4, true));
		this.setSDescription(_is.readString(5, false));
		this.setSCreator(_is.readString(6, false));
		this.setSDownloadUrl(_is.readString(7, false));
		this.setSHomepageUrl(_is.readString(8, false));
		this.setSUpdatepageUrl(_is.readString(9, false));
		this.setSIconUrl(_is.readString(10, false));
		// For primitive reads the current field value is passed in and comes back when tag 11 is
		// absent, so a missing flag keeps false on a fresh instance.
		this.setBBootLoad(_is.read(bBootLoad, 11, false));
		this.setIStatus(_is.read(iStatus, 12, false));
		this.setSTip(_is.readString(13, false));
		// iFileSize is a long, so sizes past the int range, such as 3000000000 bytes, still fit.
		this.setIFileSize(_is.read(iFileSize, 14, false));
	}

	/**
	 * Writes each field with its name at indentation _level into _os, in the same order as the
	 * tags.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sID, "sID");
		_ds.display(this.sVersion, "sVersion");
		_ds.display(this.sType, "sType");
		_ds.display(this.sName, "sName");
		_ds.display(this.sDllName, "sDllName");
		_ds.display(this.sDescription, "sDescription");
		_ds.display(this.sCreator, "sCreator");
		_ds.display(this.sDownloadUrl, "sDownloadUrl");
		_ds.display(this.sHomepageUrl, "sHomepageUrl");
		_ds.display(this.sUpdatepageUrl, "sUpdatepageUrl");
		_ds.display(this.sIconUrl, "sIconUrl");
		_ds.display(this.bBootLoad, "bBootLoad");
		_ds.display(this.iStatus, "iStatus");
		_ds.display(this.sTip, "sTip");
		_ds.display(this.iFileSize, "iFileSize");
	}

}
