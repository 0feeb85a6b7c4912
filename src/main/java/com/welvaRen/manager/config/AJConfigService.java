/*
 * Runs short-lived socket requests for app and server configuration and routes each reply to the
 * callback registered under its sequence ID. A send opens a socket when none is marked connected,
 * registers the callback, sends, and starts a 120-second timer. The socket thread hands framed
 * packets and errors back through the delegate methods, which repost them to three Handlers, so
 * replies, errors and timeouts are all handled on the thread that built the service. A reply
 * cancels its timer and completes its callback. A failed reply, a socket error, or the timeout of
 * the last pending request reports ret 101 to AJConfigManager and then closes everything.
 */
package com.welvaRen.manager.config;

import android.os.Handler;
import android.os.Message;

import com.welvaRen.AppleJuice;
import com.welvaRen.manager.config.protocol.TCLCSConfRes;
import com.welvaRen.manager.config.protocol.TCLCSQueryConfigRes;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.network.AJSocketDelegate;
import com.welvaRen.network.AJSocketService;
import com.welvaRen.network.AJSocketServiceDelegate;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.tools.AJLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AJConfigService implements AJSocketServiceDelegate{

    /**
     * Single shared instance, created lazily by getInstance without locking.
     */
    private static AJConfigService mInstance;

    private final int MAX_TIME_OUT = 120000; //超时时间120秒

    private AJSocketService mSocketService;//短连接的socket Service
    /**
     * Thread running mSocketService; also the identity that socket errors are matched against, so
     * errors from the thread of a closed connection are dropped.
     */
    private Thread mConfigThread;

    /**
     * Pending callbacks keyed by request ID, which replies carry back as their sequence ID.
     */
    private HashMap<Integer, IRequestCallBack> mRequestMap = new HashMap<Integer, IRequestCallBack>();//记录发送的请求
    /**
     * Each request gets its own Timer, kept here so that a reply or close() can cancel it.
     */
    private HashMap<Integer, Timer> mTimerMap = new HashMap<Integer,Timer>(); //记录启动的Timer
    private HashMap<Integer, AJConfigTimerTask> mTimerTaskMap = new HashMap<Integer, AJConfigTimerTask>();//记录启动的TimerTask

    private Handler mConfigHandler;
    private Handler mErrorHandler;
    private Handler mTimeHandler;

    /**
     * open sets Connected as soon as the socket thread starts, and close sets NotConnected; a send
     * opens a new socket only when the state is not Connected.
     */
    private AJConfigState mConfigState = AJConfigState.NotConnected;

    private enum AJConfigState{
        NotConnected,
        Connecting,
        Connected,
    }

    /**
     * The three Handlers use the constructor without a Looper, so they bind to the Looper of the
     * constructing thread, which must have one; all their callbacks run on that thread.
     */
    protected AJConfigService(){
        mConfigHandler = new Handler(new Handler.Callback(){

            @Override
            public boolean handleMessage(Message msg) {
                AJBufferStream buffer = (AJBufferStream) msg.obj;
                handleRecvMessage(buffer);
                return true;
            }

        });

        mErrorHandler = new Handler(new Handler.Callback(){

            @Override
            public boolean handleMessage(Message msg) {
                int errorCode = msg.arg1;
                // an error of a socket already closed must not close the connection opened since
                if (msg.obj == mConfigThread)
                    handleError(errorCode);
                return true;
            }

        });

        mTimeHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int requestID = msg.arg1;
                handleTimeOut(requestID);
                return true;
            }
        });

    }

    public static AJConfigService getInstance(){
        if(mInstance == null){
            mInstance = new AJConfigService();
        }
        return mInstance;
    }

    /**
     * Connects to the default config host key and runs the socket service on its own thread; the
     * caller's request is sent right after, over the same service.
     */
    private void open(){
        mSocketService = new AJSocketService();
        mSocketService.SetDelegate(this);
        /**
         * 短连接，读取配置，使用默认Host
         */
        mSocketService.ConnectWithServer("cfgHost");

        mConfigThread = new Thread(mSocketService);
        mConfigThread.start();
        mConfigState = AJConfigState.Connected;
    }

    /**
     * Same as open(), but connects to the given address with the given timeout.
     */
    private void open(String ip, int port, int timeOut){
        mSocketService = new AJSocketService();
        mSocketService.SetDelegate(this);
        /**
         * 短连接，读取配置，使用指定的地址
         */
        mSocketService.ConnectWithServer(ip, port, timeOut);

        mConfigThread = new Thread(mSocketService);
        mConfigThread.start();
        mConfigState = AJConfigState.Connected;
    }

    /**
     * Drops every pending callback without calling it, cancels every timer and stops the socket;
     * with no socket open it only clears the maps.
     */
    public void close(){
        AJLog.i("AJConfigService", "close");
        mRequestMap.clear();
        for (Timer timer : mTimerMap.values()) {
            if (timer != null)
                timer.cancel();
        }
        mTimerMap.clear();
        mTimerTaskMap.clear();
        if (mSocketService != null) {
            mSocketService.SetExit();
            // Nulling the thread makes the error handler ignore any later error from the stopped
            // socket thread.
            mConfigThread = null;
            mSocketService = null;
            mConfigState = AJConfigState.NotConnected;
        }
    }

    /**
     * Drains the queue front to back, posting each packet to mConfigHandler so that
     * handleRecvMessage runs on the Handler thread in arrival order.
     */
    @Override
    public void HandMessage(Vector<AJBufferStream> protocolQueue) {
        while(protocolQueue.size()>0){
            AJBufferStream packetBuffer = protocolQueue.get(0);
            Message msg = new Message();
            msg.obj = packetBuffer;
            mConfigHandler.sendMessage(msg);
            protocolQueue.remove(0);
        }
    }

    /**
     * Splits received bytes into whole packets, each starting with a 2-byte length that covers the
     * whole packet; complete packets go to the parser, and the return value is the count of bytes
     * left over for the next read.
     */
    @Override
    public int PackRecvData(int len, AJBufferStream recvBuffer,
            AJSocketDelegate configProtocolParse) {
        int protocolBufLength = 8;
        int lenLeft = len;
        // Example: len 30 holding packets of 20 and 16 bytes; the first is parsed, lenLeft becomes
        // 10, and the second stops the loop, so 10 is returned.
        while (lenLeft >= protocolBufLength) {
            int nIndex = recvBuffer.m_position;
            int pkgLength = recvBuffer.ReadShort();
            // Peeks the length without moving the read position.
            recvBuffer.SetPosition(nIndex);
            if(lenLeft >= pkgLength){
                // A length of 8 or less, including zero or negative, ends the loop, so it cannot
                // spin without consuming bytes.
                if(pkgLength > protocolBufLength){
                    AJBufferStream msgBuffer = new AJBufferStream();
                    msgBuffer.WriteBytesFrom(recvBuffer,0,pkgLength);
                    configProtocolParse.RecvProtocol(msgBuffer);
                }
                else{
                    break;
                }
            }
            else{
                break;
            }
            lenLeft -= pkgLength;
        }
        return lenLeft;
    }

    @Override
    public void HandleSocketError(int socketError) {
        Message msg = new Message();
        msg.arg1 = socketError;
        // Tags the error with the calling thread so the error handler can tell whether it came
        // from the current connection.
        msg.obj = Thread.currentThread();
        mErrorHandler.sendMessage(msg);
    }

    /**
     * Registers the callback before sending so that a fast reply finds it; a null sendData is
     * still registered and timed, and reusing a pending ID replaces its callback.
     */
    public void sendConfigMsg(int requestID, AJBufferStream sendData,
            IRequestCallBack cb) {
        if (mConfigState != AJConfigState.Connected) {
            open();
        }
        mRequestMap.put(requestID, cb);
        if (sendData != null)
            mSocketService.SendProtocol(sendData);
        startCheckTime(requestID);
    }

    /**
     * ip, port and timeout are used only when a new socket must be opened; if one is already
     * marked connected, the request goes over it whatever its address.
     */
    public void sendConfigMsg(String ip, int port, int timeout, int requestID,
            AJBufferStream sendData, IRequestCallBack cb) {
        if (mConfigState != AJConfigState.Connected) {
            open(ip, port, timeout);
        }
        mRequestMap.put(requestID, cb);
        if (sendData != null)
            mSocketService.SendProtocol(sendData);
        startCheckTime(requestID);
    }

    public void removeRequest(int requestID) {
        if (mRequestMap.containsKey(requestID)) {
            mRequestMap.remove(requestID);
        }
    }

    /**
     * 处理收到的信息
     */

    @SuppressWarnings("unused")
    private void handleRecvMessage(AJBufferStream buffer) {
        // Reads the 16-byte reply header up to the sequence ID, whose timer is cancelled before
        // dispatch whatever the return code.
        buffer.SetPosition(0);
        int totoSize = buffer.ReadShort();
        int cmdType = buffer.ReadShort();
        int appID = buffer.ReadInt();
        int retCode = buffer.ReadInt();
        int sequenceID = buffer.ReadInt();
        removeCheckTime(sequenceID);
        // Rewinds so the response parser reads the header again.
        buffer.SetPosition(0);
        // Command types other than 0x2002 and 0x2004 are ignored, and their callback stays
        // registered.
        switch (cmdType) {
        case 0x2002:
            handleAppConfig(buffer);
            break;
        case 0x2004:
            handleServerConfig(buffer);
            break;
        }
    }

    /**
     * 出现异常
     */
    private void handleError(int error) {
        // Reports a fixed ret of 101 whatever the error code, which is only logged, then closes,
        // so every other pending request is dropped without its callback.
        AJLog.e("AJConfigService", "handleError: " + error);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ret", 101);
        AJConfigManager.getInstance(AppleJuice.GetInstance().m_context)
                .handleGetConfig(map);
        close();
    }

    private void handleTimeOut(int requestID) {
        // Acts only if the request is still pending, and resets the connection only when this was
        // the last pending request, so one timeout among several leaves the socket open.
        if (mRequestMap.containsKey(requestID)) {
            removeRequest(requestID);
            removeCheckTime(requestID);
            if (mRequestMap.isEmpty()) {
                handleError(0x980000);
            }
        }
    }

    /**
     * 处理应用配置返回包
     */
    private void handleAppConfig(AJBufferStream buffer) {
        TCLCSQueryConfigRes appConfigRes = new TCLCSQueryConfigRes();
        appConfigRes.unpack(buffer);
        // On success the callback gets requestID and data but no ret key; on failure no callback
        // runs and handleError closes the connection.
        if (appConfigRes.mRetCode == 0) {
            if (mRequestMap.containsKey(appConfigRes.mSequenceID)) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("requestID", appConfigRes.mSequenceID);
                map.put("data", appConfigRes);
                IRequestCallBack cb = mRequestMap.get(appConfigRes.mSequenceID);
                if (cb != null)
                    cb.RequestFinished(map);
                removeRequest(appConfigRes.mSequenceID);
            }
        } else {
            handleError(0x970000);
        }
    }

    /**
     * 处理系统配置返回包
     */
    private void handleServerConfig(AJBufferStream buffer) {
        AJLog.d("AJConfigService", "handleServerConfig");
        TCLCSConfRes serverConfigRes = new TCLCSConfRes();
        serverConfigRes.unpack(buffer);
        if (serverConfigRes.mRetCode == 0) {
            // Unlike the app config path, the success map also carries ret.
            if (mRequestMap.containsKey(serverConfigRes.mSequenceID)) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("requestID", serverConfigRes.mSequenceID);
                map.put("data", serverConfigRes);
                map.put("ret", serverConfigRes.mRetCode);
                IRequestCallBack cb = mRequestMap
                        .get(serverConfigRes.mSequenceID);
                if (cb != null)
                    cb.RequestFinished(map);
                removeRequest(serverConfigRes.mSequenceID);
            }
        } else {
            // On failure the matching callback gets only ret, before handleError closes the
            // connection.
            if (mRequestMap.containsKey(serverConfigRes.mSequenceID)) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ret", serverConfigRes.mRetCode);
                IRequestCallBack cb = mRequestMap
                        .get(serverConfigRes.mSequenceID);
                if (cb != null)
                    cb.RequestFinished(map);
                removeRequest(serverConfigRes.mSequenceID);
            }
            handleError(0x970000);
        }
    }

    // 超时处理
    private class AJConfigTimerTask extends TimerTask {

        private int mRequestID;

        public AJConfigTimerTask(int requestID) {
            mRequestID = requestID;
        }

        /**
         * Runs on the Timer's own thread, so it only posts the ID to mTimeHandler and leaves the
         * maps to the Handler thread.
         */
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg1 = mRequestID;
            mTimeHandler.sendMessage(msg);
        }

    }

    /**
     * Uses a separate Timer, and so a separate background thread, for each request; it fires once
     * after MAX_TIME_OUT.
     */
    private void startCheckTime(int requestID) {
        Timer timer = new Timer();
        AJConfigTimerTask task = new AJConfigTimerTask(requestID);
        timer.schedule(task, MAX_TIME_OUT);
        mTimerMap.put(requestID, timer);
        mTimerTaskMap.put(requestID, task);
    }

    /**
     * Called on reply and on timeout; an ID with no timer is ignored.
     */
    private void removeCheckTime(int requestID) {
        if (mTimerMap.containsKey(requestID)) {
            Timer timer = mTimerMap.get(requestID);
            if (timer != null)
                timer.cancel();
            AJConfigTimerTask task = mTimerTaskMap.get(requestID);
            mTimerMap.remove(requestID);
            mTimerTaskMap.remove(requestID);
        }
    }
}
