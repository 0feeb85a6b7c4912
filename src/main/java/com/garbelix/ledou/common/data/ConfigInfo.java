/*
 * Bundles a list of ClassifyInfo entries with an md5 string into one serializable object, and the
 * nested constants hold the key strings for both parts.
 */
package com.garbelix.ledou.common.data;

import java.io.Serializable;
import java.util.List;

public class ConfigInfo implements Serializable{

	private static final long serialVersionUID = -4349748489190876783L;
	public List<ClassifyInfo> classifyInfos;
	/**
	 * Starts as an empty string instead of null, so it can be read or printed before any value is
	 * assigned.
	 */
	public String md5 = "";

	public interface ConfigInfoColumn {
		public static final String MD5 = "md5";
		public static final String CLASSIFY = "classify";
	}
	
	@Override
	public String toString() {
		return "ConfigInfo [classifyInfo=" + classifyInfos + ", md5="
				+ md5 + "]";
	}
	
}
