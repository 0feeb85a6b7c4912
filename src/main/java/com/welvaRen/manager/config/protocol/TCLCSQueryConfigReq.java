/*
 * Holds the fields of an app config query request on top of the shared header.
 */
package com.welvaRen.manager.config.protocol;

public class TCLCSQueryConfigReq extends TCLCSHead{

    public int mSequenceID;
    public short mDeviceType;
    public String mCurrVersion;
}
