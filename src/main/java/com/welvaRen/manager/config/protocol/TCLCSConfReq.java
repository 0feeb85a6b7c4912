/*
 * Serializes a server config request as 14 bytes: size, command, app ID, sequence ID and device
 * type, in that order.
 */
package com.welvaRen.manager.config.protocol;

import com.welvaRen.network.AJBufferStream;

public class TCLCSConfReq extends TCLCSHead{

    public int mSequenecID;
    public short mDeviceType;

    public AJBufferStream pack() {
        AJBufferStream ptr = new AJBufferStream();
        // mTotalSize is written as the caller set it; pack does not compute it.
        ptr.WriteBytes(AJBufferStream.short2Byte(mTotalSize), 0, 2);
        ptr.WriteBytes(AJBufferStream.short2Byte(mCmdType), 0, 2);
        ptr.WriteBytes(AJBufferStream.int2Byte(mAppID),0 , 4);
        ptr.WriteBytes(AJBufferStream.int2Byte(mSequenecID),0 , 4);
        ptr.WriteBytes(AJBufferStream.short2Byte(mDeviceType), 0, 2);
        return ptr;
    }
}
