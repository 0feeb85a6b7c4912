/*
 * Wraps the platform WebView so that each URL is checked and possibly rewritten before it loads,
 * extra identity headers are attached, and session cookies are copied, set or cleared. loadUrl is
 * the central path. It reports loading start, cancels earlier requests, and then does one of four
 * things: fetches a key on a worker thread, hands a play link to PlayRequester, drops the URL, or
 * loads it with headers. Worker threads report back through two Handlers. Both are created while
 * the view is being built, so observer calls and follow-up loads run on that thread. goBack
 * searches history for a page to return to, and uploadAvatar sends a hand-built multipart post and
 * shows the response as the page.
 */
package com.garbelix.ledou.engine.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.engine.location.LocationInfo;
import com.garbelix.ledou.engine.update.AppUpdate;
import com.garbelix.ledou.ui.WebViewActivity;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.MttMimeTypeMap;
import com.garbelix.ledou.utils.PreferencesUtil;
import com.garbelix.ledou.utils.StringUtil;
import com.garbelix.ledou.utils.lbs.Cryptor;
import com.garbelix.ledou.utils.lbs.Lbs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Each view keeps its own pending requests, one-shot launch options and in-flight play request
 * count, while teaKey and errorUrl are static and shared by every instance.
 */
public class WKWebView extends WebView {
    private static final String TAG = "WKWebView";

    /**
     * Message codes for mLocHandler, sent by the location-report thread started in loadUrl.
     */
    private static final int ERROR = -1;
    private static final int START = 0;
    private static final int FINISH = 1;

    /**
     * Codes for mHandler, sent from mPlayReqHandler; they are zero or negative because mHandler
     * treats any positive code as a progress value.
     */
    private static final int LOADING_ERROR = -4;
    private static final int LOADING_NONQB = -3;
    private static final int LOADING_FINISH = -2;
    private static final int LOADING_START = -1;

    /**
     * Set from the response header of the location-report request and read by getLocationHeader;
     * it is null until the first such request succeeds, and a key fetched through one view is seen
     * by all of them.
     */
    private static byte[] teaKey = null;

    private Context mContext;
    private WebViewObsever mObserver;

    /**
     * reload loads this URL when the view shows about:blank; it is shared by every view.
     */
    private static String errorUrl = "";

    /**
     * Starts as the upload target and is replaced by the redirect location whenever the upload
     * client follows a redirect, so it ends as the base URL for the shown response.
     */
    private URI baseURL = null;

    /**
     * Held so cancelHttpReq can abort them; worker threads assign them and the caller's thread
     * clears them.
     */
    private HttpPost mHttpPost = null;
    private HttpGet mHttpGet = null;

    /**
     * Holds the URL after the fpmod rewrite in loadUrl; goBack tests it for the flash player
     * scheme.
     */
    private String loadingUrl = "";

    /**
     * One-shot launch options set by the loadUrl overloads and reset by startLuncher after the
     * next launch.
     */
    private boolean needFinish = false;
    private String action = null;

    /**
     * Counts play requests reported as started but not yet ended; the observer is told loading
     * finished only when this drops to zero or below.
     */
    private int threadCount = 0;

    private PlayRequester mPlayRequester = new PlayRequester();

    @SuppressWarnings("deprecation")
    public WKWebView(Context context, WebViewObsever xObserver) {
        super(context);

        mContext = context;
        mObserver = xObserver;

        WKWebViewClient mWebViewClient = new WKWebViewClient(xObserver);
        setWebViewClient(mWebViewClient);

        WKWebChromeClient mWebChromeClient = new WKWebChromeClient(xObserver);
        setWebChromeClient(mWebChromeClient);

        WebSettings mWebSetting = getSettings();
        // appendUA reads the default user agent from these same settings, so the result wraps that
        // string instead of replacing it.
        mWebSetting.setUserAgentString(appendUA());
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        setHorizontalScrollbarOverlay(true);
        setVerticalScrollbarOverlay(true);

        WebView.enablePlatformNotifications();

        // Writes the Q-GUID cookie for both cookie domains before any page is loaded.
        setQGUIDToCookie();

        // Page JavaScript can reach this AppUpdate instance under the name plugin.
        addJavascriptInterface(new AppUpdate(context),

                "plugin");

    }

    private String appendUA() {
        // Requires appVersion() to have at least four characters, or substring throws; for example
        // "v1.2.3" contributes "1.2".
        String UA = "GameZone/" + AppInfo.appVersion().substring(1, 4) + "/" + getSettings().getUserAgentString() + AppInfo.getQAB();
        Logger.d("Corwin", UA);
        return UA;
    }

    @Override
    public void loadUrl(String url) {
        Logger.d("Corwin", "load original=" + url);

        // Runs on every call, before any branch, including the branches below that return without
        // loading.
        mObserver.onLoadingStart();

        // Clears the file Uri that uploadAvatarThread reads from WebViewActivity.
        WebViewActivity.setUri(null);

        //alter URL
        if (url.contains("&fpmod=mrfpinternal")) {
            // Example: a URL with path ending in game?id=7&fpmod=mrfpinternal ends up with
            // play?id=7&fpmod=mrfpinternal; replace changes every occurrence of game?, not only
            // the first.
            url = url.replace("game?", "play?");
        }

        // Stored after the rewrite, so getLoadingUrl returns the play? form.
        setLoadingUrl(url);

        // A new load supersedes any request still running from an earlier load or upload.
        cancelHttpReq();
        mPlayRequester.cancelPlayUrlReq();

        URL uUrl = null;
        // If java.net.URL rejects the string, host and path stay empty, so it cannot reach the
        // location branch and falls through to the prefix checks below.
        try {
            uUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.d("Corwin", "not a url:" + url);
        }

        String host = "";
        String path = "";

        if (uUrl != null) {
            host = uUrl.getHost();
            path = uUrl.getPath();
        }

        // The host must equal the domain exactly or end with a dot before it, so a host that
        // merely ends with the same letters is not treated as a location report.
        if (host != null && path != null && (host.equals("qq.com") || host.endsWith(".qq.com")) && path.contains("reportlocation")) {
            // Copied to a final local so the anonymous thread can capture it.
            final String repLocUrl = url;

            // The request runs off the calling thread; mLocHandler receives the outcome and
            // performs the actual page load on the view's thread.
            Thread lbsThread = new Thread() {
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = START;
                    if (mLocHandler != null) {
                        mLocHandler.sendMessage(msg);
                    }

                    HttpClient httpClient = new DefaultHttpClient();
                    mHttpGet = new HttpGet(repLocUrl);
                    // Sends the same identity headers that getHeader gives WebView loads, plus the
                    // sid pair returned by getCookie.
                    mHttpGet.addHeader("User-Agent", AppInfo.getUA());
                    mHttpGet.setHeader("Q-UA", AppInfo.getMQUA());
                    mHttpGet.setHeader("Cookie", getCookie("sid"));
                    mHttpGet.setHeader("Q-GUID", PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID()));
                    mHttpGet.setHeader("M-GUID", AppInfo.getSMGUID());

                    try {
                        HttpResponse httpResponse = null;
                        httpResponse = httpClient.execute(mHttpGet);

                        // If the response has no q-nkey header, getFirstHeader returns null and
                        // this line throws into the catch, so the ERROR path runs.
                        teaKey = Lbs.getTeaKeyFromQney(httpResponse.getFirstHeader("q-nkey").getValue());
                        Logger.d("Corwin", "teaKey received");

                        Message msg1 = Message.obtain();
                        msg1.what = FINISH;
                        // The URL travels in msg.obj so the handler can load it with location
                        // headers.
                        msg1.obj = repLocUrl;
                        if (mLocHandler != null) {
                            mLocHandler.sendMessage(msg1);
                        }
                    } catch (Exception ie) {
                        Message msg2 = Message.obtain();
                        msg2.what = ERROR;
                        msg2.obj = repLocUrl;
                        if (mLocHandler != null) {
                            mLocHandler.sendMessage(msg2);
                        }
                    }
                }
            };

            lbsThread.start();
        } else {
            if (url.startsWith("http://wap.3g.qq.com/g/s?aid=wapsupport")) {
                // getCookie returns the whole sid=value pair, which is appended as an extra query
                // parameter; with no sid cookie the URL is unchanged.
                String sid = getCookie("sid");

                if (sid != null) {
                    url += "&" + sid;
                }

            } else if (url.contains("qq.com/play") && Integer.parseInt(Build.VERSION.SDK) < 8) {
                Matcher m = Pattern.compile("sid=[^&]*").matcher(url);
                // A sid in the query counts only if the match, including the "sid=" prefix, is at
                // least 28 characters (for example "sid=" plus 24 characters); otherwise an
                // existing sid cookie is enough.
                if ((m.find() && m.group(0).length() >= 28) || getCookie("sid") != null) {
                    String newUrl = url;
                    // Returns without loading; mPlayReqHandler later either launches the game or
                    // loads the URL itself through onNonQb.
                    mPlayRequester.receivedPlayRequest(newUrl, mPlayReqHandler);
                    return;
                }
            } else if (url.contains("qb://player/x-shockwave-flash")) {
                // Links with the flash player scheme are never passed to the WebView from here.
                return;
            } else if (url.startsWith("http://my.imtt.qq.com/u?action=doDeleteQCookie")) {
                return;
            } else if (url.startsWith("http://my.imtt.qq.com/u?action=doDelete") ||
                    url.startsWith("http://my.html5.qq.com/u?action=doDelete")) {
                // Clears the session cookies, then still loads the URL.
                cleanSid();
            } else {
                //redirect the imtt browser login to html5
                if (url.startsWith("http://my.imtt.qq.com/weblogin/s?aid=browserlogin")) {
                    // Swaps the first imtt in the URL for html5 and turns g_ut=1 or g_ut=2 into
                    // g_ut=3 plus btype; the g_ut replacements apply to every occurrence.
                    url = url.replaceFirst("imtt", "html5").replace("&g_ut=1", "&g_ut=3&btype=flashgame").replace("&g_ut=2", "&g_ut=3&btype=flashgame");
                }
            }

            Logger.d("Corwin", "load real=" + url);

            loadUrlWithHeader(url);
        }
    }

    private void loadUrlWithHeader(String url) {
        Map<String, String> map = getHeader();
        loadUrlWithMap(url, map);
    }

    /**
     * Used after the location-report request succeeds; it adds location headers on top of the
     * identity headers.
     */
    private void loadUrlWithLocationHeader(String url) {
        Map<String, String> map = getHeader();
        map = getLocationHeader(map);
        loadUrlWithMap(url, map);
    }

    /**
     * At level 8 and above, loadUrl(String, Map) is called through reflection; getMethod finds the
     * public inherited overload, and if that fails the call is only logged and nothing loads.
     * Below level 8 the headers are dropped, and super.loadUrl avoids re-entering this class's
     * loadUrl.
     */
    private void loadUrlWithMap(String url, Map<String, String> map) {
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            try {
                Class classType = this.getClass();
                Method loadUrlMethod = classType.getMethod("loadUrl", String.class, Map.class);
                loadUrlMethod.setAccessible(true);
                loadUrlMethod.invoke(this, url, map);
            } catch (Exception e) {
                Logger.d("Corwin", "can't invoke mWebView.loadUrl(url, map)");
            }
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Returns an empty map below level 8; on an exception, the map keeps whatever headers were
     * added before it.
     */
    private Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<String, String>();

        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            try {
                String qua = AppInfo.getMQUA();
                Logger.d("Corwin", "Q-UA=" + qua);
                map.put("Q-UA", qua);

                // Prefers the stored QB_GUID preference and falls back to getSMGUID, so Q-GUID and
                // M-GUID are equal until that preference is set.
                String qGuid = PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID());
                Logger.d("Corwin", "Q-GUID=" + qGuid);
                map.put("Q-GUID", qGuid);

                String mGuid = AppInfo.getSMGUID();
                Logger.d("Corwin", "M-GUID=" + mGuid);
                map.put("M-GUID", mGuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Adds q-cellid and q-gps, each encrypted with the shared teaKey and sent as hex; any
     * exception is caught and the map is returned with the headers it already holds.
     */
    private Map<String, String> getLocationHeader(Map<String, String> map) {
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            try {
                LocationInfo info = null;
                String qCellid = info.cellId;
                byte[] vcrypt;
                vcrypt = new Cryptor().encrypt(qCellid.getBytes(), teaKey);
                Logger.d("Corwin", "q-cellid=" + qCellid);
                map.put("q-cellid", StringUtil.byteToHexString(vcrypt));
                Logger.d("Corwin", "q-cellid=" + StringUtil.byteToHexString(vcrypt));

                // Longitude first, then latitude, separated by a comma.
                String qGps = info.lon + "," + info.lat;
                vcrypt = new Cryptor().encrypt(qGps.getBytes(), teaKey);
                Logger.d("Corwin", "q-gps=" + qGps);
                map.put("q-gps", StringUtil.byteToHexString(vcrypt));
                Logger.d("Corwin", "q-gps=" + StringUtil.byteToHexString(vcrypt));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Records whether the hosting activity should finish after the next game launch, then loads as
     * usual.
     */
    public void loadUrl(String url, boolean xNeedFinish) {
        needFinish = xNeedFinish;
        loadUrl(url);
    }

    /**
     * Also records the action that startLuncher passes to PlayRequester.startGame on the next
     * launch.
     */
    public void loadUrl(String xAction, String url, boolean xNeedFinish) {
        action = xAction;
        needFinish = xNeedFinish;
        loadUrl(url);
    }

    /**
     * Looks back through history from offset -1, skipping login and jump pages, then moves by the
     * offset found. It loads a fixed entry page when history is incomplete or no target remains.
     * Example: during a flash load, with login pages at -1 and -2 and a game list at -3, n goes
     * -1, -2, -3, the loop breaks at -3 and goBackOrForward(-3) runs.
     */
    @Override
    public void goBack() {
        Logger.i("Corwin", "goback begin");
        WebViewActivity.setUri(null);

        // n is a negative offset from the current history index.
        int n=-1;
        //find URL before log on
        WebBackForwardList wbfl = copyBackForwardList();

        // A missing current item, URL, title or page URL counts as broken history.
        if(wbfl!=null &&
                wbfl.getCurrentItem()!=null&&
                wbfl.getCurrentItem().getUrl()!=null &&
                getTitle()!=null &&
                getUrl()!=null){
            while(canGoBackOrForward(n)){
                if(wbfl.getItemAtIndex(wbfl.getCurrentIndex()+n)==null ||
                        wbfl.getItemAtIndex(wbfl.getCurrentIndex()+n).getUrl()==null){
                    Logger.i(TAG, "null pointer");
                    //broken history, back to the entry page
                    if(Build.VERSION.RELEASE.startsWith("1")){
                        loadUrl("http://fg.imtt.qq.com/index?g_from=050");
                    }else{
                        loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=050");
                    }
                    return;
                }

                Logger.d("Corwin", "goback from="+wbfl.getCurrentItem().getUrl());
                Logger.d("Corwin", "goback to="+wbfl.getItemAtIndex(wbfl.getCurrentIndex()+n).getUrl());
                Logger.d("Corwin", "title="+getTitle());

                //never go back to the logout page
                if(wbfl.getItemAtIndex(wbfl.getCurrentIndex()+n).getUrl().startsWith
                        ("http://my.html5.qq.com/u?action=doDelete")){
                    Logger.i(TAG, "disable goBack to DELETE_URL_HTML5");
                    loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=050");
                    return;
                }else if(getUrl().equals("about:blank")){
                    Logger.i("Corwin", "goBack from ERROR_URL");
                    n-=1;
                    break;
                }else
                    //goback for logoff
                    if(!getLoadingUrl().contains("qb://player/x-shockwave-flash") && getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin")
                            &&!"浏览器帐号设置".equals(getTitle())){
                        Logger.i("Corwin", "goback disabled for jump");
                        return;
                    }
                    //skip the login and jump pages
                    else if(getLoadingUrl().contains("qb://player/x-shockwave-flash") &&
                            (wbfl.getItemAtIndex(wbfl.getCurrentIndex()+n).getUrl().startsWith("http://my.imtt.qq.com/weblogin/s?aid=browserlogin")
                                    ||wbfl.getItemAtIndex(wbfl.getCurrentIndex()+n).getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin"))){
                        Logger.i("Corwin", "goback skip login and jump");
                    }else{
                        break;
                    }
                --n;
            }

            // Fails when the loop has moved past the oldest history entry.
            if(canGoBackOrForward(n)){
                goBackOrForward(n);
            }else{
                //no place to go back to, back to the entry page
                if(Build.VERSION.RELEASE.startsWith("1")){
                    loadUrl("http://fg.imtt.qq.com/index?g_from=050");
                }else{
                    loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=050");
                }
            }
        }
        else{
            Logger.i(TAG, "null pointer");
            //broken history, back to the entry page
            if(Build.VERSION.RELEASE.startsWith("1")){
                loadUrl("http://fg.imtt.qq.com/index?g_from=050");
            }else{
                loadUrl("http://fg.html5.qq.com/index?g_ut=3&g_from=050");
            }
        }

    }

    @Override
    public void reload() {
        WebViewActivity.setUri(null);
        // about:blank marks an error page; instead of reloading the blank page, the stored
        // errorUrl goes through loadUrl again.
        if ("about:blank".equals(getUrl())) {
            Logger.i("Corwin", "reload from ERROR_URL");
            loadUrl(getErrorUrl());
        } else {
            super.reload();
        }
    }

    public String getLoadingUrl() {
        return loadingUrl;
    }

    public void setLoadingUrl(String loadingUrl) {
        this.loadingUrl = loadingUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public static void setErrorUrl(String errorUrl) {
        WKWebView.errorUrl = errorUrl;
    }

    /**
     * Copies the first sid parameter, up to the next ampersand, into an imtt-domain cookie; the
     * caller passes an already decoded URL.
     */
    private static void setSidFromUrl(String url) {
        Pattern pattern = Pattern.compile("sid=[^&]*");
        Matcher matcher = pattern.matcher(url);

        if (matcher.find()) {
            CookieManager.getInstance().setCookie("imtt.qq.com", matcher.group()
                    + "; domain=.imtt.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT");
            Logger.d("Corwin", "cookie set=sid");
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Copies sid from the html5 cookie string, up to the next semicolon, to the imtt domain, so
     * both domains carry the same session.
     */
    public static void setSidFromCookie() {
        String cookie = CookieManager.getInstance().getCookie("html5.qq.com");

        if (cookie == null) {
            cookie = "";
        }

        Logger.d("Corwin", "html5 cookie length=" + cookie.length());
        Pattern pattern = Pattern.compile("sid=[^;]*");
        Matcher matcher = pattern.matcher(cookie);

        if (matcher.find()) {
            CookieManager.getInstance().setCookie("imtt.qq.com", matcher.group()
                    + "; domain=.imtt.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT");
            Logger.d("Corwin", "cookie set=sid");
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Sets the same Q-GUID cookie on both domains, using the same fallback as the Q-GUID request
     * header.
     */
    private void setQGUIDToCookie() {
        String qGuidCookie = "Q-GUID=" + PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID());
        CookieManager.getInstance().setCookie("imtt.qq.com", qGuidCookie
                + "; domain=.imtt.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT");
        Logger.d("Corwin", "cookie set=" + qGuidCookie);

        CookieManager.getInstance().setCookie("html5.qq.com", qGuidCookie
                + "; domain=.html5.qq.com; path=/; expires=Tue, 01-Jan-2030 00:00:00 GMT");
        Logger.d("Corwin", "cookie set=" + qGuidCookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns the whole name=value pair, not just the value. The lookbehind accepts the name only
     * at the start or after a semicolon or space, so for "msid=a; sid=b" a request for sid returns
     * "sid=b". name is used as a regex, so it must not contain regex metacharacters.
     */
    public static String getCookie(String name) {
        String url;
        // Release strings starting with 1 read the imtt domain, others the html5 domain.
        if (Build.VERSION.RELEASE.startsWith("1")) {
            url = "imtt.qq.com";
        } else {
            url = "html5.qq.com";
        }
        String cookie = CookieManager.getInstance().getCookie(url);

        if (cookie == null) {
            cookie = "";
        }

        Pattern pattern = Pattern.compile("(?<![^; ])" + name + "=[^;]*");
        Matcher matcher = pattern.matcher(cookie);

        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

    /**
     * Expires sid on both domains and msid on html5 by setting each again with an expiry in the
     * past.
     */
    private void cleanSid() {
        CookieManager.getInstance().setCookie("imtt.qq.com", "sid="
                + "; domain=.imtt.qq.com; path=/; expires=Thu, 01-Jan-1970 00:00:00 GMT");
        CookieManager.getInstance().setCookie("html5.qq.com", "sid="
                + "; domain=.html5.qq.com; path=/; expires=Thu, 01-Jan-1970 00:00:00 GMT");
        CookieManager.getInstance().setCookie("html5.qq.com", "msid="
                + "; domain=.html5.qq.com; path=/; expires=Thu, 01-Jan-1970 00:00:00 GMT");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Stores the sid from the decoded URL as a cookie, passes everything from the flash player
     * scheme onward to PlayRequester, and launches the game; if the current page is a login page,
     * it then goes back.
     */
    public void processQB(String url) {
        if (url == null) {
            Logger.i("Corwin", "processQB url == null");
            return;
        }
        // The single-argument URLDecoder.decode uses the platform default charset.
        String decUrl = URLDecoder.decode(url);
        setSidFromUrl(decUrl);

        // Taken from the undecoded URL; if the scheme is absent, indexOf gives -1 and substring
        // throws, so callers must pass a URL that contains it.
        String s = url.substring(url.indexOf("qb://player/x-shockwave-flash"));
        mPlayRequester.parse(s);

        startLuncher();

        //goback for logoff
        if (getUrl() != null && getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin")) {
            Logger.i("Corwin", "qb from imtt-logout:goBack");
            goBack();
        } else if (getUrl() != null && getUrl().startsWith("http://my.html5.qq.com/weblogin/s?aid=browserlogin")) {
            Logger.i("Corwin", "qb from html5-logout:goBack");
            goBack();
        }
        else {
            Logger.i("Corwin", "qb from login:do nothing");
        }

    }

    /**
     * The same launch and go-back steps as processQB, run by mHandler once PlayRequester reports
     * LOADING_FINISH.
     */
    private void processPLAY() {
        startLuncher();

        //goback for logoff
        if (getUrl() != null && getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin")) {
            Logger.i("Corwin", "qb from imtt-logout:goBack");
            goBack();
        } else if (getUrl() != null && getUrl().startsWith("http://my.html5.qq.com/weblogin/s?aid=browserlogin")) {
            Logger.i("Corwin", "qb from html5-logout:goBack");
            goBack();
        }
        else {
            Logger.i("Corwin", "qb from login:do nothing");
        }
    }

    /**
     * Launches through PlayRequester with the pending action and, if a loadUrl overload asked for
     * it, has the observer finish the activity.
     */
    private void startLuncher() {
        mPlayRequester.startGame(mContext, action);
        if (needFinish) {
            mObserver.finishActivity();
        }

        //options apply to a single launch only
        needFinish = false;
        action = null;
    }

    /**
     * Besides the WebView's own stop, this aborts this class's background requests and reports
     * loading finished.
     */
    @Override
    public void stopLoading() {
        super.stopLoading();

        Logger.d("Corwin", "stopLoading=" + loadingUrl);

        cancelHttpReq();
        mPlayRequester.cancelPlayUrlReq();

        mObserver.onLoadingFinish();
    }

    /**
     * abort makes a blocked execute throw in its worker thread, so that thread's catch runs;
     * nulling the fields keeps a later cancel from touching finished requests.
     */
    private void cancelHttpReq() {
        if (mHttpGet != null) {
            mHttpGet.abort();
            mHttpGet = null;
        }

        if (mHttpPost != null) {
            mHttpPost.abort();
            mHttpPost = null;
        }
    }

    /**
     * The upload runs on a new thread; success replaces the view content with the response, and
     * failure only closes the loading indicator.
     */
    public void uploadAvatar(String url) {
        Logger.i("Corwin", "uploadAvatar");

        mObserver.onLoadingStart();

        Thread avatarThread = new Thread() {
            public void run() {
                uploadAvatarThread(url);
            }
        };

        avatarThread.start();
    }

    /**
     * Requires WebViewActivity.getUri() to hold the file to send: its scheme-specific part is read
     * from disk and its last path segment, after decoding, becomes the form filename.
     */
    private void uploadAvatarThread(String url) {
        try {
            baseURL = new URI(url);

            // The boundary must match the one in Content-Type and the delimiters written below.
            String sBoundary = "--------------et567z";
            String sMultipartFormData = "multipart/form-data";

            final String filename = Uri.decode(WebViewActivity.getUri().toString()).substring(Uri.decode(WebViewActivity.getUri().toString()).lastIndexOf("/") + 1);
            // The mime type comes from the file extension; if it is null, the part header falls
            // back to text/html.
            final String mimeType = MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(WebViewActivity.getUri().toString()));

            HttpParams parms = new BasicHttpParams();
            parms.setParameter("Charset", "UTF-8");
            // The overridden redirect handler keeps baseURL at the final location, which becomes
            // the base for relative links in the shown response.
            HttpClient httpClient = new DefaultHttpClient(parms) {
                @Override
                protected RedirectHandler createRedirectHandler() {
                    return new DefaultRedirectHandler() {
                        @Override
                        public URI getLocationURI(HttpResponse response,
                                                  HttpContext context) throws ProtocolException {
                            baseURL = super.getLocationURI(response, context);
                            Logger.d("Corwin", "getLocationURI=" + baseURL);
                            return baseURL;
                        }
                    };
                }
            };

            mHttpPost = new HttpPost(url);
            mHttpPost.addHeader("User-Agent", AppInfo.getUA());
            mHttpPost.setHeader("Q-UA", PreferencesUtil.getString("QB_QUA", AppInfo.getMQUA()));
            mHttpPost.setHeader("Cookie", getCookie("sid"));
            mHttpPost.setHeader("Q-GUID", PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID()));
            mHttpPost.setHeader("M-GUID", AppInfo.getSMGUID());

            mHttpPost.setHeader("Connection", "Keep-Alive");
            mHttpPost.setHeader("Charset", "UTF-8");
            mHttpPost.setHeader("Content-Type", sMultipartFormData + "; boundary=" + sBoundary);

            // Body layout: --boundary CRLF, disposition and type lines, a blank line, the raw file
            // bytes, then CRLF --boundary-- CRLF.
            final StringBuilder sb = new StringBuilder();
            sb.append("--");
            sb.append(sBoundary);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"image_file\"; filename=\""
                    + filename + "\"\r\n");
            sb.append("Content-Type: "
                    + ((null == mimeType) ? "text/html" : mimeType) + "\r\n\r\n");

            Logger.d("Corwin", "filename=" + filename);
            Logger.d("Corwin", "mimeType=" + mimeType);

            byte[] bytes = readFileImage(WebViewActivity.getUri().getSchemeSpecificPart());
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("\r\n");
            sb2.append("--");
            sb2.append(sBoundary);
            sb2.append("--\r\n");

            // Example: a 120-byte header, a 5000-byte file and the 28-byte trailer give a
            // 5148-byte array, with the file at offset 120 and the trailer at 5120; getBytes uses
            // the default charset for both length and copy.
            byte[] byte_all = new byte[sb.toString().getBytes().length + bytes.length
                    + sb2.toString().getBytes().length];
            System.arraycopy(sb.toString().getBytes(), 0, byte_all, 0, sb.toString().getBytes().length);
            System.arraycopy(bytes, 0, byte_all, sb.toString().getBytes().length, bytes.length);
            System.arraycopy(sb2.toString().getBytes(), 0, byte_all, sb.toString().getBytes().length + bytes.length, sb2.toString().getBytes().length);
            Logger.d("Corwin", "" + byte_all.length);
            ByteArrayEntity entity = new ByteArrayEntity(byte_all);
            mHttpPost.setEntity(entity);

            Logger.i("Corwin", "execute start");
            HttpResponse httpResponse = httpClient.execute(mHttpPost);
            Logger.i("Corwin", "execute end");

            String content = "";
            HttpEntity httpEntity = httpResponse.getEntity();

            if (null != httpEntity) {
                InputStream is = httpEntity.getContent();

                content = convertToString(is);
            }

            // Cleared only on success; on failure the Uri stays set.
            WebViewActivity.setUri(null);
            final String page = content;
            // loadDataWithBaseURL must run on the view's thread, hence post; baseURL serves as
            // both base URL and history URL.
            post(new Runnable() {
                public void run() {
                    loadDataWithBaseURL(baseURL.toString(), page, "text/html", "utf-8", baseURL.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            post(new Runnable() {
                public void run() {
                    mObserver.onLoadingFinish();
                }
            });
        }
    }

    /**
     * available() is taken as the file size and the whole file is read in one call; a shorter read
     * throws, and an empty file gives an empty array.
     */
    private static byte[] readFileImage(String filename) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(
                new FileInputStream(filename));
        int len = bufferedInputStream.available();
        byte[] bytes = new byte[len];
        int r = bufferedInputStream.read(bytes);

        if (len != r) {
            throw new IOException("读取文件不正确");
        }

        bufferedInputStream.close();

        return bytes;
    }

    /**
     * Appends a newline after every line, so endings become newlines and the text always ends with
     * one; on IOException it returns the text read so far, decoded with the default charset.
     */
    private String convertToString(InputStream is) {
        StringBuffer oBuffer = new StringBuffer();
        BufferedReader oReader = new BufferedReader(new InputStreamReader(is));
        String strLine = null;

        try {
            while ((strLine = oReader.readLine()) != null) {
                oBuffer.append(strLine + "\n");
            }
        } catch (IOException e) {
            Logger.e("Corwin", "IOException");
        }

        return oBuffer.toString();
    }

    /**
     * Each start increments threadCount and each of the three outcomes decrements it; the observer
     * hears loading finished only when the count reaches zero or below.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            Logger.d("Tamsin", "handleMessage msg.what= " + msg.what);
            String playUrl = (String) msg.obj;
            switch (msg.what) {
                case LOADING_START:
                    Logger.i("Corwin", "sendEmptyMessage(LOADING_START)");

                    threadCount++;

                    mObserver.onLoadingStart();
                    break;
                case LOADING_ERROR:
                    Logger.i("Corwin", "sendEmptyMessage(LOADING_ERROR)");
                    threadCount--;
                    if (threadCount <= 0) {
                        mObserver.onLoadingFinish();
                    }
                    break;
                case LOADING_NONQB:
                    Logger.i("Corwin", "sendEmptyMessage(LOADING_NONQB)");
                    threadCount--;
                    if (threadCount <= 0) {
                        mObserver.onLoadingFinish();
                    }
                    // super.loadUrl skips this class's rewriting, so the play URL is not sent back
                    // to PlayRequester.
                    WKWebView.super.loadUrl(playUrl);
                    break;
                case LOADING_FINISH:
                    Logger.i("Corwin", "sendEmptyMessage(LOADING_FINISH)");

                    // The game launches before the counter is decreased.
                    processPLAY();
                    threadCount--;
                    if (threadCount <= 0) {
                        mObserver.onLoadingFinish();
                    }
                    break;
                default:
                    // Positive codes are progress values capped at 100; for example, 130 is
                    // reported as 100.
                    if (msg.what > 0) {
                        msg.what = msg.what > 100 ? 100 : msg.what;
                        mObserver.onLoadingProgress(msg.what);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the outcome of the location-report thread started in loadUrl.
     */
    private Handler mLocHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    Logger.i("Corwin", "sendEmptyMessage(START)");

                    mObserver.onLoadingStart();
                    break;
                case ERROR:
                    Logger.i("Corwin", "sendEmptyMessage(ERROR)");

                    mObserver.onLoadingFinish();

                    // On failure the page still loads, with identity headers only.
                    loadUrlWithHeader((String) msg.obj);
                    break;
                case FINISH:
                    Logger.i("Corwin", "sendEmptyMessage(FINISH)");

                    loadUrlWithLocationHeader((String) msg.obj);
                default:
                    break;
            }
        }
    };

    /**
     * PlayRequester may call these from another thread; each one only forwards a code to mHandler,
     * so state changes and observer calls happen on mHandler's thread.
     */
    private PlayReqHandler mPlayReqHandler = new PlayReqHandler() {

        @Override
        public void onStart() {
            Message msg = Message.obtain();
            msg.what = LOADING_START;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(FlashInfo mFlashInfo) {
            Message msg = Message.obtain();
            msg.what = LOADING_FINISH;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onNonQb(String url) {
            Message msg = Message.obtain();
            msg.what = LOADING_NONQB;
            // LOADING_NONQB carries the URL in msg.obj so mHandler can load it directly.
            msg.obj = url;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError() {
            Message msg = Message.obtain();
            msg.what = LOADING_ERROR;
            mHandler.sendMessage(msg);
        }

    };
}
