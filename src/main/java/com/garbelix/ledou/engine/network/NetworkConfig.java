/*
 * Loads and saves the network configuration and builds the request URLs sent to the server.
 * loadConfig prefers network.ini in the app's files directory and parses it as JSON. It falls back
 * to the bundled asset of the same name, parsed as a Properties file, when the local copy is
 * absent or unparsable. updateConfig overwrites the local copy so later loads see it. Each URL
 * builder starts from NetworkConstains.URL_INDEX and adds one "&key=value" pair per appendUrl
 * call, which drops any pair whose key or value is empty. Several builders read the current sid
 * from AppEngine.
 */
package com.garbelix.ledou.engine.network;

import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.ClassifyInfo;
import com.garbelix.ledou.common.data.ConfigInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**网络参数配置
 */
public class NetworkConfig {

	private static final String CONFIG_NAME = "network.ini";
	
	private static final String AND="&";
	
	private static final String EQUALS="=";
	
	private static final String TAG="NetworkConfig";
	
	protected NetworkConfig() {

	}

	protected ConfigInfo loadConfig() {

		FileInputStream fis = null;
		InputStream stream = null;
		ConfigInfo info = new ConfigInfo();
		File file;

		try {
			/* First reading from local file */
			file = new File(AppEngine.getInstance().getContext().getFilesDir(),
					CONFIG_NAME);
			// The asset is read only when no local copy exists in the files directory, for example
			// before updateConfig has ever run.
			if (file == null || !file.exists()) {
				/* If local data not existed,read from assets */
				stream = AppEngine.getInstance().getContext().getResources()
						.getAssets().open(CONFIG_NAME);
				Properties pro = new Properties();
				pro.load(stream);
				String md5 = pro.getProperty("md5");
				// Properties.load reads bytes as ISO 8859-1, so the titles are turned back into
				// those bytes and decoded as UTF-8 to recover non-Latin text.
				String[] titles = new String(pro.getProperty("classifytitle").getBytes("ISO8859-1"), "UTF-8").split(",");
				// Titles and subids are paired by index, so the asset must list at least as many
				// subids as titles. For example, classifytitle=A,B with classifysubid=1,2 gives
				// entries {A,1} and {B,2}.
				String[] subids = pro.getProperty("classifysubid").split(",");
				info.md5 = md5;
				List<ClassifyInfo> list = new ArrayList<ClassifyInfo>(titles.length);
				for (int i = 0, size = titles.length; i < size; i++) {
					ClassifyInfo info1 = new ClassifyInfo();
					info1.title = titles[i];
					info1.subId = subids[i];
					list.add(info1);
				}
				info.classifyInfos = list;
			} else {
				fis = new FileInputStream(file);
				// The local file is read in 512-byte chunks and buffered whole in memory before
				// parsing.
				byte[] buffer = new byte[512];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int length = -1;
				while ((length = fis.read(buffer)) != -1) {
					sb.write(buffer, 0, length);
				}
				try {
					// sb.toString() decodes the bytes with the platform default charset, the same
					// charset updateConfig writes with.
					JSONObject JObject= new JSONObject(sb.toString());
					info = JsonToInfo.parseConfigInfo(JObject);
				} catch (JSONException e) {
					e.printStackTrace();
					/* Broken local file: drop it and fall back to assets */
					file.delete();
					// Once the broken file is deleted, the nested call takes the asset branch. The
					// nested call closes its own stream, and fis is still closed by this call's
					// finally.
					info = loadConfig();
				}
			}
		}  catch (IOException e) {
			// On IOException the ConfigInfo built so far is returned; if the asset cannot be
			// opened, it is an empty ConfigInfo with no md5 and no classifyInfos.
			e.printStackTrace();
		} finally {
			 // Both streams go through close, which ignores null, because only one branch opens a
			 // stream.
			 close(fis);
			 close(stream);
		}
		return info;
	}

	protected void updateConfig(String config) {

		File file = new File(
				AppEngine.getInstance().getContext().getFilesDir(), CONFIG_NAME);
		FileOutputStream fos = null;

		try {
			// Passing false truncates the file, so each call replaces the whole file. config
			// should be the JSON text loadConfig expects; anything else is deleted on the next
			// load, and the asset is used instead.
			fos = new FileOutputStream(file, false);
			fos.write(config.getBytes(), 0, config.getBytes().length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
	}
	
	/**
	 * Any IOException from close is printed and swallowed, so cleanup never throws to the caller.
	 */
	private void close(Closeable stream) {
		
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 配置URL后缀绑定
	 * @param key 键
	 * @param value 值
	 * @return 后缀字符串
	 */
	protected String appendUrl(String key,String value){
		
		String appendUrl="";
    	
    	// Returns an empty string when either side is null or empty, so optional parameters simply
    	// vanish. For example, appendUrl("iStart", "0") gives "&iStart=0", while appendUrl("sid",
    	// null) gives "".
    	if(! (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) ){
    		appendUrl+=AND;
    		appendUrl+=key;
    		appendUrl+=EQUALS;
    		appendUrl+=value;
    	}
    	
		return appendUrl;
	}

	/**
	 * 生成游戏列表地址
	 * @param start 请求起始位置
	 * @param gameType 游戏类型
	 * @param subType 子类型
	 * @return 游戏列表地址
	 */
	protected String listUrl(int start,String gameType,String subType) {
		
		// With start 0, gameType "1001" and no subType, the result is URL_INDEX +
		// "&iAjaxType=33&iType=1001&iStart=0", followed by "&sid=..." when a sid is set.
		String url = NetworkConstains.URL_INDEX;
    	url+=appendUrl(NetworkConstains.ArgsConfig.AJAX_TYPE, NetworkConstains.AjaxTypeConfig.GETBATCHGAMEBYTYPE);
    	url+=appendUrl(NetworkConstains.ArgsConfig.GAME_TYPE, gameType);
    	if(subType!=null)url+=appendUrl(NetworkConstains.ArgsConfig.SUB_TYPE, subType);
    	url+=appendUrl(NetworkConstains.ArgsConfig.START, String.valueOf(start));
    	// When AppEngine has no sid, the sid pair is left out entirely.
    	url+=appendUrl(NetworkConstains.ArgsConfig.SID, AppEngine.getInstance().getAppSid());
    	Logger.d(TAG, "[getListUrl] url="+url);
		return url;
	}

	/**配置请求URL
	 * @param md5
	 * @return
	 */
	protected String configUrl(String md5) {
		
		String url = NetworkConstains.URL_INDEX;
		url+=appendUrl(NetworkConstains.ArgsConfig.AJAX_TYPE, NetworkConstains.AjaxTypeConfig.GETADRPARAM);
		url+=appendUrl(NetworkConstains.ArgsConfig.GAME_TYPE, NetworkConstains.ITypeConfig.GET_CONFIG);
		// An empty or null md5 drops the MD5 pair, leaving only the ajax type and iType.
		url+=appendUrl(NetworkConstains.ArgsConfig.MD5,md5);
		Logger.d(TAG, "[configUrl] url="+url);
		return url;
	}
	
	protected String playUrl(String gameId,String acitonName,String sid){
		
		
		String url=NetworkConstains.URL_INDEX;
		url+=appendUrl(NetworkConstains.ArgsConfig.AJAX_TYPE, NetworkConstains.AjaxTypeConfig.GETADRPARAM);
		url+=appendUrl(NetworkConstains.ArgsConfig.GAME_TYPE, NetworkConstains.ITypeConfig.GET_PLAY);
		url+=appendUrl(NetworkConstains.ArgsConfig.SID, sid);
		url+=appendUrl(NetworkConstains.ArgsConfig.GAME_ID, gameId);
		// Intent.ACTION_MAIN selects shortcut_gfrom and any other action selects app_gfrom. Both
		// constants hold the same value, so the URL is identical either way.
		if(Intent.ACTION_MAIN.equals(acitonName)){
			url+=appendUrl(NetworkConstains.ArgsConfig.G_FROM, NetworkConstains.GfromId.shortcut_gfrom);
		}else{
			url+=appendUrl(NetworkConstains.ArgsConfig.G_FROM, NetworkConstains.GfromId.app_gfrom);
		}
		
		Logger.d(TAG, "[playUrl] url="+url);
		return url;
	}
	
	protected String userInfoUrl(String sid){
		
		// Unlike the other builders, this one does not start from URL_INDEX; it uses its own fixed
		// base that already carries iAjaxType and iType.
		String url="http://fg.html5.qq.com/ajax?iAjaxType=39&iType=5";
		
		// Each "+" becomes "." and each "=" becomes "!", so a sid of "ab+c=" is sent as "ab.c!".
		// sid must not be null, or replace throws NullPointerException.
		String s=sid.replace("+", ".").replace("=", "!");
		
		url+=this.appendUrl(NetworkConstains.ArgsConfig.VKEY, s);
		
		Logger.d(TAG, "[userInfoUrl] url="+url);
		return url;
	}
	
	protected String gameInfoUrl(String gameId){
		
		String url = NetworkConstains.URL_INDEX;
    	url+=appendUrl(NetworkConstains.ArgsConfig.AJAX_TYPE, NetworkConstains.AjaxTypeConfig.GETADRPARAM);
    	// Uses the same iType as configUrl; the sid and game id pairs are what tell the two
    	// requests apart.
    	url+=appendUrl(NetworkConstains.ArgsConfig.GAME_TYPE, NetworkConstains.ITypeConfig.GET_CONFIG);
    	url+=appendUrl(NetworkConstains.ArgsConfig.SID,AppEngine.getInstance().getAppSid());
    	url+=appendUrl(NetworkConstains.ArgsConfig.GAME_ID, gameId);
    	
    	Logger.d(TAG, "[gameInfoUrl] url="+url);
		
		return url;
	}
	
	protected String feedBackUrl(String content){
		
		String url=NetworkConstains.URL_INDEX;
		url+=appendUrl(NetworkConstains.ArgsConfig.AJAX_TYPE, NetworkConstains.AjaxTypeConfig.FEEDBACK);
		url+=this.appendUrl(NetworkConstains.ArgsConfig.GAME_TYPE, "1");
		url+=appendUrl(NetworkConstains.ArgsConfig.SID, AppEngine.getInstance().getAppSid());
		// substring(1, 4) keeps characters 1 to 3 of the version, so a version "v1.2.3" is sent as
		// "1.2". A version shorter than four characters throws StringIndexOutOfBoundsException.
		url+=this.appendUrl(NetworkConstains.ArgsConfig.CLIENT_VER, AppInfo.appVersion().substring(1, 4));
		Logger.d(TAG, "[feedBackUrl] url="+url);
		return url;
	}
	
	protected String browserInfoUrl(){
		
		String url=NetworkConstains.URL_INDEX;
		
		url+=appendUrl(NetworkConstains.ArgsConfig.AJAX_TYPE, NetworkConstains.AjaxTypeConfig.GETADRPARAM);
		url+=appendUrl(NetworkConstains.ArgsConfig.GAME_TYPE, "9");
		
		
		Logger.d(TAG, "[browserInfoUrl] url="+url);
		return url;
	}
}
