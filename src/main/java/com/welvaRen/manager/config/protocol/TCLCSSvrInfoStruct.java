/*
 * Parses one service entry: a 16-byte name, a 4-byte address count, then 40-byte address records,
 * each copied into its own buffer because the address parser rewinds to zero.
 */
package com.welvaRen.manager.config.protocol;

import com.welvaRen.network.AJBufferStream;

public class TCLCSSvrInfoStruct {

    private final int MAX_ADDRESS_NAME_LEN = 16;
    private final int MAX_ADDRESS_PER_SVR = 10;
    private final int MAX_ADDRESS_LENGTH = 40;
    /**
     * 服务名称
     */
    public String mName;
    /**
     * 该服务对应的地址数量
     */
    public int mCount;
    /**
     * 地址列表
     */
    public TCLCSAddressInfoStruct mInfo[];

    public void unpack(AJBufferStream retBuffer){
        retBuffer.SetPosition(0);
        byte[] name = new byte[MAX_ADDRESS_NAME_LEN];
        retBuffer.ReadBytes(name, 0, MAX_ADDRESS_NAME_LEN);
        mName = new String(name);
        mCount = retBuffer.ReadInt();
        // At most 10 addresses are parsed, and a negative count gives none; mCount keeps the raw
        // value, so a count of 12 yields an mInfo of length 10.
        int len = mCount < 0 ? 0
                : (mCount < MAX_ADDRESS_PER_SVR ? mCount : MAX_ADDRESS_PER_SVR);
        mInfo = new TCLCSAddressInfoStruct[len];
        for (int i = 0; i < len; i++) {
            AJBufferStream result = new AJBufferStream();
            retBuffer.ReadBytesTo(result, 0, MAX_ADDRESS_LENGTH);
            TCLCSAddressInfoStruct info = new TCLCSAddressInfoStruct();
            info.unpack(result);
            mInfo[i] = info;
        }
    }
}
