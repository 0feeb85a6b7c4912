/*
 * Wire message pairing a UserBase with a list of PluginVersion entries, encoded by tag through the
 * JCE stream classes. writeTo puts the user block at tag 0 and the list at tag 1. readFrom reads
 * both back from the same tags as required fields, so the two methods must keep their tag numbers
 * matching.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 获取插件 (升级)
 */
public final class CheckPluginReq extends JceStruct {

	public String className() {
		return "MTT.CheckPluginReq";
	}

	/**
	 * Field initializers have already run, so these setters just leave both fields null.
	 */
	public CheckPluginReq() {
		setStUB(this.stUB);
		setVItems(this.vItems);
	}

	public CheckPluginReq(UserBase stUB, ArrayList<PluginVersion> vItems) {
		setStUB(stUB);
		setVItems(vItems);
	}

	/**
	 * 用户基本信息
	 */
	public UserBase stUB = null;

	public UserBase getStUB() {
		return stUB;
	}

	public void setStUB(UserBase stUB) {
		this.stUB = stUB;
	}

	/**
	 * 插件信息
	 */
	public ArrayList<PluginVersion> vItems = null;

	public ArrayList<PluginVersion> getVItems() {
		return vItems;
	}

	public void setVItems(ArrayList<PluginVersion> vItems) {
		this.vItems = vItems;
	}

	public boolean equals(Object o) {
		CheckPluginReq t = (CheckPluginReq) o;
		return (JceUtil.equals(this.stUB, t.stUB))
				&& (JceUtil.equals(this.vItems, t.vItems));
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
		_os.write(this.stUB, 0);
		_os.write(this.vItems, 1);
	}

	/**
	 * Decoding templates created on the first readFrom and shared by every instance; the list
	 * holds one empty PluginVersion so the reader knows the element type.
	 */
	static UserBase cache_stUB;
	static ArrayList<PluginVersion> cache_vItems;

	public void readFrom(JceInputStream _is) {
		if (cache_stUB == null) {
			cache_stUB = new UserBase();
		}
		setStUB((UserBase) _is.read(cache_stUB, 0, true));

		if (cache_vItems == null) {
			cache_vItems = new ArrayList<PluginVersion>();
			PluginVersion _temp = new PluginVersion();
			cache_vItems.add(_temp);
		}
		setVItems((ArrayList<PluginVersion>) _is.read(cache_vItems, 1, true));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stUB, "stUB");
		_ds.display(this.vItems, "vItems");
	}

}
