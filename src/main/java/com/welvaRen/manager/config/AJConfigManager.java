/*
 * Fetches the server address list from the config service and stores it for the current
 * environment. requestConfig packs a TCLCSConfReq and sends it through AJConfigService. The reply
 * arrives in handleGetConfig, which flattens every server's address entries into rows, replaces
 * the environment's rows through AJConfigDBManager and refreshes AJConfigInfoManager's cache. If
 * the reply reports failure, it fetches an XML document over HTTP once, reads an alternate host,
 * port and timeout from it, and resends the same request there; that reply is also handled by
 * handleGetConfig. mRequestID and mIsHttp are per-instance state shared by both paths.
 */
package com.welvaRen.manager.config;

import android.content.Context;

import com.welvaRen.AJConfig;
import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.manager.config.protocol.TCLCSConfReq;
import com.welvaRen.manager.config.protocol.TCLCSConfRes;
import com.welvaRen.manager.config.protocol.TCLCSSvrInfoStruct;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.IXmlRequestCallBack;
import com.welvaRen.tools.AJLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AJConfigManager
{
    /**
     * Starts at 0. Each request takes the current value and then increments it, so the first
     * request is 0, the next 1, and so on.
     */
    private int mRequestID;

    private AJConfigDBManager mDBManager;

    private static AJConfigManager mInstance;

    /**
     * Set once the HTTP fallback has started and never cleared, so at most one fallback happens
     * for the lifetime of this instance. A failure reply to the fallback request ends the chain.
     */
    private boolean mIsHttp;

    public AJConfigManager(Context context)
    {
        mDBManager = new AJConfigDBManager(context);

        mIsHttp = false;
    }

    /**
     * Only the first call uses the context; later calls return the existing instance whatever
     * context they pass.
     */
    public static AJConfigManager getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new AJConfigManager(context);

        return mInstance;
    }

    public int requestConfig()
    {
        AJLog.i("Login Test", "requestConfig");
        
        TCLCSConfReq req = new TCLCSConfReq();
        req.mTotalSize = 14;
        req.mCmdType = AJConfigCmdID.CMD_CL_CS_CONF_REQ;
        req.mAppID = (int) AppleJuice.GetInstance().m_gameID;
        // The returned ID is also the packet's sequence ID, so a caller can match it to this
        // request. The reply reaches handleGetConfig asynchronously through the callback.
        int requestID = mRequestID++;
        req.mSequenecID = requestID;
        req.mDeviceType = 2;

        AJConfigService.getInstance().sendConfigMsg(requestID,
                req.pack(), new IRequestCallBack()
                {
                    @Override
                    public void RequestFinished(
                            HashMap<String, Object> retMap)
                    {
                        handleGetConfig(retMap);
                    }
                });

        return requestID;
    }

    /**
     * Expects "ret" as an Integer, with 0 meaning success, and on success a TCLCSConfRes under
     * "data". A null map is ignored and no fallback starts.
     */
    public void handleGetConfig(HashMap<String, Object> retMap)
    {
        if (retMap != null)
        {
            int ret = (Integer) retMap.get("ret");
            if (ret == 0)
            {
                AJLog.i("Login Test", "handleGetConfig success");
                // Flat list with one AJConfigInfo per address of every server in the reply.
                Vector<AJConfigInfo> configInfoMap = new Vector<AJConfigInfo>();
                TCLCSConfRes res = (TCLCSConfRes) retMap.get("data");
                TCLCSSvrInfoStruct svrInfoStruct = null;
                for (int i = 0; i < res.mSvrList.length; i++)
                {
                    svrInfoStruct = res.mSvrList[i];

                    // 服务器端，可能会给出多个IP和端口，所以，这里应该使用循环处理：
                    for (int j = 0; j < svrInfoStruct.mInfo.length; j++)
                    {
                        // Example: a server with two address entries yields two rows with
                        // serverOrder 0 and 1, so its first listed address is tried first.
                        AJConfigInfo configInfo = new AJConfigInfo();
                        // The trimmed values are stored, so lookups by serverName and the "ip |
                        // port" comparison see no surrounding whitespace.
                        configInfo.setServerName(svrInfoStruct.mName.trim());
                        configInfo
                                .setServerIP(svrInfoStruct.mInfo[j].mIP
                                        .trim());
                        configInfo
                                .setServerPort(svrInfoStruct.mInfo[j].mPort);
                        configInfo
                                .setServerTimeOut(svrInfoStruct.mInfo[j].mTimeout);
                        // 在列表中的顺序作为它的优先级
                        configInfo.setServerOrder(j);
                        // Must equal AJConfigInfoManager's environment, which is read once at its
                        // creation, or the cache will not find these rows.
                        configInfo.setEnvironment(AJUserConfig
                                .getInstance().getConfigFile());

                        AJLog.v("Login Test", "name = "
                                + configInfo.getServerName());
                        AJLog.v("Login Test", "ip = "
                                + configInfo.getServerIP());
                        AJLog.v("Login Test", "port = "
                                + configInfo.getServerPort());
                        AJLog.v("Login Test", "time = "
                                + configInfo.getServerTimeOut());
                        AJLog.v("Login Test", "order = "
                                + configInfo.getServerOrder());

                        configInfoMap.add(configInfo);
                    }
                }

                // An empty reply leaves the stored rows untouched. Otherwise the order matters:
                // delete every row of the environment, insert the new ones, then refresh the
                // cache, which reads from the database.
                if (configInfoMap.size() > 0)
                {
                    mDBManager.removeConfig("", AJUserConfig
                            .getInstance().getConfigFile());
                    // 将信息保存至DB
                    mDBManager.saveConfigInfos(configInfoMap);
                    // 更新缓存
                    AJConfigInfoManager.getInstance().updateConfig();
                }
            } else
            {
                // 通过http请求,获取config信息
                AJLog.i("Login Test", "handleGetConfig failed");
                if(!mIsHttp)
                {
                    AJLog.i("Login Test", "handleGetConfig get HTTP");
                    mIsHttp = true;
                    // Asks for XML for the current environment. The callback ignores the status
                    // code and passes the bytes straight on.
                    String url = AJConfig.GetInstance().GetConfigUrl() + "?format=xml&env="
                                 + AJUserConfig.getInstance().getConfigFile();
                    AJURLService.GetInstance().RequestXML(url,
                            new IXmlRequestCallBack()
                            {
                                @Override
                                public void RequestFinished(byte[] retbuf, int ret)
                                {
                                    handleGetConfigXML(retbuf);
                                }
                            }, 0);
                }
            }
        }
    }

    /**
     * Reads the first xml element, its first info descendant and that element's first item, which
     * holds url, port and timeout; every other item is ignored. A missing element ends the method
     * quietly. Parse errors, a tag without a text child, or a non-numeric port or timeout throw
     * into the outer catch, which only logs.
     */
    private void handleGetConfigXML(byte[] xmlData)
    {
        AJLog.i("Login Test", "handleGetConfigXML");
        try
        {
            if(xmlData == null)
                return;
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try
            {
                // Rejects documents containing a DOCTYPE declaration. The catch keeps the default
                // setting when the parser does not recognise this feature.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }catch(ParserConfigurationException e)
            {
                // 解析器不支持该特性时沿用默认设置
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream inputStream = new ByteArrayInputStream(xmlData);
            Document doc = db.parse(inputStream);
            
            String nodeName = "xml";
            // getElementsByTagName searches all descendants, so these tags need not be direct
            // children.
            NodeList nodes = doc.getElementsByTagName(nodeName);

            if(nodes == null || nodes.getLength() <= 0)
                return;
            
            Element elementRoot = (Element)nodes.item(0);
            if(elementRoot.getElementsByTagName("info") == null ||
               elementRoot.getElementsByTagName("info").getLength() <= 0)
                return;
            
            Element elementInfo = (Element)elementRoot.getElementsByTagName("info").item(0);
            if(elementInfo.getElementsByTagName("item") == null ||
               elementInfo.getElementsByTagName("item").getLength() <= 0)
                return;
            
            Element elementItem = (Element)elementInfo.getElementsByTagName("item").item(0);
            // These defaults make the check below fail when a tag is absent: empty host, port 0,
            // timeout 0.
            String host = "";
            String value = "";
            int port = 0;
            int timeout = 0;
            
            if(elementItem.getElementsByTagName("url") != null &&
               elementItem.getElementsByTagName("url").getLength() > 0)
            {
                Element element = (Element)elementItem.getElementsByTagName("url").item(0);
                value = element.getFirstChild().getNodeValue();
                if(value != null)
                {
                    host = value;
                }else
                {
                    AJLog.w("AJConfigManager", "can't get url value in config file");
                }
            }
            
            if(elementItem.getElementsByTagName("port") != null &&
               elementItem.getElementsByTagName("port").getLength() > 0)
            {
                Element element = (Element)elementItem.getElementsByTagName("port").item(0);
                value = element.getFirstChild().getNodeValue();
                if(value != null)
                {
                    port = Integer.parseInt(value);
                }else
                {
                    AJLog.w("AJConfigManager", "can't get prot value in config file");
                }
            }
            
            if(elementItem.getElementsByTagName("timeout") != null &&
               elementItem.getElementsByTagName("timeout").getLength() > 0)
            {
                Element element = (Element)elementItem.getElementsByTagName("timeout").item(0);
                value = element.getFirstChild().getNodeValue();
                if(value != null)
                {
                    timeout = Integer.parseInt(value);
                }else
                {
                    AJLog.w("AJConfigManager", "can't get timeout value in config file");
                }
            }
            
            // All three values must be present and positive before the alternate host is tried.
            // For example, port 8080 with timeout 0 stops here.
            if(host.length() <= 0 || port <= 0 || timeout <= 0)
                return;
            
            // Same request as requestConfig, sent to the host read from the XML. Its reply
            // re-enters handleGetConfig, where mIsHttp, already true, blocks a second HTTP fetch.
            TCLCSConfReq req = new TCLCSConfReq();
            req.mTotalSize = 14;
            req.mCmdType = AJConfigCmdID.CMD_CL_CS_CONF_REQ;
            req.mAppID = (int) AppleJuice.GetInstance().m_gameID;
            int requestID = mRequestID++;
            req.mSequenecID = requestID;
            req.mDeviceType = 2;
    
            AJConfigService.getInstance().sendConfigMsg(host, port, timeout,
                                                        requestID,
                                                        req.pack(), new IRequestCallBack()
                                                        {
                                                            @Override
                                                            public void RequestFinished(
                                                                    HashMap<String, Object> retMap)
                                                            {
                                                                handleGetConfig(retMap);
                                                            }
                                                        });
        }catch(Exception e)
        {
            AJLog.e("AJConfigManager", "handleGetConfigXML: " + e);
        }
    }
}
