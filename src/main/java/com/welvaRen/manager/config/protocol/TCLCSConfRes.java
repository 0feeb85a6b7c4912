/*
 * Parses a server config reply: the 16-byte header, then, only when the return code is zero, a
 * count of service entries, each entry, and three trailing shorts.
 */
package com.welvaRen.manager.config.protocol;

import com.welvaRen.network.AJBufferStream;

import java.util.Arrays;

public class TCLCSConfRes extends TCLCSHead{

    /**
     * 返回码，0：获取成功，非零：错误码
     */
    public int mRetCode;
    /**
     * 客户端传上的请求序列号
     */
    public int mSequenceID;
    /**
     * 返回的服务器数量
     */
    public short mSvrInfoNum;
    private final int MAX_SVR_NUM = 20;
    public TCLCSSvrInfoStruct[] mSvrList;
    /**
     * 日志等级
     */
    public short mLogLevel;
    /**
     * 日志打印间隔
     */
    public short mLogInterval;
    public short mAdSwitchInterval;

    public int unpack(AJBufferStream buffer) {
        buffer.SetPosition(0);
        mTotalSize = buffer.ReadShort();
        mCmdType = buffer.ReadShort();
        mAppID = buffer.ReadInt();
        mRetCode = buffer.ReadInt();
        mSequenceID = buffer.ReadInt();
        if (mRetCode != 0) {
            return mRetCode;
        }
        mSvrInfoNum = buffer.ReadShort();
        // Clamps the entry count to 0..20; mSvrInfoNum keeps the raw value, so readers should use
        // mSvrList.length.
        int len = mSvrInfoNum < 0 ? 0
                : (mSvrInfoNum < MAX_SVR_NUM ? mSvrInfoNum : MAX_SVR_NUM);
        mSvrList = new TCLCSSvrInfoStruct[len];
        for (int i = 0; i < len; i++) {
            int index = buffer.m_position;
            byte[] sName = new byte[16];
            buffer.ReadBytes(sName, 0, 16);
            int mCount = buffer.ReadInt();
            buffer.SetPosition(index);
            // Each entry takes 20 + 40×count bytes. Example: mTotalSize 200 with an entry at 18; a
            // count of 3 needs 140 of the 182 bytes left and is parsed, while a count of 5 needs
            // 220, so the list is cut to the entries already read. Long arithmetic keeps a large
            // count from overflowing.
            if (mCount < 0 || 20L + mCount * 40L > (long) mTotalSize - index) {
                mSvrList = Arrays.copyOf(mSvrList, i);
                break;
            }
            AJBufferStream length = new AJBufferStream();
            buffer.ReadBytesTo(length, 0, 20 + mCount * 40);
            TCLCSSvrInfoStruct svrInfo = new TCLCSSvrInfoStruct();
            svrInfo.unpack(length);
            mSvrList[i] = svrInfo;
        }
        mLogLevel = buffer.ReadShort();
        mLogInterval = buffer.ReadShort();
        mAdSwitchInterval = buffer.ReadShort();
        return mRetCode;
    }
}
