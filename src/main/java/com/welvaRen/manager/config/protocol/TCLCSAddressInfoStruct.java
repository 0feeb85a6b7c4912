/*
 * Parses one fixed 40-byte address record: 32 bytes of address text, then a 4-byte port and a
 * 4-byte timeout.
 */
package com.welvaRen.manager.config.protocol;

import com.welvaRen.network.AJBufferStream;

public class TCLCSAddressInfoStruct {

    private final int MAX_ADDRESS_IP_LEN = 32;
    /**
     * 地址，可以是IP也可以是域名
     */
    public String mIP;
    /**
     * 配置的端口
     */
    public int mPort;
    /**
     * 等待最长时间
     */
    public int mTimeout;

    public void unpack(AJBufferStream retBuffer) {
        // Rewinds to zero, so each record must arrive in its own buffer.
        retBuffer.SetPosition(0);
        byte[] ip = new byte[MAX_ADDRESS_IP_LEN];
        retBuffer.ReadBytes(ip, 0, MAX_ADDRESS_IP_LEN);
        mIP = new String(ip);
        mPort = retBuffer.ReadInt();
        mTimeout = retBuffer.ReadInt();
    }
}
