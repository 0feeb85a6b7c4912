/*
 * Sends client statistics to remote servers and keeps local counters in preferences. A download
 * failure is first stored in the statistics_info table. Stored failures are then turned into
 * FlashDownloadState entries, wrapped in a UniPacket and posted through DownloadThread to the
 * flash's imtt URL. Other events become short protocol strings in a ClientStatReq posted to
 * SUMBIT_URL_WUP. Replies reach mSubmitHandler, which decodes the length-prefixed packet and, only
 * when the reply state is 0, deletes the sent failure rows or the clicked info and resets the
 * dropped-status counter. Counters are read, incremented or reset through PreferencesUtil under
 * keys the caller chooses.
 */
package com.garbelix.ledou.engine.statistics;

import FGC.ClientStatReq;
import FGC.FlashDownloadState;
import FGC.FlashDownloadStatusReq;
import FGC.FlashDownloadStatusRsp;
import FGC.KeyInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.StatisticsInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.DownloadFailedInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.engine.download.DownloadThread;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;
import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceOutputStream;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 基于TAF协议的Wup协议的的统计信息，进行统计和提交
 * 
 */
public class StatisticsManager implements IManager{

    /**
     * Shared ClickedInfo singleton, handed a back-reference to this manager in the constructor;
     * its data is wiped by mSubmitHandler after a successful SUBMIT_CLICKED_INFO_SUCCESS reply.
     */
    private ClickedInfo mClickedInfo;
    
    /**
     * Used by submitDataByURL: GET appends the data as the feed query parameter, and POST sends it
     * as the raw body.
     */
    public static final String SUMBIT_URL_STATLOG = "http://stat.example/StatLog";
    /**
     * Target of every ClientStatReq built in submitDataByWup; download-failure reports go to the
     * flash's own imtt URL instead.
     */
    public static final String SUMBIT_URL_WUP = "http://stat.example/wup";
    
    /**
     * Preferences key of a counter that is copied into each FlashDownloadStatusReq and reset to 0
     * after a successful download-state reply.
     */
    public static final String DROPED_STATUS_CNT = "dropedStatusCnt";
    
    //返回给主线程的消息的类型的定义
    public static final int MSG_TYPE_NETWORK_CONNECT_FAILED = -1;
    /**
     * These values are handed to DownloadThread as the message type and compared with msg.what in
     * mSubmitHandler; only 0 and 1 act on success, and the others only log.
     */
    public static final int SUBMIT_DOWNLOAD_STATE_SUCCESS = 0;
    public static final int SUBMIT_CLICKED_INFO_SUCCESS = 1; 
    public static final int SUBMIT_GFROM_INFO_SUCCESS = 2;
    public static final int SUBMIT_GAME_EXIT_INFO_SUCCESS = 3; 
    public static final int SUBMIT_APP_QUIT_INFO_SUCCESS = 4;
    public static final int SUBMIT_DB_UPDATE_INFO_SUCCESS = 5; 
    

    
    static final String TAG = "StatisticsManager";
    /**
     * 向网络提交统计信息,此变量如果设为false,必须保证原有代码被断开,否则可能会提交不正确的info
     */
    static final boolean ENABLE_STATISTIC = true;
    
    /**
     * Bundle key passed to DownloadThread with each request and used by mSubmitHandler to read the
     * reply bytes.
     */
    private static final String BOUNDLE_DATA_KEY_HAVE_RSP = "rsp_key";
    
    /**
     * Field initializers run before this body, so mSubmitHandler is created here; the no-argument
     * Handler constructor binds to the current thread's Looper, so construct this on a thread that
     * has one.
     */
    public StatisticsManager(){
        mClickedInfo = ClickedInfo.getInstance();
        mClickedInfo.setStatisticsManager(this);
    }
    
    /**
     * Byte id of this manager, the same kind of id this class passes to
     * AppEngine.getManager((byte) 4) to reach DBManager.
     */
    @Override
    public byte managerId(){
        return 1;
    }
    
    /**
     * 提交mClickedInfo中的点击信息
     */
    public void submitClickedInfo(){
        mClickedInfo.submit();
    }
    
    /**
     * DOWNLOAD_STATUS is the type used when sending failure reports, and since it equals
     * SUBMIT_DOWNLOAD_STATE_SUCCESS, those replies land in that handler case.
     */
    public static final int DOWNLOAD_STATUS = 0;
    public static final int DOWNLOAD_STATUS_EXIT = 1;
    public static final int DOWNLOAD_STATUS_FAILED = 2;
    public static final int DOWNLOAD_STATUS_ERROR = 3;

    /**
     * Stores the failure row before sending it, so if the send or the reply fails the row stays in
     * statistics_info for a later submitAllDownloadFailedInfo. A null desc becomes empty, leaving
     * only the timestamp and a semicolon.
     */
    public void submitDownloadFailedInfo(FlashInfo flashInfo,int errorCode,String desc){
        if(desc == null){
            desc = "";
        }
        FlashDownloadState mFlashDownloadState = new FlashDownloadState();

        mFlashDownloadState.sFileUrl = flashInfo.flashUrl;
        mFlashDownloadState.errorCode = errorCode;

        // The stored description is a local-time stamp in yyyy-MM-dd HH:mm:ss form, then a
        // semicolon, then the caller's text.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        mFlashDownloadState.desc = formatter.format(curDate) + ";" + desc;

        DownloadFailedInfoTableManager statisticsInfoTableManager = (DownloadFailedInfoTableManager)
                ((DBManager)AppEngine.getInstance().getManager((byte) 4)).
                getTableManager("statistics_info");
        StatisticsInfo statisticsInfo = new StatisticsInfo();
        // mTime holds epoch milliseconds as a string and is kept apart from the formatted stamp
        // inside desc.
        statisticsInfo.mTime = String.valueOf(System.currentTimeMillis());
        statisticsInfo.mFileUrl = mFlashDownloadState.sFileUrl;
        statisticsInfo.mErrorCode = mFlashDownloadState.errorCode;
        statisticsInfo.mDesc = mFlashDownloadState.desc;

        statisticsInfoTableManager.insertStatisticInfo(statisticsInfo);

        // Only the new row is sent here; older stored rows are sent by
        // submitAllDownloadFailedInfo.
        Vector<StatisticsInfo> mStatisticsInfoList = new Vector<StatisticsInfo>();
        mStatisticsInfoList.add(statisticsInfo);

        submitDownloadFailedInfo(flashInfo,mStatisticsInfoList);
    }

    /**
     * Resends every stored row; an empty table makes the private overload return before any
     * network call.
     */
    public void submitAllDownloadFailedInfo(FlashInfo flashInfo){
        DownloadFailedInfoTableManager statisticsInfoTableManager = (DownloadFailedInfoTableManager)
                    ((DBManager)AppEngine.getInstance().getManager((byte) 4)).
                    getTableManager("statistics_info");

        Vector<StatisticsInfo> mStatisticsInfoList = statisticsInfoTableManager.getAllStatisticInfo();
        submitDownloadFailedInfo(flashInfo,mStatisticsInfoList);
    }

    /**
     * 提交游戏打开来源数据
     * 游戏被打开时调用
     * @param gameId 
     * <p>游戏ID</p>
     */
    public void submitFromInfo(int actionId,String gameId){
    	// For example, actionId 3 and gameId "42" give [I]f=3;gId=42.
    	String sProtocol = "[I]f=" + actionId + ";gId=" + gameId;
        Logger.d(TAG, "submitFromInfo," +sProtocol);
    	submitDataByWup(null,sProtocol,SUBMIT_GFROM_INFO_SUCCESS);
    }
    
    public void submitGameExitInfo(String gameId){
    	// Sends [O]gId= followed by the id, using reply type SUBMIT_GFROM_INFO_SUCCESS, so its
    	// reply is handled in that case.
    	String sProtocol = "[O]gId=" + gameId;
        Logger.d(TAG, "submitGameExitInfo," +sProtocol);
    	submitDataByWup(null,sProtocol,SUBMIT_GFROM_INFO_SUCCESS);
    }

    public void submitDBUpgradeInfo(int oldVersion, int newVersion){
        // For example, versions 2 and 3 give [U]ov=2nv=3.
        String sProtocol = "[U]ov=" + oldVersion + "nv=" + newVersion;
        Logger.d(TAG, "submitDBUpgradeInfo," +sProtocol);
        submitDataByWup(null, sProtocol, SUBMIT_DB_UPDATE_INFO_SUCCESS);
    }
    
    /**
     * 更新类型key的调用次数的统计数据，用于提交
     */
    public boolean update(String key){
        Logger.d(TAG, "update, key:" + key);
        if(!ENABLE_STATISTIC){
            return false;
        }
        // A missing key reads as 0 and becomes 1, and a stored 4 becomes 5; the result is whether
        // the commit succeeded.
        int counter = PreferencesUtil.getInt(key, 0);
        counter++;
        return PreferencesUtil.commit(key, counter);
    }
    
    /**
     * Overwrites the key with value instead of adding to it; read it back with queryLong, because
     * query reads an int.
     */
    public boolean update(String key, long value){
        if(!ENABLE_STATISTIC){
            return false;
        }
        return PreferencesUtil.commit(key, value);
    }
    
    /**
     * 查询key在preferences里面的值，为int类型
     */
    public int query(String key, boolean needReset){
        // Reads before resetting, so the caller gets the count as it was before the reset.
        int counter = query(key);
        if(needReset){
            delete(key);
        }
        return counter;
    }
    /**
     * Resets by storing 0 rather than removing the key, so later reads give the same 0 as a key
     * that was never written.
     */
    public boolean delete(String key){
        return PreferencesUtil.commit(key, 0);
    }
    
    private int query(String key){
        return PreferencesUtil.getInt(key, 0);
    }
    
    protected long queryLong(String key){
        // A missing key reads as 0L.
        return PreferencesUtil.getLong(key, 0L);
    }
    
    /**
     * Callbacks for submitDataByURL; both run on the submit thread, not on the caller's thread.
     */
    interface SubmitObserver{
        void onSuccess();
        void onFailed();
    }
    /**
     * Returns true at once, before any network result, so the outcome is known only through
     * observer. A type other than GET or POST opens no connection and still reaches onSuccess.
     */
    private Boolean submitDataByURL(final String data, final String type, final SubmitObserver observer){
        Logger.d(TAG, "submitDataByURL, date = " + data + ", type = " + type);
        Thread submitThread = new Thread(){
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    if("GET".equals(type)){
                        con = HttpUtils.getHttpURLConnection(SUMBIT_URL_STATLOG + "?feed=" + data);

                        con.setConnectTimeout(25000);
                        con.setReadTimeout(10000);
                        con.connect();

                        // Opening the input stream makes the request happen and throws on an HTTP
                        // error status, which leads to onFailed; the reply body is not read.
                        con.getInputStream();

                    }else if("POST".equals(type)){
                        con = HttpUtils.getHttpURLConnection(SUMBIT_URL_STATLOG);
                        con.setRequestMethod("POST");
                        con.setConnectTimeout(25000);
                        con.setReadTimeout(10000);
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/multipart-formdata");
                        con.connect();
                        OutputStream outStrm = con.getOutputStream();
                        DataOutputStream objOutputStrm = new DataOutputStream(outStrm);
                        // String.getBytes() here uses the platform default charset.
                        objOutputStrm.write(data.getBytes());
                        objOutputStrm.flush();
                        objOutputStrm.close();

                        con.getInputStream();
                    }

                    Logger.i(TAG, "connect end!");

                    if(observer != null) observer.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Reading the status code has its own try, so a failure there (including
                        // con still being null) does not stop onFailed from running.
                        Logger.e(TAG, "submit data failed and responsecode = " + con.getResponseCode());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if(observer != null) observer.onFailed();
                } finally {
                    try {
                        // The null check covers a failure before the connection was opened.
                        if(con != null) con.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        };
        submitThread.start();
        
        return true;

    }
    
    /**使用Wup协议提交信息,使用POST提交
     * @param keyInfoVector 提交信息向量
    	<p>要提交的信息封装为Vector<KeyInfo></p>
     * @param sProtocol
     * 要提交的字符串，如果提交InfoList,则传入null
     * @param type
     * 返回给mSubmitHandler的消息类型
     * @return boolean
     * <p>始终返回false</p>
     */
    protected Boolean submitDataByWup(Vector<KeyInfo> keyInfoVector, String sProtocol,final int type){
        Logger.i(TAG, "submitDataByIMTT, type = " + type);
        try{
            // Uses the stored QB_GUID preference and falls back to AppInfo.getSMGUID() when it is
            // absent.
            String sGUID = PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID());
            
            ClientStatReq mClientStatReq = new ClientStatReq();
            mClientStatReq.stCI.sQUA = "ADR" + AppInfo.appVersion(); 
            mClientStatReq.stCI.sGUID = sGUID.getBytes();//GUID
            
            Vector<KeyInfo> mKeyInfoList = null;
            
            // Either part may be given; a null vector or null string leaves that request field as
            // constructed.
            if(keyInfoVector != null){
                mKeyInfoList = keyInfoVector;
                mClientStatReq.vKeyInfo =mKeyInfoList;
            }
            
            if(sProtocol != null){
                mClientStatReq.sProtocol =sProtocol ;
            }
            
            Logger.d(TAG, "GUID : " + sGUID);
    
            JceOutputStream _os = new JceOutputStream();
            UniPacket mUniPacket = new UniPacket();
            try{
                mUniPacket.setEncodeName("UTF-8");
                mClientStatReq.writeTo(_os);
            }catch(Exception e){
                e.printStackTrace();
            }

            // Servant fgc, function uploadstat, request id 3; download-state reports use the same
            // servant with putFlashDownloadState and id 1.
            mUniPacket.setFuncName("uploadstat");    
            mUniPacket.setServantName("fgc");
            mUniPacket.setRequestId(3);
            try{
                mUniPacket.put("req", mClientStatReq);
            }catch(Exception e){
                e.printStackTrace();
            }

            // If encoding throws, the empty array is still posted.
            byte[] imttPostData = new byte[0];
            try{
                imttPostData = mUniPacket.encode();
            }catch(Exception e){
                System.out.println("encode error");
            }

    
    
            DownloadThread thread = new DownloadThread();
            // The type goes along as the message type, so the reply is matched to that constant in
            // mSubmitHandler. Any exception above is only printed, and the method still returns
            // false.
            thread.startDownloadRes(SUMBIT_URL_WUP, null, imttPostData, null, null, mSubmitHandler, type, BOUNDLE_DATA_KEY_HAVE_RSP, null, 0,Integer.valueOf(0), null);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void submitDownloadFailedInfo(FlashInfo flashInfo,Vector<StatisticsInfo> mStatisticsInfoList){
        // The counter is read before the size check, so an empty list returns without sending and
        // leaves the counter unchanged.
        int dropedStatusCnt = query(DROPED_STATUS_CNT);
        Logger.d(TAG, "[submitDate]dropedStatusCnt = " + dropedStatusCnt);

        int cnt = mStatisticsInfoList.size();
        Logger.d(TAG, "mStatisticsInfoList.size = " + cnt);
        if(cnt == 0){
            return ;
        }

        Vector<FlashDownloadState> mFlashDownloadStateList = new Vector<FlashDownloadState>();

        // Each row is copied field by field; url, error code and desc are sent, while mTime stays
        // local.
        for (int i = 0; i < cnt; i++) {
            StatisticsInfo statisticsInfo = mStatisticsInfoList.get(i);

            Logger.e(TAG, "sFileUrl = " + statisticsInfo.mFileUrl +
                    ", errorCode = " + statisticsInfo.mErrorCode + ", desc = " + statisticsInfo.mDesc);

            FlashDownloadState mFlashDownloadState = new FlashDownloadState();

            mFlashDownloadState.sFileUrl = statisticsInfo.mFileUrl;
            mFlashDownloadState.errorCode = statisticsInfo.mErrorCode;
            mFlashDownloadState.desc = statisticsInfo.mDesc;

            mFlashDownloadStateList.add(mFlashDownloadState);
        }

        try{
            Logger.d(TAG, "flashInfo.imtt = " + flashInfo.imtt);

            // With no imtt URL nothing is sent, and the rows stay in the table.
            if(flashInfo.imtt != null){
                    FlashDownloadStatusReq mFlashDownloadStatusReq = new FlashDownloadStatusReq();
                    mFlashDownloadStatusReq.vStateList = mFlashDownloadStateList;
                    mFlashDownloadStatusReq.dropedStatusCnt = dropedStatusCnt;
                    JceOutputStream _os = new JceOutputStream();
                    UniPacket mUniPacket = new UniPacket();
                    try{
                        mUniPacket.setEncodeName("UTF-8");
                        mFlashDownloadStatusReq.writeTo(_os);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    mUniPacket.setFuncName("putFlashDownloadState");
                    mUniPacket.setServantName("fgc");
                    mUniPacket.setRequestId(1);
                    try{
                        mUniPacket.put("req", mFlashDownloadStatusReq);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    byte[] imttPostData = new byte[0];
                    try{
                        imttPostData = mUniPacket.encode();
                    }catch(Exception e){
                        System.out.println("encode error");
                    }

                    DownloadThread thread = new DownloadThread();
                    // The stored list goes along with this request; the handler later reads a list
                    // back from the bundle under handle and deletes those rows.
                    thread.startDownloadRes(flashInfo.imtt, null, imttPostData, flashInfo.QUA, flashInfo.GUID, mSubmitHandler, DOWNLOAD_STATUS, BOUNDLE_DATA_KEY_HAVE_RSP, null, 0, mStatisticsInfoList, null);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 用于处理提交请求返回的结果
     */
    private Handler mSubmitHandler = new Handler(){
        private Bundle bundle ;
        @Override
        public void handleMessage(Message msg)
        {
            // Every reply that is not a network failure is decoded as a FlashDownloadStatusRsp,
            // whatever the submission type. submitStatus becomes true only when that decode gives
            // state 0.
            boolean submitStatus = false;

            if(msg.what != MSG_TYPE_NETWORK_CONNECT_FAILED){
                byte[] returndata=msg.getData().getByteArray(BOUNDLE_DATA_KEY_HAVE_RSP);
                FlashDownloadStatusRsp mFlashDownloadStatusRsp = new FlashDownloadStatusRsp();

                UniPacket mmUniPacket = new UniPacket();

                // CommonUtils.getInt reads the first four bytes as the packet length. The value -1
                // marks a reply that is missing or shorter than four bytes, and the check below
                // rejects it before returndata is indexed. With a prefix of 20 in a 30-byte reply,
                // only the first 20 bytes are decoded.
                int wuplength = -1;
                if(returndata != null && returndata.length >= 4){
                    byte[] lengthBytes = {returndata[0], returndata[1], returndata[2], returndata[3]};
                    wuplength = CommonUtils.getInt(lengthBytes,false);
                }
                Logger.d(TAG, "[mSubmitHandler]wuplength:" + wuplength);
                if(wuplength >= 0 && wuplength <= returndata.length){
                    byte[] returnchange=new byte[wuplength];

                    for(int i=0;i<wuplength;i++)
                        returnchange[i]=returndata[i];
                    try{
                        // A decode failure is only logged, and the reply is still read from this
                        // packet afterwards.
                        mmUniPacket.decode(returnchange);
                    }catch(Exception e){
                        Logger.e(TAG, "[mSubmitHandler]IOException--1:"+e.getMessage());
                    }

                    String funcname=mmUniPacket.getFuncName();
                    Logger.i(TAG, "[mSubmitHandler]funcname:" + funcname);
                    try {
                              mFlashDownloadStatusRsp=mmUniPacket.getByClass("rsp", mFlashDownloadStatusRsp);
                            } catch (ObjectCreateException e) {
                                Logger.e(TAG, "[mSubmitHandler]ObjectCreateException--2:"+e.getMessage());
                            }

                    Logger.d(TAG, "mFlashDownloadStatusRsp.state = " + mFlashDownloadStatusRsp.state);

                      if(mFlashDownloadStatusRsp.state == 0){
                          submitStatus = true;
                      }
                }else{
                    Logger.e(TAG, "[mSubmitHandler]invalid response length");
                }
            }

            // Only the two cases that clear local data check submitStatus; the others log whatever
            // the result.
            switch (msg.what) {
                case MSG_TYPE_NETWORK_CONNECT_FAILED:
                    Logger.i(TAG, "[mSubmitHandler]MSG_TYPE_NETWORK_CONNECT_FAILED");
                    break;
                case SUBMIT_DOWNLOAD_STATE_SUCCESS:

                    if(submitStatus){
                        Logger.i(TAG, "[mSubmitHandler]SUBMIT_DOWNLOAD_STATE_SUCCESS");

                        bundle = msg.getData();
                        // Deletes exactly the rows that were sent with this request, then resets
                        // the dropped-status counter to 0.
                        Vector<StatisticsInfo> mStatisticsInfoList = (Vector<StatisticsInfo>)bundle.getSerializable("handle");
                        DownloadFailedInfoTableManager statisticsInfoTableManager = (DownloadFailedInfoTableManager)
                                ((DBManager)AppEngine.getInstance().getManager((byte) 4)).
                                getTableManager("statistics_info");
                        statisticsInfoTableManager.delStatisticInfo(mStatisticsInfoList);

                        int cnt = query(DROPED_STATUS_CNT);
                        Logger.d(TAG, "delete dropedStatusCnt = " + cnt);
                        delete(DROPED_STATUS_CNT);
                    }
                    break;
                case SUBMIT_CLICKED_INFO_SUCCESS:
                    if(submitStatus){
                        Logger.i(TAG, "[mSubmitHandler]SUBMIT_CLICKED_INFO_SUCCESS");
                        // Clicked data is cleared only after a confirmed state of 0, so a failed
                        // submit keeps it for the next submitClickedInfo.
                        mClickedInfo.deleteAll();
                    }
                    break;
                case SUBMIT_GFROM_INFO_SUCCESS:
                    Logger.i(TAG, "[mSubmitHandler]SUBMIT_GFROM_INFO_SUCCESS");
                    break;
                case SUBMIT_GAME_EXIT_INFO_SUCCESS:
                    Logger.i(TAG, "[mSubmitHandler]SUBMIT_GAME_EXIT_INFO_SUCCESS");
                    break;
                case SUBMIT_APP_QUIT_INFO_SUCCESS:
                    Logger.i(TAG, "[mSubmitHandler]SUBMIT_APP_QUIT_INFO_SUCCESS");
                    break;
                case SUBMIT_DB_UPDATE_INFO_SUCCESS:
                    Logger.i(TAG, "[mSubmitHandler]SUBMIT_DB_UPDATE_INFO_SUCCESS");
                    break;
                default:
                    Logger.i(TAG, "[mSubmitHandler]" + msg.what);
                    break;
            }

        }
    };
}
