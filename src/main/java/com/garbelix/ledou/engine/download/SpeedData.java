package com.garbelix.ledou.engine.download;

/**
 * One timed sample of received data, such as for speed measurement.
 */
public class SpeedData {
    public long mDataSize; // data block size
    public long mReceiveTime; // the time when the data get

    /**
     * receiveTime is stored as given; the caller picks its time base.
     */
    public SpeedData(long dataSize, long receiveTime) {
        mDataSize = dataSize;
        mReceiveTime = receiveTime;
    }
}
