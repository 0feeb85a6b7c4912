/*
 * Runs one HTTP GET or POST on its own thread, makes at most two attempts, and hands the body text
 * to a handler. getConnection builds each connection with timeouts and identity headers. run
 * writes an optional form body and accepts only a 200 answer that is neither WML-typed nor a
 * complete WML page, reading it line by line as UTF-8. A failed attempt is repeated only while
 * under the cap and while connectInternet sees an available network. execute stores the handler
 * and starts the thread, so callbacks arrive on this thread rather than on the caller's.
 */
package com.garbelix.ledou.engine.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public final class NetworkRequest extends Thread {
    
    /**
     * Milliseconds passed to setConnectTimeout; READ_TIMEOUT below goes to setReadTimeout the same
     * way.
     */
    private static final int CONNET_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * Caps the total number of attempts, not the extra ones: with 2 the loop sends at most two
     * requests.
     */
    private static final byte RETRY_TIMES = 2;
    private static final String WML_CONTENT_TYPE = "text/vnd.wap.wml";
    private static final String RESPONSE_ENCODE = "UTF-8";
    public static final String METHOD_GET_NAME = "GET";
    public static final String METHOD_POST_NAME = "POST";

    private static final String TAG = "NetworkRequest";
    private String mUrl;
    private String mMethod;
    /**
     * Stays null until an attempt reads a usable body; after the loop, run picks onFailed or
     * onSuccess by whether this is null.
     */
    private String mResponseString;
    /**
     * Used only for POST; when null, no body is written even for a POST request.
     */
    private String mContent;
    private NetworkRequestHandler mHandler;

    /**
     * run invokes exactly one of these, on the request thread, when a handler was set; onSuccess
     * never receives null.
     */
    protected interface NetworkRequestHandler {

        void onSuccess(String response);

        void onFailed();
    }

    private NetworkRequest() {
    }

    public NetworkRequest(String url) {
        mUrl = url;
        this.mMethod = METHOD_GET_NAME;
    }

    /**
     * The method must not be null, since run and getConnection call equals on it; any value other
     * than METHOD_POST_NAME gets the connection's default method.
     */
    public NetworkRequest(String url, String method, String content) {
        mUrl = url;
        mMethod = method;
        mContent = content;
    }

    @Override
    public void run() {
        // This counts attempts started. It is checked only after an error response, an
        // IOException, a failed read, or a WML answer.
        int retryTime = 0;
        do {
            HttpURLConnection conn = null;
            String rspContentType = null;
            InputStream iStream = null;
            BufferedReader bReader = null;
            InputStreamReader iReader = null;

            // An error response leaves this block and falls through to the retry check
            attempt:
            try {
                // Counted before connecting, so an attempt that throws while connecting still uses
                // up one of the RETRY_TIMES.
                retryTime++;

                conn = getConnection();
                conn.connect();

                // 如果Method是POST，同时有content，则写入content
                if (mMethod.equals(NetworkRequest.METHOD_POST_NAME) && mContent != null) {
                    // The body is the literal prefix text= followed by mContent as given, turned
                    // into bytes with the platform default charset by getBytes.
                    String postContent = "text=" + mContent;
                    Logger.d(TAG, "" + postContent);
                    OutputStream os = conn.getOutputStream();
                    DataOutputStream output = new DataOutputStream(os);
                    output.write(postContent.getBytes());
                    output.flush();
                    output.close();
                }

                int rspCode = conn.getResponseCode();
                Logger.d(TAG, "[run] response code=" + rspCode);

                if (rspCode != HttpURLConnection.HTTP_OK) {
                    Logger.w(TAG, "[run] error response");
                    // mResponseString is still null here, because any earlier attempt that set it
                    // either ended the loop or cleared it.
                    break attempt;
                }

                rspContentType = conn.getContentType();
                Logger.d(TAG, "[run] rspContentType=" + rspContentType);

                // Don't read the String of WML format, request again
                if (rspContentType.contains(WML_CONTENT_TYPE)) {
                    // This leaves only the labelled block, so the RETRY_TIMES and connectivity
                    // check below decides whether a new attempt starts.
                    break attempt;
                }

                iStream = conn.getInputStream();
                iReader = new InputStreamReader(iStream, RESPONSE_ENCODE);
                bReader = new BufferedReader(iReader);

                StringBuffer sb = new StringBuffer();
                String readed = "";
                // readLine drops line terminators, so the joined body has no newlines between the
                // original lines.
                while (null != (readed = bReader.readLine())) {
                    sb.append(readed);
                }

                mResponseString = sb.toString();
                Logger.i(TAG, "[run] mResponseString=" + mResponseString);

                // A complete WML page counts as an unusable answer, so it is dropped and the
                // retry cap decides whether another request is sent.
                if (mResponseString.contains("<wml>")) {
                    if (mResponseString.contains("</wml>")) {
                        mResponseString = null;
                        break attempt;
                    }
                }
                // The only exit with a usable body; the finally block still closes the readers and
                // disconnects before the loop ends.
                break;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.w(TAG, "[run] IOException=" + e);
            } finally {
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (iReader != null) {
                    try {
                        iReader.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }

            Logger.d(TAG, "[run] retryTime=" + retryTime);

            // Trace: the first attempt fails, retryTime is 1, below 2, so connectivity decides;
            // the second fails, retryTime is 2, and the loop ends with mResponseString null.
            if (retryTime >= RETRY_TIMES) {
                Logger.w(TAG, "[run] network invisible");
                break;
            } else {
                boolean ni = connectInternet();
                if (!ni) {
                    Logger.w(TAG, "[run] network invisible");
                    break;
                } else {
                    Logger.d(TAG, "[run] network visible");
                }
            }
        } while (true);

        // Notify the handler
        if (mHandler != null) {
            if (mResponseString == null) {
                mHandler.onFailed();
            } else {
                mHandler.onSuccess(mResponseString);
            }
        }
    }

    /**
     * Thread.start may be called only once, so each instance serves a single request.
     */
    protected void execute(NetworkRequestHandler handler) {
        mHandler = handler;
        start();
    }

    /**
     * Only POST is set up explicitly; GET relies on HttpURLConnection's default method. Every
     * request carries the same Accept, User-Agent, Q-UA, Q-GUID and M-GUID headers and both
     * timeouts.
     */
    private HttpURLConnection getConnection() throws ProtocolException {
    	
    	//获取SM的MQ号
    	String qguid = PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID());
    	String mguid = AppInfo.getSMGUID();
        Logger.d(TAG, "[getConnection] url=" + mUrl + " ua=" + AppInfo.getUA() + " QUA="
                + AppInfo.getMQUA()
                + " QGUID=" + qguid + " MGUID=" + mguid);
        HttpURLConnection conn = HttpUtils.getHttpURLConnection(mUrl);

        Logger.d(TAG, "mMethod = " + mMethod);
        
            if (mMethod.equals(NetworkRequest.METHOD_POST_NAME)) {
            // POST方式
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(METHOD_POST_NAME);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

        
        
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("User-Agent", AppInfo.getUA());
        conn.setRequestProperty("Q-UA", AppInfo.getMQUA());
        //Q-GUID：和SM的MQ号一致
        conn.setRequestProperty("Q-GUID", qguid);
        //M-GUID:SM的mguid
        conn.setRequestProperty("M-GUID", mguid);
        conn.setConnectTimeout(CONNET_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);

        return conn;
    }

    /**
     * False when there is no active network; otherwise the active network's isAvailable result.
     */
    private boolean connectInternet() {
        boolean bConnectInternet = false;
        ConnectivityManager conn = (ConnectivityManager) AppEngine.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();

        if (info != null) {
            bConnectInternet = info.isAvailable();
        }

        return bConnectInternet;
    }
}
