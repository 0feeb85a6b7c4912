/*
 * Response struct holding a list of PluginInfoNew entries at JCE tag 0. writeTo and readFrom use
 * that same tag, and the read marks it required.
 */
package MTT;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 获取插件rsp
 */
public final class PluginRspNew extends JceStruct {

	public String className() {
		return "MTT.PluginRspNew";
	}

	/**
	 * vPlugins is already null from its initializer, so this leaves the list unset until a caller
	 * or readFrom supplies one.
	 */
	public PluginRspNew() {
		setVPlugins(this.vPlugins);
	}

	public PluginRspNew(ArrayList<PluginInfoNew> vPlugins) {
		setVPlugins(vPlugins);
	}

	/**
	 * 插件列表
	 */
	public ArrayList<PluginInfoNew> vPlugins = null;

	public ArrayList<PluginInfoNew> getVPlugins() {
		return vPlugins;
	}

	public void setVPlugins(ArrayList<PluginInfoNew> vPlugins) {
		this.vPlugins = vPlugins;
	}

	public boolean equals(Object o) {
		PluginRspNew t = (PluginRspNew) o;
		return (JceUtil.equals(this.vPlugins, t.vPlugins));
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
		_os.write(this.vPlugins, 0);
	}

	/**
	 * Template for decoding, built on the first readFrom and then shared by all instances; its one
	 * default PluginInfoNew tells the reader what element type the list holds.
	 */
	static ArrayList<PluginInfoNew> cache_vPlugins;

	public void readFrom(JceInputStream _is) {
		if (cache_vPlugins == null) {
			cache_vPlugins = new ArrayList<PluginInfoNew>();
			PluginInfoNew _temp = new PluginInfoNew();
			cache_vPlugins.add(_temp);
		}
		setVPlugins((ArrayList<PluginInfoNew>) _is
				.read(cache_vPlugins, 0, true));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.vPlugins, "vPlugins");
	}

}
