/*
 * Pairs a plugin type with a version string as a JCE struct, with the type at tag 0 and the
 * version at tag 1. writeTo and readFrom use the same tags. The type is required on read, while
 * the version is optional.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 插件版本
 */
public final class PluginVersion extends JceStruct {

	public String className() {
		return "MTT.PluginVersion";
	}

	public PluginVersion() {
		setSType(this.sType);
		setSVersion(this.sVersion);
	}

	public PluginVersion(String sType, String sVersion) {
		setSType(sType);
		setSVersion(sVersion);
	}

	/**
	 * 插件类型
	 */
	public String sType = "";

	public String getSType() {
		return sType;
	}

	public void setSType(String sType) {
		this.sType = sType;
	}

	/**
	 * 当前版本
	 */
	public String sVersion = "";

	public String getSVersion() {
		return sVersion;
	}

	public void setSVersion(String sVersion) {
		this.sVersion = sVersion;
	}

	/**
	 * Two entries match when both type and version match under JceUtil.equals.
	 */
	public boolean equals(Object o) {
		PluginVersion t = (PluginVersion) o;
		return (JceUtil.equals(this.sType, t.sType))
				&& (JceUtil.equals(this.sVersion, t.sVersion));
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false; // should not happen
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.sType, 0);
		// A null version leaves tag 1 out of the output, which readFrom accepts because it reads
		// that tag as optional.
		if (null != this.sVersion) {
			_os.write(this.sVersion, 1);
		}
	}

	public void readFrom(JceInputStream _is) {
		this.setSType(_is.readString(0, true));
		this.setSVersion(_is.readString(1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sType, "sType");
		_ds.display(this.sVersion, "sVersion");
	}

}
