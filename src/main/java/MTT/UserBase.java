/*
 * Carries a request's device and user identity fields as a JCE struct. writeTo encodes each
 * non-null field under a fixed tag from 0 to 5, and readFrom decodes the same tags into the same
 * fields. display prints the fields for logs. The tag numbers are the wire contract, so writeTo
 * and readFrom must keep the same field-to-tag pairing. Every field starts non-null, so a fresh
 * object writes all six tags.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 用户基本信息
 */
public final class UserBase extends JceStruct {

	/**
	 * 手机IMEI
	 */
	public String sIMEI = "";

	public void setSIMEI(String sIMEI) {
		this.sIMEI = sIMEI;
	}

	/**
	 * 用户GUID
	 */
	public byte[] sGUID = new byte[0];

	public void setSGUID(byte[] sGUID) {
		this.sGUID = sGUID;
	}

	/**
	 * QUA
	 */
	public String sQUA = "";

	public void setSQUA(String sQUA) {
		this.sQUA = sQUA;
	}

	/**
	 * 手机号码
	 */
	public String sCellphone = "";

	public void setSCellphone(String sCellphone) {
		this.sCellphone = sCellphone;
	}

	/**
	 * LC
	 */
	public String sLC = "";

	public void setSLC(String sLC) {
		this.sLC = sLC;
	}

	/**
	 * Uin
	 */
	public String sUin = "";

	public void setSUin(String sUin) {
		this.sUin = sUin;
	}

	/**
	 * Compares all six fields pair by pair through JceUtil.equals, in tag order, and is true only
	 * when every pair matches.
	 */
	public boolean equals(Object o) {
		UserBase t = (UserBase) o;
		return (JceUtil.equals(this.sIMEI, t.sIMEI))
				&& (JceUtil.equals(this.sGUID, t.sGUID))
				&& (JceUtil.equals(this.sQUA, t.sQUA))
				&& (JceUtil.equals(this.sCellphone, t.sCellphone))
				&& (JceUtil.equals(this.sLC, t.sLC))
				&& (JceUtil.equals(this.sUin, t.sUin));
	}

	/**
	 * Every field is optional: a null field is left out of the stream.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != this.sIMEI) {
			_os.write(this.sIMEI, 0);
		}
		if (null != this.sGUID) {
			_os.write(this.sGUID, 1);
		}
		if (null != this.sQUA) {
			_os.write(this.sQUA, 2);
		}
		if (null != this.sCellphone) {
			_os.write(this.sCellphone, 3);
		}
		if (null != this.sLC) {
			_os.write(this.sLC, 4);
		}
		if (null != this.sUin) {
			_os.write(this.sUin, 5);
		}
	}

	/**
	 * A missing tag leaves the field at its current value.
	 */
	public void readFrom(JceInputStream _is) {
		// Each read takes the field's current value as its default, so the fields here must be
		// read with the same tags writeTo used; swapping two tags would mix up their values.
		this.setSIMEI(_is.read(this.sIMEI, 0, false));
		this.setSGUID(_is.read(this.sGUID, 1, false));
		this.setSQUA(_is.read(this.sQUA, 2, false));
		this.setSCellphone(_is.read(this.sCellphone, 3, false));
		this.setSLC(_is.read(this.sLC, 4, false));
		this.setSUin(_is.read(this.sUin, 5, false));
	}

	/**
	 * Prints each field under its own name at the given indent level, in tag order.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sIMEI, "sIMEI");
		_ds.display(this.sGUID, "sGUID");
		_ds.display(this.sQUA, "sQUA");
		_ds.display(this.sCellphone, "sCellphone");
		_ds.display(this.sLC, "sLC");
		_ds.display(this.sUin, "sUin");
	}

}
