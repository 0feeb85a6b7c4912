/*
 * Fetches the app config, game lists, play parameters, user info, a browser download link and
 * remote images, and hands the results to callbacks from ResponseHandler. Each request method
 * builds its URL through NetworkConfig, runs a NetworkRequest, and parses the JSON reply with
 * JsonToInfo in the success callback. Most failures go both to the caller's handler and to
 * StatisticsManager under a key for that request. Config and splash data are kept in fields that
 * boot() refreshes, and the classify and splash handlers registered beforehand are notified when
 * it finishes. Images are fetched with the blocking getPicture, so callbacks that call it return
 * only after each image is read.
 */
package com.garbelix.ledou.engine.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.garbelix.ledou.common.data.ClassifyInfo;
import com.garbelix.ledou.common.data.ConfigInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.GameInfo;
import com.garbelix.ledou.common.data.SplashInfo;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.GameInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.IManager;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager implements IManager {
    private static final String TAG = "NetworkManager";
	private StatisticsManager sManager;
    /**
     * Builds every request URL and loads and stores the cached config text.
     */
    private NetworkConfig netConfig = null;

    /* config info */
    private ConfigInfo configInfo;
    /**
     * Set only by a successful boot parse; until then it is null and is passed to the splash
     * handler as it is.
     */
    private SplashInfo splashInfo;

    private GameInfoTableManager gInfoTable;
    /**
     * Set by setSplashInfo; boot calls it on both success and failure.
     */
    private ResponseHandler.SpalshInfoHandler splashInfoHandler = null;
	/**
	 * Set by getConfigInfo; told to redraw whenever the classify list or its pictures change.
	 */
	private ResponseHandler.ClassifyHandler classifyHandler;

    /**
     * Loads the locally stored config first, so configInfo has a value before boot runs. The two
     * casts assume AppEngine already holds a DBManager and a StatisticsManager under those ids
     * when this constructor runs.
     */
    public NetworkManager() {
        netConfig = new NetworkConfig();
        configInfo = netConfig.loadConfig();
        gInfoTable = (GameInfoTableManager) ((DBManager) AppEngine
                .getInstance().getManager((byte) 4)).getTableManager("game_info");
        sManager = (StatisticsManager) AppEngine.getInstance()
        .getManager((byte) 1);
        Logger.d(TAG, "configInfo=" + configInfo);
    }

    public void boot() {
    	// Sends the md5 of the current config so the server can answer with an empty body when
    	// nothing changed.
    	NetworkRequest request = new NetworkRequest(netConfig.configUrl(configInfo.md5));
    	
    	request.execute(new NetworkRequest.NetworkRequestHandler() {
			@Override
			public void onSuccess(String response) {
				// An empty body keeps both cached configInfo and splashInfo.
				if (TextUtils.isEmpty(response)) {
					Logger.d(TAG, "[boot] no need update config");
				}
				else {
					try {
						JSONObject jObj = new JSONObject(response);
						configInfo = JsonToInfo.parseConfigInfo(jObj);
						// The raw text is stored only after parseConfigInfo succeeds. If
						// parseSplashInfo later throws, the new config is already in use and
						// stored, but splashInfo keeps its old value.
						netConfig.updateConfig(response);
						if (classifyHandler != null) {
							classifyHandler.invalidate(configInfo.classifyInfos);
						}
						Logger.d(TAG, "[boot] configInfo=" + configInfo);
						splashInfo = JsonToInfo.parseSplashInfo(jObj);
					
					} catch (Exception e) {
						e.printStackTrace();
						sManager.update("k1");
					}
				}
				
				// Reached on every success path, so the handler may get a stale or null
				// splashInfo.
				if (splashInfoHandler != null) {
					splashInfoHandler.onSuccess(splashInfo);
				}
				
				// Pictures are downloaded one at a time. After each one that decodes, the whole
				// list is passed again, so the view can show pictures as they arrive.
				for (ClassifyInfo cInfo : configInfo.classifyInfos) {
					cInfo.picBmp = getPicture(cInfo.picUrl);
					if (cInfo.picBmp != null && classifyHandler != null) {
						classifyHandler.invalidate(configInfo.classifyInfos);
					}
				}
			}

			@Override
			public void onFailed() {
				sManager.update("k1");
				
				if (splashInfoHandler != null) {
					// On network failure the splash handler is still called, with null.
					splashInfoHandler.onSuccess(null);
				}
			}
		});
    }

    /**
     * Failure codes passed to the handler: 3 when the reply has "succ", 1 when the JSON can't be
     * parsed, 2 when the request itself fails.
     */
    public void getPlayParam(final int gameId,
            final ResponseHandler.PlayHandler handler, String actionName, String sid) {
        Logger.d(TAG, "[play] gameId=" + gameId+",sid:"+sid);
        NetworkRequest request = new NetworkRequest(netConfig.playUrl(
                String.valueOf(gameId),actionName,sid));
        
        request.execute(new NetworkRequest.NetworkRequestHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.d(TAG,"getPlayParam,onSuccess,"+response);
					JSONObject jObj = new JSONObject(response);
					if(!jObj.isNull("succ")){// a response carrying "succ" is treated as a failed request
						Logger.d(TAG,"getPlayParam,onSuccess:onFailed");
						handler
						.onFailed(gameId, (byte) 3);
					}
					else{
						FlashInfo flashInfo = JsonToInfo
						.parseFlashInfo(jObj);
						Logger.d(TAG, "[play] flashInfo=" + flashInfo);
						handler
						.onSuccess(gameId, flashInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler
					.onFailed(gameId, (byte) 1);
					sManager.update("k4");
				}
			}

			@Override
			public void onFailed() {
				Logger.d(TAG,"getPlayParam,onFailed");
				handler
				.onFailed(gameId, (byte) 2);
				sManager.update("k4");
			}
		});
    }

    /**
     * The list goes through three steps. It is parsed and every game is stored, then the list is
     * delivered with any icons already cached in the database, and then missing icons are
     * downloaded.
     */
    public void getGameList(final int start, final String gameType,
            final String subType, final ResponseHandler.ListHandler handler) {
    	NetworkRequest request = new NetworkRequest(netConfig.listUrl(start,
                gameType, subType));
    	request.execute(new NetworkRequest.NetworkRequestHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					// The JSON array is cut out of the response from the first '[' to the last ']'
					// so any text wrapped around it is skipped; a response with no '[' makes
					// substring throw StringIndexOutOfBoundsException, which is reported like a
					// JSON error.
					JSONArray jArray = new JSONArray(response
	                        .substring(response.indexOf("["), response
	                                .lastIndexOf("]") + 1));
	                int jArrayLength = jArray.length();
	                Logger.d(TAG, "[getGameList] JsonArray size=" + jArrayLength);

	                // An empty array is reported as ERROR_NOGAME, not as an empty successful
	                // list.
	                if (jArrayLength == 0) {
	                    handler.onFailed(NetworkConstains.ErrorCode.ERROR_NOGAME);
	                } else {
	                    List<GameInfo> gList = new ArrayList<GameInfo>();
	                    for (int i = 0; i < jArrayLength; i++) {
	                        GameInfo gInfo = JsonToInfo.parseGameInfo(jArray
	                                .getJSONObject(i));
	                        Logger.i(TAG, "[getGameList] GameInfo=" + gInfo.toString());
	                        gList.add(gInfo);
	                    }
	                    // Each game is inserted before its icon is looked up, so the lookup runs
	                    // against the row just written.
	                    for (GameInfo gInfo : gList) {
	                        gInfoTable.insertGameInfo(gInfo);
	                        byte[] bmpArr = gInfoTable.queryIconById(gInfo.gameId);
	                        if (bmpArr != null) {
	                        	Logger.d(TAG, "[getGameList] queryIcon");
	                            gInfo.iconSrcBmp = BitmapUtils.bytesToBimap(bmpArr);
	                        }
	                    }
	                    handler.onSuccess(gList);

	                    // Runs after onSuccess, so the list is already with the caller. Each
	                    // downloaded icon is saved to the table and reported alone through
	                    // onImgSuccess. A game whose download fails keeps a null icon and gets no
	                    // callback.
	                    for (GameInfo gInfo : gList) {
	                        if (gInfo.iconSrcBmp == null) {
	                            gInfo.iconSrcBmp = getPicture(gInfo.iconSrc);
	                            if (gInfo.iconSrcBmp != null) {
	                                gInfoTable
	                                        .insertIcon(gInfo.gameId,
	                                                BitmapUtils
	                                                        .bitmapToBytes(gInfo.iconSrcBmp));
	                                handler.onImgSuccess(gInfo.gameId,
	                                        gInfo.iconSrcBmp);
	                            }
	                        }
	                    }
	                }
				} catch (JSONException e) {
					e.printStackTrace();
					handler.onFailed(NetworkConstains.ErrorCode.ERROR_PARSE);
					sManager.update("k3");
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					handler.onFailed(NetworkConstains.ErrorCode.ERROR_PARSE);
					sManager.update("k3");
				}
			}

			@Override
			public void onFailed() {
				handler.onFailed(NetworkConstains.ErrorCode.ERROR_NETWORK);
				sManager.update("k3");
			}
		});
    }
    
    public void getUserInfo(String sid, final ResponseHandler.UserInfoHandler handler) {
    	NetworkRequest request = new NetworkRequest(netConfig.userInfoUrl(sid));
    	request.execute(new NetworkRequest.NetworkRequestHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					UserInfo userInfo = JsonToInfo.parseUserInfo(jsonObject);
					Logger.d(TAG, "[play] userInfo=" + userInfo);
					// A reply that parses as JSON can still give a null UserInfo; it is treated as
					// a parse error.
					if (userInfo == null) {
						Logger.w(TAG, "[play] userInfo null!");
						handler
								.onFailed(NetworkConstains.ErrorCode.ERROR_PARSE);
						sManager.update("k2");
					}
					else {
						// A qq of "0" or an empty image URL counts as not logged in and gives
						// ERROR_INVALID before any image is fetched.
						if ("0".equals(userInfo.qq) || "".equals(userInfo.imgurl)) {
							handler.onFailed(NetworkConstains.ErrorCode.ERROR_INVALID);
						}
						else {
							Logger.d(TAG, "getUserInfo onSuccess");
							// Text data is delivered before the avatar download starts. After
							// that, exactly one of onImgFailed or onImgSuccess follows.
							handler.onSuccess(userInfo);
							Bitmap bmp = getPicture(userInfo.imgurl);
							if (bmp == null) {
								handler.onImgFailed();
							} else {
								userInfo.imgBmp = bmp;
								handler.onImgSuccess(userInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.onFailed(NetworkConstains.ErrorCode.ERROR_PARSE);
					sManager.update("k2");
				}
			}

			@Override
			public void onFailed() {
				handler.onFailed(NetworkConstains.ErrorCode.ERROR_NETWORK);
				sManager.update("k2");
			}
		});
    }
    
    public void getGameInfo(int gameId, final ResponseHandler.GameDetailInfoHandler handler) {
    	NetworkRequest request = new NetworkRequest(netConfig.gameInfoUrl(String.valueOf(gameId)));
    	request.execute(new NetworkRequest.NetworkRequestHandler() {
			@Override
			public void onSuccess(String response) {
				
			}

			@Override
			public void onFailed() {
				
			}
		});
    }
    
    public void postFeedBack(String content, final ResponseHandler.FeedBackHandler handler) {
    	// The content is given both to the URL builder and as the POST body.
    	NetworkRequest request = new NetworkRequest(netConfig.feedBackUrl(content), "POST", content);
    	request.execute(new NetworkRequest.NetworkRequestHandler() {
			@Override
			public void onSuccess(String response) {
				// The reply text must match one of three fixed server messages exactly. They map
				// in order to success, ERROR_OVERLIMIT and ERROR_INVALID, and any other text calls
				// no handler method.
				if (response.equals("发表评论成功")) {
					handler.onSuccess();
				} else if (response.equals("超过频率限制")) {
					handler.onFailed(NetworkConstains.ErrorCode.ERROR_OVERLIMIT);
				} else if (response.equals("没有登录")) {
					handler.onFailed(NetworkConstains.ErrorCode.ERROR_INVALID);
				}
			}
			@Override
			public void onFailed() {
				handler.onFailed(NetworkConstains.ErrorCode.ERROR_NETWORK);
			}
		});
    }

    /**
     * Returns null for a null or empty URL and for any failure. Otherwise the whole body is read
     * into memory in 512-byte chunks and decoded, and decodeByteArray also gives null when the
     * bytes are not an image.
     */
    public Bitmap getPicture(String url) {
        Bitmap bmp = null;
        if (url == null || "".equals(url)) {
            return null;
        }
        HttpURLConnection con = HttpUtils.getHttpURLConnection(url);
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            con.connect();
            is = con.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
                baos.flush();
            }
            byte[] icon = baos.toByteArray();
            Logger.d(TAG, "icon bytes.length=" + icon.length);
            bmp = BitmapFactory
                    .decodeByteArray(icon, 0, icon.length);
        } catch (Exception e) {
            e.printStackTrace();
            // getResponseCode can throw on a failed connection, so it has its own try.
            try {
                Logger.e(TAG, "download shortcut icon faild and responsecode=" + con.getResponseCode());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Disconnects before the streams are closed; a failure in any one close step is caught
            // and does not stop the others.
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    @Override
    public byte managerId() {
        return 11;
    }

	/**
	 * Acts as a getter but also registers the handler, replacing any earlier one. boot later tells
	 * this handler to redraw.
	 */
	public ConfigInfo getConfigInfo(ResponseHandler.ClassifyHandler handler) {
		this.classifyHandler = handler;
		return configInfo;
	}
	
	/**
	 * Replaces the cached config; the next boot sends this object's md5.
	 */
	public void setConfigInfo(ConfigInfo c)
	{
		configInfo = c;
	}
	
	public void setSplashInfo(ResponseHandler.SpalshInfoHandler handler) {
		splashInfoHandler = handler;
	}
	
	//获取qq浏览器的下载地址
	public void getQQBrowserDownloadUrl(final ResponseHandler.browserUrlHandler handler) {
		// A JSON reply with no URL in it is reported through onFailed, the same as a parse or
		// network failure.
		NetworkRequest netRequest = new NetworkRequest(netConfig.browserInfoUrl());
		
		netRequest.execute(new NetworkRequest.NetworkRequestHandler() {	
			@Override
			public void onSuccess(String response) {
				JSONObject jObj;
				try {
					jObj = new JSONObject(response);
					String url = JsonToInfo.parseBrowserUrl(jObj);
					Logger.d(TAG, "browser download url ="+ url);
					if(url == null){
						Logger.d(TAG, "browser download url = null!");
						handler.onFailed();
					}else{
						handler.onSuccess(url);
					}
				} catch (JSONException e) {
					Logger.e(TAG, "error[getBrowserDownloadUrl]: parse json failed,response="
							+ response);
					e.printStackTrace();
					handler.onFailed();
				}
			}
			
			@Override
			public void onFailed() {
				handler.onFailed();
			}
		});
	}
}
