/*
 * Groups static entry points named after this package's message types, each taking one message's
 * fields flattened into plain parameters; nested structs appear under a prefix such as stCI_, and
 * lists become parallel arrays. The class is package-private and every body is empty, so a call
 * has no effect.
 */
package FGC;

class EventHandler {
    public static void executeReadFlashFileReq(String sFileUrl, long iVersion, String sPluginVer) {
    }

    public static void executeReadFlashFileRsp(String sFileUrl, long iCurrTime, long iMaxAge, String sKey, String sDownUrl, byte[] vFileData, long iVersion, boolean isEncrypt, int sPos, String sEncryptDownUrl, String sGameName, String sGameIcon) {
    }

    public static void executeReadFlashResListReq(String sMainUrl, String sNewList) {
    }

    public static void executeReadFlashResNewList(String sFileUrl, long iVersion) {
    }

    public static void executeReadFlashResListRsp(String sMainUrl, String sNewList, String[] vFlashResNewList_sFileUrl, long[] vFlashResNewList_iVersion) {
    }

    public static void executeReadFlashDownloadState(String sFileUrl, long errorCode, String desc) {
    }

    /**
     * Element i of the three arrays together describes one FlashDownloadState entry, so the arrays
     * line up only when they share one length.
     */
    public static void executeReadFlashDownloadStatusReq(int dropedStatusCnt, String[] vStateList_sFileUrl, long[] vStateList_errorCode, String[] vStateList_desc) {
    }

    public static void executeReadFlashDownloadStatusRsp(int state) {
    }

    public static void executeReadFlashProxyReq(String sResUrl, String sResMd5, String sCookie, byte[] postData, String sDisUrl, String sPluginVer) {
    }

    public static void executeReadFlashProxyRsp(int rtnCode, byte rspContType, byte openNew, byte[] respData) {
    }

    public static void executeReadClientInfo(String sQUA, byte[] sGUID, byte[] sMUID, String sIMEI) {
    }

    public static void executeReadKeyInfo(int eKey, int iUse) {
    }

    /**
     * vKeyInfo_eKey[i] and vKeyInfo_iUse[i] form the i-th KeyInfo, and the stCI_ parameters are
     * the four ClientInfo fields in tag order.
     */
    public static void executeReadClientStatReq(String stCI_sQUA, byte[] stCI_sGUID, byte[] stCI_sMUID, String stCI_sIMEI, int[] vKeyInfo_eKey, int[] vKeyInfo_iUse, String sProtocol) {
    }

    public static void executeReadClientStatRsp(int resultCode) {
    }
}
