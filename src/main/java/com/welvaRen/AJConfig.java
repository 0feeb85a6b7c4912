/*
 * Loads SDK settings once, on the first GetInstance call, from the raw resource aj_config.xml into
 * a lazily created singleton that callers read through plain getters. Init first resolves the
 * environment named by AJUserConfig, because the host and port tags it looks for depend on that
 * choice. It then copies each known element under the first root into a field and writes the game
 * ID into AppleJuice. A missing element leaves the field's default, and a bad number is logged and
 * skipped. Errors raised while parsing the XML are caught and logged, so callers may see zero or
 * null values.
 */
package com.welvaRen;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJLog;
import com.welvaRen.tools.AJTools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 系统配置信息类，保存通过aj_config.xml文件的配置信息
 *
 */
public class AJConfig {

	/**
	 * Created on the first GetInstance call and never replaced afterwards.
	 */
	private static AJConfig sIntance = null;

	/**
	 * Kept as the version unless the XML has a readable version element.
	 */
	private String m_version = "0.5.0";

	/**
	 * Environment name from AJUserConfig; the two tags below are derived from it and stay null
	 * unless it is dev, test or release.
	 */
	private String m_userConfigFile;
	private String m_userSelectedHostTag;
	private String m_userSelectedPortTag;

	/**
	 * This and the other int settings stay 0 unless the XML provides a valid integer.
	 */
	private int m_maxRetryTimes;

	private int m_firstConnectTime;

	private int m_connectDampTime;

	/**
	 * Read from the environment-specific host tag; null when that tag is absent.
	 */
	private String m_configHost;

	private int m_configPort;

	/** The HTTP address that names the config server when the config server fails. */
	private String m_configUrl = "http://config.example/config/url";

	private int honorInterval;

	private int honorFreq;

	private int rankInterval;

	private int rankFreq;

	private AJConfig() {

	}

	/**
	 * Init runs before the first caller returns, so that caller pays for the XML parse. A failed
	 * parse still leaves the instance in place, and Init never runs again.
	 */
	public static AJConfig GetInstance() {
		if (null == sIntance) {
			sIntance = new AJConfig();
			sIntance.Init();
		}
		return sIntance;
	}

	/**
	 * Requires getConfigFile to return non-null, since equals is called on the result. For
	 * example, test selects configHost_test and config_testPort. Calling it again later only
	 * changes the tags and does not reload any values.
	 */
	public void getUserConfigFile(){
		m_userConfigFile = AJUserConfig.getInstance().getConfigFile();
		if(m_userConfigFile.equals("dev"))
		{
			m_userSelectedHostTag = "configHost_dev";
			m_userSelectedPortTag = "config_devPort";
		}
		else if(m_userConfigFile.equals("test"))
		{
			m_userSelectedHostTag = "configHost_test";
			m_userSelectedPortTag = "config_testPort";
		}
		else if(m_userConfigFile.equals("release"))
		{
			m_userSelectedHostTag = "configHost_release";
			m_userSelectedPortTag = "config_releasePort";
		}
	}

	public String GetVersion() {
		return m_version;
	}
	public int GetMaxRetryTimes(){
		return m_maxRetryTimes;
	}
	public int GetFirstConnectTime(){
		return m_firstConnectTime;
	}
	public int GetConnectDampTime(){
		return m_connectDampTime;
	}
	public String GetConfigHost() {

		return m_configHost;
	}

	public int GetConfigPort() {
		return m_configPort;
	}

	public String GetConfigUrl() {
		return m_configUrl;
	}
	public int GetHonorInterval(){
		return honorInterval;
	}
	public int GetHonorFreq(){
		return honorFreq;
	}
	public int GetRankInterval(){
		return rankInterval;
	}
	public int GetRankFreq(){
		return rankFreq;
	}
	/**
	 * Runs getUserConfigFile first so that the host and port tags are known before the XML is
	 * read.
	 */
	private void Init() {
		getUserConfigFile();
		// The resource ID is looked up by name in the game's R class, outside the try block, so
		// failures here are not caught below.
		int configResID = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_config");
		InputStream in = AppleJuice.GetInstance().GetContext().getResources().openRawResource(configResID);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			// Cleared only when a root element is found; invalid individual values do not set it.
			boolean bError = true;
			if (doc != null) {
				NodeList nodeList = doc.getElementsByTagName("root");
				if (nodeList != null && nodeList.getLength() > 0) {
					// Only the first root is used. getElementsByTagName searches all descendants,
					// so the first match in document order wins even if it is nested deeper.
					Element rootNode = (Element) nodeList.item(0);

					// 版本信息
					if (rootNode.getElementsByTagName("version") != null
							&& rootNode.getElementsByTagName("version").getLength() > 0) {
						Element version = (Element) rootNode.getElementsByTagName("version").item(0);
						// An empty element such as an empty version tag has no first child. The
						// resulting exception goes to the outer catch, and later elements are not
						// read.
						String value = version.getFirstChild().getNodeValue();
						if (value != null) {
							m_version = value;
						} else {
							AJLog.w("AJConfig", "can't get version value in aj_config.xml file");
						}
					}
					// 游戏ID
					if (rootNode.getElementsByTagName("gameID") != null
							&& rootNode.getElementsByTagName("gameID").getLength() > 0) {
						Element gameID = (Element) rootNode.getElementsByTagName("gameID").item(0);
						String value = gameID.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								int id = Integer.parseInt(value);
								// The game ID is stored in AppleJuice, not in this class; a
								// non-numeric value leaves that field untouched.
								AppleJuice.GetInstance().m_gameID = id;
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig", "game id is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig", "can't get gameID value in aj_config.xml file");
						}
					}

					// 最大重试次数
					if (rootNode.getElementsByTagName("maxRetryTimes") != null
							&& rootNode.getElementsByTagName("maxRetryTimes").getLength() > 0) {
						Element maxRetryTimes = (Element) rootNode.getElementsByTagName("maxRetryTimes").item(0);
						String value = maxRetryTimes.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								// parseInt does not trim. A maxRetryTimes value of 3 gives 3, but
								// 3 with spaces around it throws, is logged, and leaves the field
								// at 0.
								m_maxRetryTimes = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig", "m_maxRetryTimes is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig", "m_maxRetryTimes is invalid in aj_config.xml file");
						}
					}


					// 首次连接延时时间
					if (rootNode.getElementsByTagName("firstConnectTime") != null
							&& rootNode.getElementsByTagName("firstConnectTime").getLength() > 0) {
						Element firstConnectTime = (Element) rootNode.getElementsByTagName("firstConnectTime").item(0);
						String value = firstConnectTime.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								m_firstConnectTime = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig", "firstConnectTime is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig", "firstConnectTime is invalid in aj_config.xml file");
						}
					}
					// 连接重试延时时间
					if (rootNode.getElementsByTagName("connectDampTime") != null
							&& rootNode.getElementsByTagName("connectDampTime").getLength() > 0) {
						Element connectDampTime = (Element) rootNode.getElementsByTagName("connectDampTime").item(0);
						String value = connectDampTime.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								m_connectDampTime = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig", "connectDampTime is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig", "connectDampTime is invalid in aj_config.xml file");
						}
					}

					// Host地址
					if (rootNode.getElementsByTagName(m_userSelectedHostTag) != null
							&& rootNode.getElementsByTagName(m_userSelectedHostTag).getLength() > 0) {
						// The tag name comes from getUserConfigFile, for example
						// configHost_release for the release environment.
						Element configHost = (Element) rootNode.getElementsByTagName(m_userSelectedHostTag).item(0);
						String value = configHost.getFirstChild().getNodeValue();
						if (value != null) {
							m_configHost = value;
						}else{
							AJLog.w("AJConfig","configHost is invalid in aj_config.xml file");
						}
					}

					// port端口
					if (rootNode.getElementsByTagName(m_userSelectedPortTag) != null
							&& rootNode.getElementsByTagName(m_userSelectedPortTag).getLength() > 0) {
						Element configPort = (Element) rootNode.getElementsByTagName(m_userSelectedPortTag).item(0);
						String value = configPort.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								m_configPort = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig","configPort is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig","configPort is invalid in aj_config.xml file");
						}
					}
					// config的http地址
					if (rootNode.getElementsByTagName("configUrl_" + m_userConfigFile).getLength() > 0) {
						m_configUrl = rootNode.getElementsByTagName("configUrl_" + m_userConfigFile).item(0)
								.getTextContent().trim();
					}
					// 荣誉上报周期
					if (rootNode.getElementsByTagName("reportHonorPeriod") != null
							&& rootNode.getElementsByTagName("reportHonorPeriod").getLength() > 0) {
						// reportHonorPeriod fills honorInterval, and the blocks below fill
						// honorFreq, rankInterval and rankFreq the same way.
						Element configPort = (Element) rootNode.getElementsByTagName("reportHonorPeriod").item(0);
						String value = configPort.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								honorInterval = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig","reportHonorPeriod is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig","reportHonorPeriod is invalid in aj_config.xml file");
						}
					}
					// 荣誉上报频率
					if (rootNode.getElementsByTagName("reportHonorFreq") != null
							&& rootNode.getElementsByTagName("reportHonorFreq").getLength() > 0) {
						Element configPort = (Element) rootNode.getElementsByTagName("reportHonorFreq").item(0);
						String value = configPort.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								honorFreq = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig","reportHonorFreq is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig","reportHonorFreq is invalid in aj_config.xml file");
						}
					}

					// 上报排名周期
					if (rootNode.getElementsByTagName("setRankPeriod") != null
							&& rootNode.getElementsByTagName("setRankPeriod").getLength() > 0) {
						Element configPort = (Element) rootNode.getElementsByTagName("setRankPeriod").item(0);
						String value = configPort.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								rankInterval = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.e("AJConfig","setRankPeriod is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig","setRankPeriod is invalid in aj_config.xml file");
						}
					}
					// 上报排名频率
					if (rootNode.getElementsByTagName("setRankFreq") != null
							&& rootNode.getElementsByTagName("setRankFreq").getLength() > 0) {
						Element configPort = (Element) rootNode.getElementsByTagName("setRankFreq").item(0);
						String value = configPort.getFirstChild().getNodeValue();
						if (value != null) {
							try {
								rankFreq = Integer.parseInt(value);
							} catch (NumberFormatException nfe) {
								AJLog.w("AJConfig","setRankFreq is invalid in aj_config.xml file");
							}
						} else {
							AJLog.w("AJConfig","setRankFreq is invalid in aj_config.xml file");
						}
					}
					// Reached even when some values were invalid, because those were only logged.
					bError = false;
				}
			}
			if (bError) {
				AJLog.w("AJConfig", "Failed to load config files");
			}
		} catch (Exception e) {
			// Any exception from the parser, reading the stream or a missing first child ends
			// loading here. Fields set before the failure keep their new values.
			AJLog.e("AJConfig", e.toString());
		}
	}
}
