/*
 * Asks the update server whether a newer package exists and holds the answer. requestPluginWUP
 * encodes a checkPlugin request into a UniPacket, runs a WUPTask on the calling thread and returns
 * the task's status. The WUPObsever callback decodes the reply through onCheckPluginCompleted and
 * onPlugin into mPluginRspInfo. The getters and isNeedUpdate read that object, so they only have
 * data after requestPluginWUP returns; until a reply with status 3 has been parsed, isNeedUpdate
 * returns false.
 */
package com.garbelix.ledou.engine.update;

import MTT.CheckPluginReq;
import MTT.PluginInfoNew;
import MTT.PluginRspInfo;
import MTT.PluginRspNew;
import MTT.PluginVersion;
import MTT.UserBase;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.phone.PhoneInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.task.Task;
import com.garbelix.ledou.engine.download.task.TaskObserver;
import com.garbelix.ledou.engine.download.task.WUPTask;
import com.garbelix.ledou.utils.CommonUtils;
import com.garbelix.ledou.utils.Logger;
import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class PluginVersionCheck {
    private static final String EDefault_Proxy_URL3 = "http://update.example:28000/";
    private static final String TAG					= "FlashPluginCheck";
    /**
     * Task type given to the WUPTask and checked again in onTaskCompleted, so only this request's
     * completion is parsed.
     */
    public static final int WUP_CHECK_PLUGIN		= 6;
    private static final String PLUGIN_FLASH_NAME	= "application/x-shockwave-flash";

    private int PLUGIN_REQUEST_ID = 3;
    /**
     * The same value 3 that onCheckPluginCompleted requires of the task status; callers compare
     * requestPluginWUP's return value with it.
     */
    public static final int PLUGIN_NO_INVALID = 3;

    private WUPTask mCheckUpdateTask = null;
    private WUPObsever mWUPObsever = null;
    private UserBase mUserBase = null;

    
    /**
     * Filled by onPlugin from the reply; its pluginChecked flag is what isNeedUpdate tests first.
     */
    PluginRspInfo mPluginRspInfo = null;
    
    public PluginVersionCheck() {
        mWUPObsever = new WUPObsever();
        mPluginRspInfo = new PluginRspInfo();
    }
    
    public boolean isNeedUpdate() {
        if (mPluginRspInfo.isPluginChecked()) {
            String checkVer = mPluginRspInfo.getSVersion();
            // Everything up to and including the first 'v' is cut from both versions, so "v2.3"
            // becomes "2.3"; with no 'v', indexOf gives -1 and the whole string is kept. A
            // positive compareVersion result means an update is needed.
            if (CommonUtils.compareVersion(checkVer.substring(checkVer.indexOf('v') + 1),
                    AppInfo.appVersion().substring(AppInfo.appVersion().indexOf('v') + 1)) > 0) {
                return true;
            }
        }

        return false;
    }

    public String getSTips() {
        return mPluginRspInfo.getSTips();
    }

    public String getSVersion() {

        return mPluginRspInfo.getSVersion();
    }

    public String getSPluginDescription() {
        return mPluginRspInfo.getSDescription();
    }

    public long getIFileSize() {
        return mPluginRspInfo.getIFileSize();
    }

    public String getSPluginName() {
        return mPluginRspInfo.getSPluginName();
    }

    public String getSDownLoadUrl() {
        return mPluginRspInfo.getSDownLoadUrl();
    }

    public int requestPluginWUP() {
        // Returns -1 when the request cannot be encoded; otherwise it returns the task's own
        // status byte.
        byte status = -1;
        byte[] checkPluginData = null;
        try {
            checkPluginData = getPluginWUPData();
            if (checkPluginData == null)
                return status;

        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }

        mCheckUpdateTask = new WUPTask(EDefault_Proxy_URL3,
        		(byte) PluginVersionCheck.WUP_CHECK_PLUGIN, checkPluginData);
        mCheckUpdateTask.addObserver(mWUPObsever);
        // run() is called directly, not on a new thread, so this blocks until the task finishes;
        // both callers call it from a worker thread.
        mCheckUpdateTask.run();
        status = mCheckUpdateTask.mStatus.byteValue();
        
        return status;
		
    }

    private byte[] getPluginWUPData() throws IOException {
        UniPacket rspPacket = new UniPacket();
        // The request id, servant name and function name select the server's checkPlugin call; the
        // body goes under the key "req".
        rspPacket.setRequestId(PLUGIN_REQUEST_ID);
        rspPacket.setServantName("config");
        rspPacket.setFuncName("checkPlugin");
        rspPacket.put("req", getPluginReq());
        return rspPacket.encode();
    }

    private Object getPluginReq() {
        Object obj = null;
        ArrayList<PluginVersion> vItems = new ArrayList<PluginVersion>();
        PluginVersion checkVersion = new PluginVersion();

        checkVersion.setSType(PLUGIN_FLASH_NAME);
        // A null or empty app version is sent as "v0.0".
        if (AppInfo.appVersion() != null && !"".equals(AppInfo.appVersion())) {
            checkVersion.setSVersion(AppInfo.appVersion());
        } else {
            checkVersion.setSVersion("v0.0");
        }
        vItems.add(checkVersion);

        CheckPluginReq pluginReq = new CheckPluginReq();

        // The user block is built once per instance and attached only when it is first built.
        if (mUserBase == null) {
            mUserBase = initUserBase();
            pluginReq.setStUB(mUserBase);
        }

        pluginReq.setVItems(vItems);
        obj = pluginReq;

        return obj;
    }

    private UserBase initUserBase() {
        UserBase mub = new UserBase();
        if (mub != null) {
            mub.setSIMEI(PhoneInfo.getIMEI(AppEngine.getInstance().getContext()));
            mub.setSGUID(AppInfo.getBMGUID());
            mub.setSQUA(AppInfo.getQBQUA());
            // The phone number is set only when the platform returns one; SLC and Uin are sent
            // empty.
            if (PhoneInfo.getLine1Number(AppEngine.getInstance().getContext()) != null)
                mub.setSCellphone(PhoneInfo.getLine1Number(AppEngine.getInstance().getContext()));

            mub.setSLC("");
            mub.setSUin("");
        }
        return mub;
    }

    private void onCheckPluginCompleted(byte[] content) throws IOException {
        UniPacket upCheckUpdate = new UniPacket();
        upCheckUpdate.setEncodeName("UTF-8");
        upCheckUpdate.decode(content);
        Integer ret = 0;

        // The task status must be 3 before anything is parsed; pluginChecked is set even if the
        // return code read below is non-zero.
        if (mPluginRspInfo != null
                && mCheckUpdateTask.mStatus.byteValue() == 3) {
            mPluginRspInfo.setPluginChecked(true);
            try {
                // The return code is read under the empty key and stays 0 if getByClass throws;
                // only 0 goes on to read the plugin list.
                ret = (Integer) upCheckUpdate.getByClass("", ret);
            } catch (ObjectCreateException e) {
                e.printStackTrace();
            }
            if (ret == 0)
                onPlugin(upCheckUpdate);
        }
    }

    /**
     * Copies the first non-null entry of the reply's plugin list into mPluginRspInfo and ignores
     * the rest; an empty list leaves the fields unset.
     */
    private void onPlugin(UniPacket packet) {
        if (packet != null) {
            PluginRspNew rsp = new PluginRspNew();
            try {
                rsp = (PluginRspNew) packet.getByClass("rsp", rsp);
            } catch (ObjectCreateException e) {
                e.printStackTrace();
            }
            Logger.v("Tiny", "PluginRspNew=" + (rsp == null));
            ArrayList<PluginInfoNew> pluginInforList = rsp.getVPlugins();
            PluginInfoNew  pluginInfo;

            Logger.i(TAG, "onPlugin pluginInfoList size = " + pluginInforList.size());
           
                Iterator<PluginInfoNew> iter = pluginInforList.iterator();
                while (iter.hasNext()) {
                	pluginInfo = (PluginInfoNew) iter.next();

                    if (pluginInfo != null) {

                            mPluginRspInfo.setSDownLoadUrl(pluginInfo.sDownloadUrl);
                            mPluginRspInfo.setSVersion(pluginInfo.sVersion);
                            mPluginRspInfo.setIFileSize(pluginInfo.iFileSize);
                            // The plugin name is the last path segment of the download URL, so
                            // "a/b/pkg.apk" gives "pkg.apk"; PluginCheckUpdate later turns it into
                            // the local file path.
                            mPluginRspInfo.setSPluginName(pluginInfo.sDownloadUrl
                                    .substring(pluginInfo.sDownloadUrl.lastIndexOf('/') + 1));
                            mPluginRspInfo.setSDescription(pluginInfo.sDescription);
                            mPluginRspInfo.setSTips(pluginInfo.sTip);
                            
                            Logger.i(TAG, "Plugin Name = "     + mPluginRspInfo.getSPluginName());
                            Logger.i(TAG, "Flash Version = "   + pluginInfo.sVersion);
                            Logger.i(TAG, "Flash iFileSize = " + pluginInfo.iFileSize);
                            Logger.i(TAG, "Flash sDownloadUrl = " + pluginInfo.sDownloadUrl);
                            Logger.i(TAG, "Flash sDescription = " + pluginInfo.sDescription);
                    
                    	 return;
                    }
                }


        }
    }

    //获取WUP请求的回调类
    private class WUPObsever implements TaskObserver {

        public void onTaskCreated(Task task) {
        }

        public void onTaskStarted(Task task) {

        }

        public void onTaskProgress(Task task) {
        }

        /**
         * Only completions of the checkPlugin task are parsed; any exception is printed and
         * swallowed, so the caller sees only the task status.
         */
        public void onTaskCompleted(Task task) {
            if (task instanceof WUPTask) {
                Logger.d("AC", "MttR WUP onTaskCompleted tasktype="
                        + Integer.toString(task.mTaskType));

                WUPTask wupTask = (WUPTask) task;
                try {
                    if (task.mTaskType == WUP_CHECK_PLUGIN)
                        onCheckPluginCompleted(wupTask.getResponseData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Failure is not handled here; the caller learns of it only through the status byte that
         * requestPluginWUP returns.
         */
        public void onTaskFailed(Task task) {
            
        }
    }
    
}
