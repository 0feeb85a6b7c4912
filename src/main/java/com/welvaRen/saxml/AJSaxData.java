/*
 * Holds the game details read from an AJGAMEINFO XML document: four text fields set one at a time
 * while parsing, plus a count that has no setter and only goes up by one per call.
 */
package com.welvaRen.saxml;

public class AJSaxData {
	public final static String AJGAMEINFO = "AJGAMEINFO";
	
	/***** 游戏介绍信息数据定义 *****/
	public static class AJGameInfo{
		private String sAppName;
		private String sLlogourl;
		private String sPubTrade;
		private String sRemark;
		private int sHonorCount;
		
		public String getsAppName() {
			return sAppName;
		}
		public void setsAppName(String _sAppName) {
			sAppName = _sAppName;
		}
		public String getsLlogourl() {
			return sLlogourl;
		}
		public void setsLlogourl(String _sLlogourl) {
			sLlogourl = _sLlogourl;
		}
		public String getsPubTrade() {
			return sPubTrade;
		}
		public void setsPubTrade(String _sPubTrade) {
			sPubTrade = _sPubTrade;
		}
		public String getsRemark() {
			return sRemark;
		}
		public void setsRemark(String _sRemark) {
			sRemark = _sRemark;
		}
		public int getsHonorCount() {
			return sHonorCount;
		}
		
		/**
		 * Starts from zero in each new instance; the handler calls it once per closing honor
		 * element.
		 */
		public void addsHonorCount(){
			sHonorCount++;
		}
	}
}
