/*
 * Plain record of one cached account's data, with public fields that callers read and write
 * directly.
 */
package com.welvaRen;

/**
 * 用户缓存账号信息
 *
 */
public class AJAccountInfo{
    public String    m_name;
    public String    m_account;
    public int       m_version;
    public boolean   m_savePassword;
    public long      m_loginTime;
    public boolean   m_autoAuth;
    public byte[]    m_TGTGT;
}
