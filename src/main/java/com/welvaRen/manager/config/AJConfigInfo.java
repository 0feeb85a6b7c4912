/*
 * Holds one server address row: name, IP, port, timeout, priority order and environment, matching
 * the columns of aj_server_config. AJConfigDBManager fills and stores it, and AJConfigInfoManager
 * hands it out as a connection target.
 */
package com.welvaRen.manager.config;

public class AJConfigInfo
{
    private String mServerName;

    private String mServerIP;

    private int mServerPort;

    private int mServerTimeOut;

    private int mServerOrder;

    private String mEnvironment;

    public void setServerName(String name)
    {
        mServerName = name;
    }

    public String getServerName()
    {
        return mServerName;
    }

    public void setServerIP(String ip)
    {
        mServerIP = ip;
    }

    public String getServerIP()
    {
        return mServerIP;
    }

    public void setServerPort(int port)
    {
        mServerPort = port;
    }

    public int getServerPort()
    {
        return mServerPort;
    }

    public void setServerTimeOut(int timeout)
    {
        mServerTimeOut = timeout;
    }

    public int getServerTimeOut()
    {
        return mServerTimeOut;
    }

    public void setServerOrder(int order)
    {
        mServerOrder = order;
    }

    public int getServerOrder()
    {
        return mServerOrder;
    }

    public void setEnvironment(String environment)
    {
        mEnvironment = environment;
    }

    public String getEnvironment()
    {
        return mEnvironment;
    }

    @Override
    public String toString()
    {
        // AJConfigInfoManager compares entries by this string when it filters out
        // already-connected addresses, so two entries match whenever IP and port match. Changing
        // this format changes that matching.
        return mServerIP + " | " + mServerPort;
    }
}
