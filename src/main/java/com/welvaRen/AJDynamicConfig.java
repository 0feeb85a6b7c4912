/*
 * Loads server endpoints and logging settings from an Android raw XML resource into a single
 * shared object, then picks one environment's endpoints as the active set. GetInstance creates the
 * object on first use and runs Init. Init opens the resource and lets InitLocalHostPort copy each
 * recognised tag into per-environment fields for test, dev and release, plus a few fields shared
 * by all environments. Init then calls getUserConfigFile, which asks AJUserConfig for an
 * environment name and copies the matching login, log, more-app, ad and csg hosts and ports into
 * the active fields. The getters and the getServerHost/getServerPort lookups read only the active
 * or shared fields, so they return null or 0 until a load and a matching name have filled them.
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

public class AJDynamicConfig {
    /**
     * Holds the single instance. It stays null until the first GetInstance call and is only
     * assigned there.
     */
    private static AJDynamicConfig m_instance = null;

    /**
     * Filled from the authHost tag. Unlike the hosts below, it has no test, dev or release variant
     * and getUserConfigFile never changes it, so GetAuthHost returns the same value in every
     * environment.
     */
    private String m_authHost; // 授权服务器地址
    private int m_authPort; // 授权服务器端口号
    /**
     * The _test, _dev and _release fields hold every environment's values side by side, as parsed
     * from the XML. No getter returns them directly: getUserConfigFile copies one set into the
     * active fields further down, so switching environments later needs no re-parse.
     */
    private String m_loginHost_test; // 登录服务器地址
    private int m_loginPort_test; // 登录服务器端口号
    private String m_loginHost_dev; // 登录服务器地址
    private int m_loginPort_dev; // 登录服务器端口号
    private String m_loginHost_release; // 登录服务器地址
    private int m_loginPort_release; // 登录服务器端口号
    private String m_logHost_test; // 日志服务器地址
    private int m_logPort_test; // 日志服务器端口号
    private String m_logHost_dev; // 日志服务器地址
    private int m_logPort_dev; // 日志服务器端口号
    private String m_logHost_release; // 日志服务器地址
    private int m_logPort_release; // 日志服务器端口号
	private String m_moreAppHost_test; // 推荐下载游戏服务器地址
    private int m_moreAppPort_test; // 推荐下载游戏服务器端口号
    private String m_moreAppHost_dev; // 推荐下载游戏服务器地址
    private int m_moreAppPort_dev; // 推荐下载游戏服务器端口号
    private String m_moreAppHost_release; // 推荐下载游戏服务器地址
    private int m_moreAppPort_release; // 推荐下载游戏服务器端口号
	private String m_adHost_test; // 广告服务器地址
    private int m_adPort_test; // 广告服务器端口号
    private String m_adHost_dev; // 广告服务器地址
    private int m_adPort_dev; // 广告服务器端口号
    private String m_adHost_release; // 广告服务器地址
    private int m_adPort_release; // 广告服务器端口号
    private String m_activityHost_test;// 创世纪服务器地址
    private int m_activityPort_test; // 创世纪服务器端口号
    private String m_activityHost_dev;// 创世纪服务器地址
    private int m_activityPort_dev; // 创世纪服务器端口号
    private String m_activityHost_release;// 创世纪服务器地址
    private int m_activityPort_release; // 创世纪服务器端口号
    /**
     * Active fields, read by the getters and by getServerHost/getServerPort. They stay null or 0
     * until getUserConfigFile sees a name of test, dev or release, and they keep their last values
     * when the name matches none of these.
     */
    private String m_loginHost; // 登录服务器地址
    private int m_loginPort; // 登录服务器端口号
    private String m_logHost; // 日志服务器地址
    private int m_logPort; // 日志服务器端口号
    private String m_moreAppHost; // 推荐下载游戏服务器地址
    private int m_moreAppPort; // 推荐下载游戏服务器端口号
    private String m_activityHost; // 用于创世纪
    private int m_activityPort; // 用于创世纪
    private String m_adHost; // 广告服务器地址
    private int m_adPort; // 广告服务器端口号
    private int m_configVersion;
    /**
     * m_logLevel, m_logInterval and m_logFreq are shared by all environments and are set straight
     * from the logLevel, logInterval and logFreq tags. Each stays 0 on first load when its tag is
     * absent or its text is not an integer.
     */
    private int m_logLevel;
    private int m_logInterval;
    private int m_gameId;

    private int m_logFreq;

    /**
     * Last name returned by AJUserConfig. Only the exact, case-sensitive strings test, dev and
     * release change the active endpoints.
     */
    private String m_userConfigFile;

    /**
     * Private, so instances come only from GetInstance, which also runs the load.
     */
    private AJDynamicConfig() {
    }

    /**
     * Creates the instance and loads it on the first call; later calls return the same object
     * without reloading. The first call needs AppleJuice.GetInstance() to supply a context,
     * because Init opens the resource through it.
     */
    public static AJDynamicConfig GetInstance() {
        if (m_instance == null) {
            m_instance = new AJDynamicConfig();
            // m_instance is assigned before Init runs. If Init throws, the next call therefore
            // passes the null check and returns this object without loading again.
            m_instance.Init(null);
        }
        return m_instance;
    }

    /**
     * Can be called again after the user config changes: the per-environment fields stay loaded,
     * so this re-selects endpoints without re-parsing. The name must be non-null, since equals is
     * called on it. Example: a name of "dev" copies m_loginHost_dev into m_loginHost, so
     * GetLoginHost then returns the text of the loginHost_dev tag. "Dev" or "prod" match no branch
     * and leave the active fields as they were.
     */
    public void getUserConfigFile() {
        m_userConfigFile = AJUserConfig.getInstance().getConfigFile();
        if (m_userConfigFile.equals("test")) {
            // Each branch copies all ten active fields together, so within one selection the hosts
            // and ports come from the same environment.
            m_loginHost = m_loginHost_test;
            m_loginPort = m_loginPort_test;
            m_logHost = m_logHost_test;
            m_logPort = m_logPort_test;
            m_moreAppHost = m_moreAppHost_test;
            m_moreAppPort = m_moreAppPort_test;
            m_adHost = m_adHost_test;
            m_adPort = m_adPort_test;
            m_activityHost = m_activityHost_test;
            m_activityPort = m_activityPort_test;
        } else if (m_userConfigFile.equals("dev")) {
            m_loginHost = m_loginHost_dev;
            m_loginPort = m_loginPort_dev;
            m_logHost = m_logHost_dev;
            m_logPort = m_logPort_dev;
            m_moreAppHost = m_moreAppHost_dev;
            m_moreAppPort = m_moreAppPort_dev;
            m_adHost = m_adHost_dev;
            m_adPort = m_adPort_dev;
            m_activityHost = m_activityHost_dev;
            m_activityPort = m_activityPort_dev;
        } else if (m_userConfigFile.equals("release")) {
            m_loginHost = m_loginHost_release;
            m_loginPort = m_loginPort_release;
            m_logHost = m_logHost_release;
            m_logPort = m_logPort_release;
            m_moreAppHost = m_moreAppHost_release;
            m_moreAppPort = m_moreAppPort_release;
            m_adHost = m_adHost_release;
            m_adPort = m_adPort_release;
            m_activityHost = m_activityHost_release;
            m_activityPort = m_activityPort_release;
        }
    }

    /**
     * @return AuthHost
     */
    public String GetAuthHost() {
        // Not tied to an environment; null if the authHost tag was missing or had no child node.
        return m_authHost;
    }

    /**
     * @return AuthPort
     */
    public int GetAuthPort() {
        // Stays 0 when authPort is absent or its text fails Integer.parseInt.
        return m_authPort;
    }

    /**
     * @return loginHost
     */
    public String GetLoginHost() {
        // Returns the active login host, so the value depends on the last getUserConfigFile
        // selection, not on the parse alone.
        return m_loginHost;
    }

    /**
     * @return loginPort
     */
    public int GetLoginPort() {
        // 0 if the selected environment's login port tag was missing or unparsable, or if no
        // environment has been selected yet.
        return m_loginPort;
    }

    /**
     * @return logHost
     */
    public String GetLogHost() {
        // Chosen by the same selection as the login host; the log tags are read independently, so
        // the log host may be set while the login host is null.
        return m_logHost;
    }

    /**
     * @return logPort
     */
    public int GetLogPort() {
        return m_logPort;
    }

    /**
     * @return logLevel
     */
    public int GetLogLevel() {
        // Shared by all environments and returned exactly as parsed; nothing here checks its
        // range.
        return m_logLevel;
    }

    /**
     * @return logInterval
     */
    public int GetLogInterval() {
        return m_logInterval;
    }

    /**
     * @return gameId
     */
    public int GetGameId() {
        return m_gameId;
    }

    /**
     * @return m_configVersion
     */
    public int GetConfigVersion() {
        return m_configVersion;
    }

    /**
     * @return logFreq
     */
    public int GetLogFreq() {
        return m_logFreq;
    }

    /**
     * Like the other active getters, returns null until an environment name has matched.
     */
    public String getMoreAppHost() {
        return m_moreAppHost;
    }

    public int getMoreAppPort() {
        return m_moreAppPort;
    }

    public String getAdHost() {
        return m_adHost;
    }

    public int getAdPort() {
        return m_adPort;
    }

    /**
     * The activity fields are filled from the csgHost_* tags, so this gives the same value as
     * getServerHost("csgHost").
     */
    public String getActivityHost() {
        return m_activityHost;
    }

    public int getActivityPort() {
        return m_activityPort;
    }

    /**
     * Order matters: the parse fills the per-environment fields first, and getUserConfigFile then
     * copies from them. Swapping the two calls would copy nulls and zeros into the active fields.
     * Calling Init again re-reads the resource; tags that are absent on the second read leave
     * earlier values in place.
     */
    public void Init(byte[] byteConfig) {
        // Gets the id of the raw resource named aj_dynamic_config through AJTools.reflectResouce,
        // passing the class name held in AJGlobalInfo.game_R_className.
        int iConfigResId = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_dynamic_config");
        // Resources.openRawResource throws Resources.NotFoundException for an unknown id. This
        // call sits outside the try in InitLocalHostPort, so such a failure leaves Init before any
        // field is parsed or selected.
        InputStream inputStream = AppleJuice.GetInstance().GetContext().getResources().openRawResource(iConfigResId);
        // 初始化本地配置文件
        InitLocalHostPort(inputStream);

        // Runs even when the parse returned early or failed. It then selects whatever
        // per-environment values exist, which may be nulls and zeros.
        getUserConfigFile();
    }

    /**
     * Keys are exact and case-sensitive: adHost, csgHost, logHost, loginHost and moreAppHost,
     * where csgHost maps to the activity host. Any other key, including null, gives an empty
     * string, because a string literal's equals returns false for null. The auth host cannot be
     * reached through this lookup.
     */
    public String getServerHost(String serverName) {
        return "adHost".equals(serverName) ? m_adHost : "csgHost".equals(serverName) ? m_activityHost
                : ("logHost".equals(serverName) ? m_logHost : ("loginHost".equals(serverName) ? m_loginHost
                        : ("moreAppHost".equals(serverName) ? m_moreAppHost : "")));
    }

    /**
     * Takes the same host-style keys as getServerHost, so the ad port is requested with "adHost"
     * and there is no adPort key. Unknown or null keys give 0. Example: after test is selected,
     * getServerPort("csgHost") returns the parsed csgHost_testPort value.
     */
    public int getServerPort(String serverName) {
        return "adHost".equals(serverName) ? m_adPort : "csgHost".equals(serverName) ? m_activityPort
                : ("logHost".equals(serverName) ? m_logPort : ("loginHost".equals(serverName) ? m_loginPort
                        : ("moreAppHost".equals(serverName) ? m_moreAppPort : 0)));
    }

    /**
     * Reads every known tag under the first root element into the per-environment fields. Each tag
     * is optional: a missing tag leaves its field at its previous value, which is null or 0 on
     * first load. Only the first element with a given name is used, and getElementsByTagName also
     * matches nested descendants, not only direct children. An element with no child node gives
     * no value and is logged like one without text.
     */
    private void InitLocalHostPort(InputStream inputStream) {
        // A default factory is used, which is neither namespace-aware nor validating, so tags are
        // matched by their literal names.
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // parse reports malformed XML or read errors by throwing SAXException or IOException.
            // The outer catch logs these, and no field is changed in that case.
            Document doc = docBuilder.parse(inputStream);

            if (doc == null) {
                return;
            }

            // Searches the whole document, so the first element named root in document order is
            // used, whether or not it is the document element. Without one, the method returns
            // having set nothing.
            NodeList nodeRoot = doc.getElementsByTagName("root");
            if (nodeRoot == null || 0 >= nodeRoot.getLength()) {
                return;
            }

            // getElementsByTagName yields only element nodes, so this cast and the casts in the
            // blocks below hold.
            Element elementRoot = (Element) nodeRoot.item(0);
            // Every block below follows one pattern: take the first matching descendant, read the
            // value of its first child node, store it on success and log when the value is null.
            // The blocks are independent, so their order only decides which fields are already set
            // if an exception reaches the outer catch.
            if (elementRoot.getElementsByTagName("authHost") != null
                    && 0 < elementRoot.getElementsByTagName("authHost").getLength()) {
                Element authHost = (Element) elementRoot.getElementsByTagName("authHost").item(0);
                // The first child's value is used as is. For a text node that is its raw text with
                // no trimming, so surrounding spaces or newlines become part of the host. If the
                // first child is an element, getNodeValue gives null and the warning below is
                // logged.
                String nodeValue = authHost.getFirstChild() == null ? null : authHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_authHost = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "can't get authHost value in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("authPort") != null
                    && 0 < elementRoot.getElementsByTagName("authPort").getLength()) {
                Element authPort = (Element) elementRoot.getElementsByTagName("authPort").item(0);
                String nodeValue = authPort.getFirstChild() == null ? null : authPort.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        // parseInt rejects whitespace, so "<authPort> 8080 </authPort>" throws,
                        // only logs, and keeps the old port, while "8080" stores 8080. Any text
                        // that parses as an int, such as -1, is stored as given.
                        m_authPort = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "authPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "can't get authPort value in aj_dynamic_config.xml file");
                }
            }

            // Host tags name the service first and end in the environment, as loginHost_test,
            // loginHost_dev and loginHost_release.
            if (elementRoot.getElementsByTagName("loginHost_test") != null
                    && 0 < elementRoot.getElementsByTagName("loginHost_test").getLength()) {
                Element loginHost = (Element) elementRoot.getElementsByTagName("loginHost_test").item(0);
                String nodeValue = loginHost.getFirstChild() == null ? null : loginHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    // Assigning only on a non-null value means an empty element such as
                    // <loginHost_test/>, which has no child, keeps the host from an earlier load.
                    m_loginHost_test = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "can't get m_loginTestHost value in aj_config.xml file");
                }
            }

            // Port tags put the environment in the middle instead, as login_testPort. A file
            // written with loginPort_test would leave this port at its earlier value, 0 on first
            // load.
            if (elementRoot.getElementsByTagName("login_testPort") != null
                    && 0 < elementRoot.getElementsByTagName("login_testPort").getLength()) {
                Element loginPort = (Element) elementRoot.getElementsByTagName("login_testPort").item(0);
                String nodeValue = loginPort.getFirstChild() == null ? null : loginPort.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        // The catch is per tag, so one bad port does not stop the remaining tags
                        // from being read.
                        m_loginPort_test = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "m_loginTestPort is invalid in aj_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "can't get loginPort value in aj_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("loginHost_dev") != null
                    && 0 < elementRoot.getElementsByTagName("loginHost_dev").getLength()) {
                Element loginHost = (Element) elementRoot.getElementsByTagName("loginHost_dev").item(0);
                String nodeValue = loginHost.getFirstChild() == null ? null : loginHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_loginHost_dev = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "can't get m_loginDevHost value in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("login_devPort") != null
                    && 0 < elementRoot.getElementsByTagName("login_devPort").getLength()) {
                Element loginPort = (Element) elementRoot.getElementsByTagName("login_devPort").item(0);
                String nodeValue = loginPort.getFirstChild() == null ? null : loginPort.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_loginPort_dev = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "m_loginDevPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "m_loginDevPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("loginHost_release") != null
                    && 0 < elementRoot.getElementsByTagName("loginHost_release").getLength()) {
                Element loginHost = (Element) elementRoot.getElementsByTagName("loginHost_release").item(0);
                String nodeValue = loginHost.getFirstChild() == null ? null : loginHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_loginHost_release = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "loginHost_release is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("login_releasePort") != null
                    && 0 < elementRoot.getElementsByTagName("login_releasePort").getLength()) {
                Element loginInterval = (Element) elementRoot.getElementsByTagName("login_releasePort").item(0);
                String nodeValue = loginInterval.getFirstChild() == null ? null : loginInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_loginPort_release = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "login_releasePort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "login_releasePort is invalid in aj_dynamic_config.xml file");
                }
            }

            // The log endpoint tags follow the same two schemes, logHost_<env> and log_<env>Port.
            // They are separate from the shared logLevel, logInterval and logFreq settings read at
            // the end.
            if (elementRoot.getElementsByTagName("logHost_test") != null
                    && 0 < elementRoot.getElementsByTagName("logHost_test").getLength()) {
                Element logHost = (Element) elementRoot.getElementsByTagName("logHost_test").item(0);
                String nodeValue = logHost.getFirstChild() == null ? null : logHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_logHost_test = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "m_logTestHost is invalid in aj_dynamic_config.xml file");
                }
            }

            // A bad or missing value leaves m_logPort_test unchanged. GetLogPort with test
            // selected then keeps 0 on first load.
            if (elementRoot.getElementsByTagName("log_testPort") != null
                    && 0 < elementRoot.getElementsByTagName("log_testPort").getLength()) {
                Element logInterval = (Element) elementRoot.getElementsByTagName("log_testPort").item(0);
                String nodeValue = logInterval.getFirstChild() == null ? null : logInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_logPort_test = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "m_logTestPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "m_logTestPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("logHost_dev") != null
                    && 0 < elementRoot.getElementsByTagName("logHost_dev").getLength()) {
                Element logHost = (Element) elementRoot.getElementsByTagName("logHost_dev").item(0);
                String nodeValue = logHost.getFirstChild() == null ? null : logHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_logHost_dev = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "m_logDevHost is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("log_devPort") != null
                    && 0 < elementRoot.getElementsByTagName("log_devPort").getLength()) {
                Element logInterval = (Element) elementRoot.getElementsByTagName("log_devPort").item(0);
                String nodeValue = logInterval.getFirstChild() == null ? null : logInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_logPort_dev = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "log_devPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "log_devPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("logHost_release") != null
                    && 0 < elementRoot.getElementsByTagName("logHost_release").getLength()) {
                Element logHost = (Element) elementRoot.getElementsByTagName("logHost_release").item(0);
                String nodeValue = logHost.getFirstChild() == null ? null : logHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_logHost_release = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "logHost_release is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("log_releasePort") != null
                    && 0 < elementRoot.getElementsByTagName("log_releasePort").getLength()) {
                Element logInterval = (Element) elementRoot.getElementsByTagName("log_releasePort").item(0);
                String nodeValue = logInterval.getFirstChild() == null ? null : logInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_logPort_release = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.w("AJDynamicConfig", "log_releasePort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "log_releasePort is invalid in aj_dynamic_config.xml file");
                }
            }

            // More-app tags use the same schemes: moreAppHost_test for the host and
            // moreApp_testPort for the port, and likewise for dev and release.
            if (elementRoot.getElementsByTagName("moreAppHost_test") != null
                    && 0 < elementRoot.getElementsByTagName("moreAppHost_test").getLength()) {
                Element moreAppHost = (Element) elementRoot.getElementsByTagName("moreAppHost_test").item(0);
                String nodeValue = moreAppHost.getFirstChild() == null ? null : moreAppHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_moreAppHost_test = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "moreAppHost_test is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("moreApp_testPort") != null
                    && 0 < elementRoot.getElementsByTagName("moreApp_testPort").getLength()) {
                Element moreAppInterval = (Element) elementRoot.getElementsByTagName("moreApp_testPort").item(0);
                String nodeValue = moreAppInterval.getFirstChild() == null ? null : moreAppInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_moreAppPort_test = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "moreApp_testPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "moreApp_testPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("moreAppHost_dev") != null
                    && 0 < elementRoot.getElementsByTagName("moreAppHost_dev").getLength()) {
                Element moreAppHost = (Element) elementRoot.getElementsByTagName("moreAppHost_dev").item(0);
                String nodeValue = moreAppHost.getFirstChild() == null ? null : moreAppHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_moreAppHost_dev = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "moreAppHost_dev is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("moreApp_devPort") != null
                    && 0 < elementRoot.getElementsByTagName("moreApp_devPort").getLength()) {
                Element moreAppInterval = (Element) elementRoot.getElementsByTagName("moreApp_devPort").item(0);
                String nodeValue = moreAppInterval.getFirstChild() == null ? null : moreAppInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_moreAppPort_dev = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "moreApp_devPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "moreApp_devPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("moreAppHost_release") != null
                    && 0 < elementRoot.getElementsByTagName("moreAppHost_release").getLength()) {
                Element moreAppHost = (Element) elementRoot.getElementsByTagName("moreAppHost_release").item(0);
                String nodeValue = moreAppHost.getFirstChild() == null ? null : moreAppHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_moreAppHost_release = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "moreAppHost_release is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("moreApp_releasePort") != null
                    && 0 < elementRoot.getElementsByTagName("moreApp_releasePort").getLength()) {
                Element moreAppInterval = (Element) elementRoot.getElementsByTagName("moreApp_releasePort").item(0);
                String nodeValue = moreAppInterval.getFirstChild() == null ? null : moreAppInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_moreAppPort_release = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "moreApp_releasePort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "moreApp_releasePort is invalid in aj_dynamic_config.xml file");
                }
            }

            // Ad tags: adHost_<env> for hosts and ad_<env>Port for ports, feeding the fields
            // returned by getAdHost and getAdPort after selection.
            if (elementRoot.getElementsByTagName("adHost_test") != null
                    && 0 < elementRoot.getElementsByTagName("adHost_test").getLength()) {
                Element adHost = (Element) elementRoot.getElementsByTagName("adHost_test").item(0);
                String nodeValue = adHost.getFirstChild() == null ? null : adHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_adHost_test = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "adHost_test is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("ad_testPort") != null
                    && 0 < elementRoot.getElementsByTagName("ad_testPort").getLength()) {
                Element adInterval = (Element) elementRoot.getElementsByTagName("ad_testPort").item(0);
                String nodeValue = adInterval.getFirstChild() == null ? null : adInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_adPort_test = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "ad_testPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "ad_testPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("adHost_dev") != null
                    && 0 < elementRoot.getElementsByTagName("adHost_dev").getLength()) {
                Element adHost = (Element) elementRoot.getElementsByTagName("adHost_dev").item(0);
                String nodeValue = adHost.getFirstChild() == null ? null : adHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_adHost_dev = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "adHost_dev is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("ad_devPort") != null
                    && 0 < elementRoot.getElementsByTagName("ad_devPort").getLength()) {
                Element adInterval = (Element) elementRoot.getElementsByTagName("ad_devPort").item(0);
                String nodeValue = adInterval.getFirstChild() == null ? null : adInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_adPort_dev = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "ad_devPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "ad_devPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("adHost_release") != null
                    && 0 < elementRoot.getElementsByTagName("adHost_release").getLength()) {
                Element adHost = (Element) elementRoot.getElementsByTagName("adHost_release").item(0);
                String nodeValue = adHost.getFirstChild() == null ? null : adHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_adHost_release = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "adHost_release is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("ad_releasePort") != null
                    && 0 < elementRoot.getElementsByTagName("ad_releasePort").getLength()) {
                Element adInterval = (Element) elementRoot.getElementsByTagName("ad_releasePort").item(0);
                String nodeValue = adInterval.getFirstChild() == null ? null : adInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_adPort_release = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "ad_releasePort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "ad_releasePort is invalid in aj_dynamic_config.xml file");
                }
            }

            // The activity endpoint is read from tags named csgHost_<env>; this is why
            // getServerHost answers the key "csgHost" with the activity host.
            if (elementRoot.getElementsByTagName("csgHost_test") != null
                    && 0 < elementRoot.getElementsByTagName("csgHost_test").getLength()) {
                Element activityHost = (Element) elementRoot.getElementsByTagName("csgHost_test").item(0);
                String nodeValue = activityHost.getFirstChild() == null ? null : activityHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_activityHost_test = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "csgHost_test is invalid in aj_dynamic_config.xml file");
                }
            }

            // Unlike the other services, the csg port tags keep the whole host prefix, as
            // csgHost_testPort rather than csg_testPort.
            if (elementRoot.getElementsByTagName("csgHost_testPort") != null
                    && 0 < elementRoot.getElementsByTagName("csgHost_testPort").getLength()) {
                Element activityInterval = (Element) elementRoot.getElementsByTagName("csgHost_testPort").item(0);
                String nodeValue = activityInterval.getFirstChild() == null ? null : activityInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_activityPort_test = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "csgHost_testPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "csgHost_testPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("csgHost_dev") != null
                    && 0 < elementRoot.getElementsByTagName("csgHost_dev").getLength()) {
                Element activityHost = (Element) elementRoot.getElementsByTagName("csgHost_dev").item(0);
                String nodeValue = activityHost.getFirstChild() == null ? null : activityHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_activityHost_dev = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "csgHost_dev is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("csgHost_devPort") != null
                    && 0 < elementRoot.getElementsByTagName("csgHost_devPort").getLength()) {
                Element activityInterval = (Element) elementRoot.getElementsByTagName("csgHost_devPort").item(0);
                String nodeValue = activityInterval.getFirstChild() == null ? null : activityInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_activityPort_dev = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "csgHost_devPort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "csgHost_devPort is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("csgHost_release") != null
                    && 0 < elementRoot.getElementsByTagName("csgHost_release").getLength()) {
                Element activityHost = (Element) elementRoot.getElementsByTagName("csgHost_release").item(0);
                String nodeValue = activityHost.getFirstChild() == null ? null : activityHost.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    m_activityHost_release = nodeValue;
                } else {
                    AJLog.w("AJDynamicConfig", "csgHost_release is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("csgHost_releasePort") != null
                    && 0 < elementRoot.getElementsByTagName("csgHost_releasePort").getLength()) {
                Element activityInterval = (Element) elementRoot.getElementsByTagName("csgHost_releasePort").item(0);
                String nodeValue = activityInterval.getFirstChild() == null ? null : activityInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_activityPort_release = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "csgHost_releasePort is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "csgHost_releasePort is invalid in aj_dynamic_config.xml file");
                }
            }

            // logLevel, logInterval and logFreq have no environment suffix. They go straight into
            // the shared fields that the getters return, with no selection step.
            if (elementRoot.getElementsByTagName("logLevel") != null
                    && 0 < elementRoot.getElementsByTagName("logLevel").getLength()) {
                Element logLevel = (Element) elementRoot.getElementsByTagName("logLevel").item(0);
                String nodeValue = logLevel.getFirstChild() == null ? null : logLevel.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        // A non-numeric logLevel leaves m_logLevel unchanged and logs an error; on
                        // first load that means 0.
                        m_logLevel = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "logLevel is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "logLevel is invalid in aj_dynamic_config.xml file");
                }
            }

            if (elementRoot.getElementsByTagName("logInterval") != null
                    && 0 < elementRoot.getElementsByTagName("logInterval").getLength()) {
                Element logInterval = (Element) elementRoot.getElementsByTagName("logInterval").item(0);
                String nodeValue = logInterval.getFirstChild() == null ? null : logInterval.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_logInterval = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "logInterval is invalid in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "logInterval is invalid in aj_dynamic_config.xml file");
                }
            }

            // Integer handling is the same as for the ports: non-numeric or space-padded text logs
            // an error and leaves m_logFreq at its earlier value.
            if (elementRoot.getElementsByTagName("logFreq") != null
                    && 0 < elementRoot.getElementsByTagName("logFreq").getLength()) {
                Element authPort = (Element) elementRoot.getElementsByTagName("logFreq").item(0);
                String nodeValue = authPort.getFirstChild() == null ? null : authPort.getFirstChild().getNodeValue();
                if (nodeValue != null) {
                    try {
                        m_logFreq = Integer.parseInt(nodeValue);
                    } catch (NumberFormatException exception) {
                        AJLog.e("AJDynamicConfig", "can't get logFreq value in aj_dynamic_config.xml file");
                    }
                } else {
                    AJLog.w("AJDynamicConfig", "can't get logFreq value in aj_dynamic_config.xml file");
                }
            }
        } catch (Exception exception) {
            // Catches everything not handled per tag, including parser setup and parse failures.
            // Only the exception's string form is logged and the method returns normally, so Init
            // goes on to getUserConfigFile with whatever fields were set before the failure.
            AJLog.e("AJDynamicConfig", String.valueOf(exception));
        }
    }
}
