/*
 * Loads per-app settings once from the raw XML resource aj_user_config, found by name through the
 * host game's R class, and exposes them through a lazily created singleton. The first getInstance
 * call creates the object and parses the file; later calls return the same instance without
 * reading it again. Each known child of the first root element is read from the text of its first
 * occurrence. Tags that are absent leave their fields at Java defaults, and gameID is written into
 * AppleJuice instead of being kept here. AppleJuice must already hold a Context before the first
 * getInstance call.
 */
package com.welvaRen;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJTools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AJUserConfig {
	
	/**
	 * Stays 0 when channelId is absent or not an integer.
	 */
	private int m_channelId; // 渠道Id
	private boolean m_isActNeedLogin;  // 活动是否需要登录
	/**
	 * Set true only when the useAJFlow text is exactly "0"; any other text sets it false.
	 */
	private boolean m_isUseAJFlow = false;   // 是否使用AJ流程
	
	private String m_configFile; // 配置文件
	/**
	 * Holds the raw authViewOrientation text; AJLoginCheck compares it with "portrait" and
	 * "landscape".
	 */
	private String m_orientation; // 方向
	
	private String m_activityURL;
	
	private String mPushIcon; //推送图标
	private String mPushLauchActName; //推送打开的启动页
	
	/**
	 * Public and non-final, so other code can read or replace it directly; getInstance builds a
	 * new one only while it is null.
	 */
	public static AJUserConfig instance;
	public static AJUserConfig getInstance() {
		// Init runs before the instance is returned, so the caller gets a parsed object.
		if(instance == null) {
			instance = new AJUserConfig();
			instance.Init();
		}
		return instance;
	}
	
	public String getConfigFile() {
		return m_configFile;
	}
	
	public String getOrientation() {
		return m_orientation;
	}

	public int getChannelId() {
		return m_channelId;
	}
	
	public String getActivityURL() {
		return m_activityURL;
	}
	
	public boolean isActNeedLogin() {
		return m_isActNeedLogin;
	}
	
	public boolean isUseAJFlow() {
		return m_isUseAJFlow;
	}
	
	private void Init(){
		// Stays true, which triggers the warning below, only when the document has no root
		// element; problems with single tags are logged on their own and do not set it.
		boolean bError = true;
		int configResID = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_user_config");
		// openRawResource sits outside the try, so an id that cannot be found raises its exception
		// to the caller of getInstance.
		InputStream in = AppleJuice.GetInstance().GetContext().getResources().openRawResource(configResID);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			Document doc = dbf.newDocumentBuilder().parse(in);
			if(doc != null) {
				// Only the first element named root is used, wherever it sits in the document.
				NodeList nodeList = doc.getElementsByTagName("root");
				if(nodeList != null && nodeList.getLength() > 0) { 
					Element rootNode = (Element) nodeList.item(0);
					// getElementsByTagName searches all descendants, so a nested tag with the same
					// name also matches, and item(0) is the first in document order. An empty
					// element has no first child, so the exception raised here ends the whole
					// parse and leaves the later tags unread.
					if(rootNode.getElementsByTagName("configFile") !=null && rootNode.getElementsByTagName("configFile").getLength() > 0){
						Element versionElement = (Element) rootNode.getElementsByTagName("configFile").item(0);
						String value = versionElement.getFirstChild().getNodeValue();
						if(value != null) {
							m_configFile = value;
						} else{
							AJLog.w("AJUserConfig", "can't get configFile value in aj_userConfig.xml file");
						}
					}
					if(rootNode.getElementsByTagName("gameID") !=null && rootNode.getElementsByTagName("gameID").getLength() > 0){
						Element gameIDElement = (Element) rootNode.getElementsByTagName("gameID").item(0);
						String value = gameIDElement.getFirstChild().getNodeValue();
						if(value != null) {
							try {
								// A value that is not an integer, such as "12a", is logged, and
								// AppleJuice.m_gameID keeps its previous value.
								int gameID = Integer.parseInt(value);							
								AppleJuice.GetInstance().m_gameID = gameID;
							} catch(NumberFormatException e) {
								AJLog.e("AJUserConfig", "game id is invalid in aj_config.xml file");
							}
						} else{
							AJLog.w("AJUserConfig", "can't get gameID value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("authViewOrientation") !=null && rootNode.getElementsByTagName("authViewOrientation").getLength() > 0){
						Element versionElement = (Element) rootNode.getElementsByTagName("authViewOrientation").item(0);
						String value = versionElement.getFirstChild().getNodeValue();
						if(value != null) {
							m_orientation = value;
						} else{
							AJLog.w("AJUserConfig", "can't get authViewOrientation value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("channelId") !=null && rootNode.getElementsByTagName("channelId").getLength() > 0){
						Element maxRetryTimes = (Element) rootNode.getElementsByTagName("channelId").item(0);
						String value = maxRetryTimes.getFirstChild().getNodeValue();
						if(value != null) {
							try {
								m_channelId = Integer.parseInt(value);
							} catch(NumberFormatException e) {
								AJLog.e("AJUserConfig", "m_channelId is invalid in AJUserConfig file");
							}	
						} else{
							AJLog.w("AJUserConfig", "m_channelId is invalid in AJUserConfig file");
						}
					}
					if(rootNode.getElementsByTagName("activityURL") !=null && rootNode.getElementsByTagName("activityURL").getLength() > 0){
						Element maxRetryTimes = (Element) rootNode.getElementsByTagName("activityURL").item(0);
						String value = maxRetryTimes.getFirstChild().getNodeValue();
						if(value != null) {
							m_activityURL = value;
						} else{
							AJLog.w("AJUserConfig", "activityURL is invalid in AJUserConfig file");
						}	
					}
					if(rootNode.getElementsByTagName("actNeedLogin") !=null && rootNode.getElementsByTagName("actNeedLogin").getLength() > 0){
						Element element = (Element) rootNode.getElementsByTagName("actNeedLogin").item(0);
						String value = element.getFirstChild().getNodeValue();
						if(value != null) {
							// The match is case-sensitive: only "Yes" enables it, while "yes" or
							// "true" leave it false.
							m_isActNeedLogin = (value.equals("Yes") ? true: false);
						} else{
							AJLog.w("AJUserConfig", "actNeedLogin is invalid in AJUserConfig file");
						}	
					}
					if(rootNode.getElementsByTagName("useAJFlow") !=null && rootNode.getElementsByTagName("useAJFlow").getLength() > 0){
						Element element = (Element) rootNode.getElementsByTagName("useAJFlow").item(0);
						String value = element.getFirstChild().getNodeValue();
						if(value != null) {
							// For example, <useAJFlow>0</useAJFlow> gives true and
							// <useAJFlow>1</useAJFlow> gives false.
							if(value.equals("0")) 
								m_isUseAJFlow = true;
							else 
								m_isUseAJFlow = false;
						} else{
							AJLog.w("AJUserConfig", "useAJFlow is invalid in AJUserConfig file");
						}	
					}
					if(rootNode.getElementsByTagName("pushIcon") !=null && rootNode.getElementsByTagName("pushIcon").getLength() > 0){
						Element element = (Element) rootNode.getElementsByTagName("pushIcon").item(0);
						String value = element.getFirstChild().getNodeValue();
						if(value != null) {
							mPushIcon = value;
						} else{
							AJLog.w("AJUserConfig", "mPushIcon is invalid in AJUserConfig file");
						}	
					}
					if(rootNode.getElementsByTagName("pushLauchActName") !=null && rootNode.getElementsByTagName("pushLauchActName").getLength() > 0){
						Element element = (Element) rootNode.getElementsByTagName("pushLauchActName").item(0);
						String value = element.getFirstChild().getNodeValue();
						if(value != null) {
							mPushLauchActName = value;
						} else{
							AJLog.w("AJUserConfig", "pushLauchActName is invalid in AJUserConfig file");
						}	
					}
					// Reached even when some tags were absent or had no text, so the failure
					// warning covers only a missing root.
					bError = false;
				}
			}
			if(bError) {
				AJLog.w("AJUserConfig", "Failed to load AJUserConfig files");
			}
		} catch (Exception e) {
			// Catches malformed XML and failures while reading tags; fields read before the
			// failure keep their values.
			AJLog.e("AJConfig", e.toString());
		}
	}
}
