/*
 * Holds the header fields shared by config requests and replies: size, command type and app ID.
 */
package com.welvaRen.manager.config.protocol;

public class TCLCSHead {

    /**
     * 保存CMD头,总的包长度
     */
    public short mTotalSize;
    /**
     * 保存CMD头,cmd类型
     */
    public short mCmdType;
    /**
     * 保存CMD头,APPID
     */
    public int mAppID;
}
