/*
 * Caches server address lists per server name for the current environment and hands them out one
 * at a time as connection candidates. getConfigInfo takes the head of a cached list, removes it
 * and records it in mConnectedConfigInfoMap, so repeated calls walk the addresses in serverOrder.
 * updateConfig rebuilds the cache from AJConfigDBManager after the database has been rewritten and
 * leaves out addresses already tried. Both maps are shared mutable state with no locking. When the
 * database holds nothing, defaults from AJConfig or AJDynamicConfig are used instead.
 */
package com.welvaRen.manager.config;

import com.welvaRen.AJConfig;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AJUserConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJLog;

import java.util.HashMap;
import java.util.Vector;

public class AJConfigInfoManager
{
    public final static String SERVER_AD = "adHost";

    public final static String SERVER_CONFIG = "cfgHost";

    public final static String SERVER_CSG = "csgHost";

    public final static String SERVER_LOG = "logHost";

    public final static String SERVER_LOGIN = "loginHost";

    public final static String SERVER_MORE_APP = "moreAppHost";

    private static AJConfigInfoManager mInstance;

    private AJConfigDBManager mDBManager;

    // 保存着从DB中获取到的所有配置信息，一般保存着所有的服务器信息
    private HashMap<String, Vector<AJConfigInfo>> mConfigInfoMap;

    // 根据连接状态，保存当前已经进行过连接的服务器信息，例如：loginHost，保存着已经进行过连接的信息。
    private HashMap<String, Vector<AJConfigInfo>> mConnectedConfigInfoMap;

    /**
     * Read once from AJUserConfig in init and used for every database lookup, so a later change of
     * config file is not seen by this instance.
     */
    private String mEnvironment;

    public AJConfigInfoManager()
    {
        init();
    }

    /**
     * Creates the shared instance on first use. That first call needs AppleJuice's context,
     * because init builds the database manager from it.
     */
    public static AJConfigInfoManager getInstance()
    {
        if (mInstance == null)
            mInstance = new AJConfigInfoManager();

        return mInstance;
    }

    /**
     * 根据服务器名取第一个相应的配置信息。
     */
    public AJConfigInfo getConfigInfo(String serverName)
    {
        return getConfigInfo(serverName, false);
    }

    /**
     * 根据服务器名取第一个相应的配置信息，并将其记为已连接。
     */
    public AJConfigInfo getConfigInfo(String serverName,
            boolean isUpdate)
    {
        // Returned as is when nothing is selected, so a caller can receive an info with a null IP
        // and port 0 rather than null.
        AJConfigInfo config = new AJConfigInfo();

        Vector<AJConfigInfo> infos = mConfigInfoMap.get(serverName);
        // isUpdate forces a reload from the database, which refills a list that earlier calls have
        // drained.
        if (infos == null || isUpdate)
        {
            infos = mDBManager.getConfigInfos(serverName, mEnvironment);
            if (infos == null)
                return null;

            mConfigInfoMap.put(serverName, infos);
        }

        if (infos.size() > 0)
        {
            for (int i = 0; i < infos.size(); i++)
                AJLog.d("Login Test", "0 serverName = " + serverName
                        + " | " + infos.get(i).getServerIP());

            // Example: with cached [A(order 0), B(order 1)], the first call returns A and leaves
            // [B], and the second returns B and leaves []. A third call without isUpdate returns
            // an empty info.
            config = infos.firstElement();
            // IP：端口进行连接。
            mConnectedConfigInfoMap.get(serverName).add(config);
            // The entry was recorded as connected just above, which needs serverName to be one of
            // the six names seeded in init. Removing it from the cache gives the next call the
            // next address.
            infos.remove(0);
        }
        // 如果数据库里没有数据，从AJConfig和AJDynamicConfig里读取。
        else if (isUpdate)
        {
            // Used only when a forced reload still finds no rows. The config host comes from
            // AJConfig, and every other name comes from AJDynamicConfig keyed by serverName, with
            // order 0 and timeout 20.
            if (serverName.equals(SERVER_CONFIG))
            {
                config.setEnvironment(mEnvironment);
                config.setServerIP(AJConfig.GetInstance()
                        .GetConfigHost());
                config.setServerName(serverName);
                config.setServerPort(AJConfig.GetInstance()
                        .GetConfigPort());
                config.setServerOrder(0);
                config.setServerTimeOut(20);
            } else
            {
                config.setEnvironment(mEnvironment);
                config.setServerIP(AJDynamicConfig.GetInstance()
                        .getServerHost(serverName));
                config.setServerName(serverName);
                config.setServerPort(AJDynamicConfig.GetInstance()
                        .getServerPort(serverName));
                config.setServerOrder(0);
                config.setServerTimeOut(20);
            }
        }

        return config;
    }

    /**
     * 从数据库中取配置信息，更新缓存中的配置信息。
     */
    public void updateConfig()
    {
        // Runs the private merge for each of the six server names. AJConfigManager calls this
        // right after replacing the database rows, so each lookup sees the new data.
        updateConfig(SERVER_AD, mDBManager.getConfigInfos(SERVER_AD,
                mEnvironment));
        updateConfig(SERVER_CONFIG, mDBManager.getConfigInfos(
                SERVER_CONFIG, mEnvironment));
        updateConfig(SERVER_CSG, mDBManager.getConfigInfos(SERVER_CSG,
                mEnvironment));
        updateConfig(SERVER_LOG, mDBManager.getConfigInfos(SERVER_LOG,
                mEnvironment));
        updateConfig(SERVER_LOGIN, mDBManager.getConfigInfos(
                SERVER_LOGIN, mEnvironment));
        updateConfig(SERVER_MORE_APP, mDBManager.getConfigInfos(
                SERVER_MORE_APP, mEnvironment));
    }

    private void updateConfig(String serverName,
            Vector<AJConfigInfo> infos)
    {
        AJLog.d("Login Test", "updateConfig: serverName = "
                + serverName);

        // If the cached list is missing or already drained, the fresh list replaces it, even if
        // some addresses were tried, and the connected list is kept. Otherwise the cached vector
        // is emptied and then either replaced or refilled in place.
        Vector<AJConfigInfo> oldInfos = mConfigInfoMap.get(serverName);
        if (oldInfos == null || oldInfos.isEmpty())
        {
            mConfigInfoMap.put(serverName, infos);
        } else
        {
            oldInfos.clear();

            Vector<AJConfigInfo> connectedInfos = mConnectedConfigInfoMap
                    .get(serverName);
            // Nothing has been tried yet, so the fresh list replaces the cached one outright.
            if (connectedInfos == null || connectedInfos.isEmpty())
            {
                mConfigInfoMap.put(serverName, infos);
            } else
            {
                // 已经连接过的服务器不再放回缓存
                for (int i = 0; i < infos.size(); i++)
                {
                    AJConfigInfo newInfo = infos.get(i);
                    boolean isContain = false;

                    for (int j = 0; j < connectedInfos.size(); j++)
                    {
                        AJConfigInfo oldInfo = connectedInfos.get(j);
                        // Matching uses toString, so only IP and port count. Example: connected
                        // [A] and fresh [A, B, C] give a cache of [B, C].
                        if (oldInfo.toString().equals(
                                newInfo.toString()))
                        {
                            isContain = true;
                            break;
                        }
                    }

                    if (!isContain)
                    {
                        AJLog.d("Login Test", "add "
                                + newInfo.getServerIP());
                        oldInfos.add(newInfo);
                    }
                }

                // The connected history is reset once it has been used to filter, so the next
                // merge starts with no exclusions.
                connectedInfos.clear();

                for (int j = 0; j < oldInfos.size(); j++)
                    AJLog.d("Login Test", "1 serverName = "
                            + serverName + " | "
                            + oldInfos.get(j).getServerIP());
            }
        }
    }

    private void init()
    {
        mDBManager = new AJConfigDBManager(AppleJuice.GetInstance()
                .GetContext());

        mConfigInfoMap = new HashMap<String, Vector<AJConfigInfo>>();

        mConnectedConfigInfoMap = new HashMap<String, Vector<AJConfigInfo>>();
        // Seeds an empty connected list for each known server name. getConfigInfo adds to these
        // lists without a null check, and no other name has one.
        Vector<AJConfigInfo> connectedInfos = new Vector<AJConfigInfo>();
        mConnectedConfigInfoMap.put(SERVER_AD, connectedInfos);
        connectedInfos = new Vector<AJConfigInfo>();
        mConnectedConfigInfoMap.put(SERVER_CONFIG, connectedInfos);
        connectedInfos = new Vector<AJConfigInfo>();
        mConnectedConfigInfoMap.put(SERVER_CSG, connectedInfos);
        connectedInfos = new Vector<AJConfigInfo>();
        mConnectedConfigInfoMap.put(SERVER_LOG, connectedInfos);
        connectedInfos = new Vector<AJConfigInfo>();
        mConnectedConfigInfoMap.put(SERVER_LOGIN, connectedInfos);
        connectedInfos = new Vector<AJConfigInfo>();
        mConnectedConfigInfoMap.put(SERVER_MORE_APP, connectedInfos);

        mEnvironment = AJUserConfig.getInstance().getConfigFile();
    }
}
