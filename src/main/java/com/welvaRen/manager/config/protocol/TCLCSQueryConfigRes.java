/*
 * Parses an app config reply: the 16-byte header, then, only on a zero return code, a 2-byte size
 * and that many config bytes; otherwise mConfig stays null.
 */
package com.welvaRen.manager.config.protocol;

import com.welvaRen.network.AJBufferStream;

public class TCLCSQueryConfigRes extends TCLCSHead{

    /**
     * 返回码，0：获取成功，非零：错误码
     */
    public int mRetCode;
    /**
     * 客户端传上的请求序列号
     */
    public int mSequenceID;
    /**
     * 配置内容 整个配置的大小
     */
    public short mConfigSize;
    public byte mConfig[];

    public int unpack(AJBufferStream retBuffer) {
        retBuffer.SetPosition(0);
        mTotalSize = retBuffer.ReadShort();
        mCmdType = retBuffer.ReadShort();
        mAppID = retBuffer.ReadInt();
        mRetCode = retBuffer.ReadInt();
        mSequenceID = retBuffer.ReadInt();
        if (mRetCode != 0)
            return mRetCode;
        mConfigSize = retBuffer.ReadShort();
        int available = mTotalSize - retBuffer.m_position;
        if (available < 0) {
            available = 0;
        }
        // Clamps the size to at least 0 and at most what remains before mTotalSize. Example:
        // mTotalSize 100 and position 18 leave 82 bytes, so a declared size of 120 reads 82.
        int size = mConfigSize < 0 ? 0 : mConfigSize;
        if (size > available) {
            size = available;
        }
        mConfig = new byte[size];
        retBuffer.ReadBytes(mConfig, 0, size);
        return mRetCode;
    }
}
