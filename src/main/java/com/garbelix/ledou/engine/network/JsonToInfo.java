/*
 * Static helpers turn server JSON objects into the app's data holders. Each field is read in its
 * own try block, so a missing or mistyped key only prints a stack trace and leaves that field at
 * its default while the other fields are still filled. The field-by-field parsers therefore always
 * return an object rather than throwing. parseConfigInfo hands each array entry to
 * parseClassifyInfo. parseFlashInfo copies every key into a Bundle, lets AppEngine convert it, and
 * then fills in QUA and GUID defaults. The single-value parsers return null when their key is
 * absent.
 */
package com.garbelix.ledou.engine.network;

import android.os.Bundle;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.common.data.ClassifyInfo;
import com.garbelix.ledou.common.data.ConfigInfo;
import com.garbelix.ledou.common.data.FlashInfo;
import com.garbelix.ledou.common.data.GameInfo;
import com.garbelix.ledou.common.data.SplashInfo;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**JSON转换为数据信息
 */
public abstract class JsonToInfo {
	
	/**
	 * 将JSON中的游戏信息生成GameInfo对象
	 * @param obj
	 *            包含了某个游戏信息的JsonObject
	 * @return
	 */
	public static GameInfo parseGameInfo(JSONObject obj) {
		
		
		// JSON keys do not always match field names: type fills gameType, sIconSrc fills iconSrc,
		// and picUrl1, picUrl4 and picUrl5 fill picUrlOne, picUrlFour and picUrlFive.
		GameInfo gInfo = new GameInfo();
		
		try {
			gInfo.gameId = obj.getInt("gameId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.bbsUrl = obj.getString("bbsUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.commentUrl = obj.getString("commentUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.detail = obj.getString("detail");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.gameName = obj.getString("gameName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.gameRate = obj.getInt("gameRate");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.gameType = obj.getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.hot = obj.getString("hot");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.iconSrc = obj.getString("sIconSrc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.isNetGame = obj.getString("isNetGame");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.latest = obj.getBoolean("latest");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.picUrlFive = obj.getString("picUrl5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.picUrlFour = obj.getString("picUrl4");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.picUrlOne = obj.getString("picUrl1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.playUrl = obj.getString("playUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.score = obj.getString("score");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.singleUrl = obj.getString("singleUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.starUrl = obj.getString("starUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.subject = obj.getString("subject");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.totalComments = obj.getString("totalComments");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			gInfo.size = obj.getString("size");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return gInfo;
	}

	/**
	 * 解析获取的配置信息变成实体
	 * @param obj
	 * @return
	 */
	public static ConfigInfo parseConfigInfo(JSONObject obj) {
		
		ConfigInfo cInfo = new ConfigInfo();
		
		try {
			cInfo.md5 = obj.getString("md5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A missing classify key or any bad entry throws JSONException, which abandons the
			// whole list, so classifyInfos stays unset rather than partly filled.
			JSONArray jArray = obj.getJSONArray("classify");
			int arrayLen = jArray.length();
			// An empty array leaves classifyInfos untouched instead of assigning an empty list.
			if (arrayLen != 0) {
				List<ClassifyInfo> cInfoList = new ArrayList<ClassifyInfo>();
				for (int i = 0; i < arrayLen; i++) {
					JSONObject clJobj = jArray.getJSONObject(i);
					// Each entry is parsed with the same per-field tolerance, so an entry without
					// a picUrl is still added.
					ClassifyInfo claInfo = parseClassifyInfo(clJobj);
					cInfoList.add(claInfo);
				}
				cInfo.classifyInfos = cInfoList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cInfo;
	}

	private static ClassifyInfo parseClassifyInfo(JSONObject obj) {
		
		ClassifyInfo cInfo = new ClassifyInfo();
		
		try {
			cInfo.title = obj.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cInfo.subId = obj.getString("subId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cInfo.picUrl = obj.getString("picUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cInfo;
	}
	
	public static FlashInfo parseFlashInfo(JSONObject obj){
		
		// Every top-level value is stored in its string form, so a nested object or array arrives
		// in the Bundle as its JSON text.
		Bundle bundle=new Bundle();
		
		Iterator<String> iterator=obj.keys();
		
		String key;
		
		while(iterator.hasNext()){
			
			key=iterator.next();
			
			try {
				
				bundle.putString(key, obj.getString(key));
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		// If AppEngine returns null, no defaults are applied and null is passed back to the
		// caller.
		FlashInfo info= AppEngine.getInstance().parseInfo(bundle);
		
		if(info!=null){
			
			// A QUA missing from the response falls back to the app's own value.
			if(info.QUA==null)info.QUA=AppInfo.getMQUA();
			// A missing GUID prefers the stored QB_GUID preference, with AppInfo.getSMGUID()
			// passed as the fallback.
			if(info.GUID==null)info.GUID=PreferencesUtil.getString("QB_GUID", AppInfo.getSMGUID());
		}
		
		return info;
	}

	

	/**
	 * 解析用户信息
	 * @param obj
	 * @return
	 */
	protected static UserInfo parseUserInfo(JSONObject obj) {
		
		// The four fields are read independently, so a response carrying only sid still yields a
		// UserInfo with that sid set.
		UserInfo uInfo = new UserInfo();
		
		try {
			uInfo.qq = obj.getString("qq");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			uInfo.imgurl = obj.getString("imgurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			uInfo.nickname = obj.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			uInfo.sid = obj.getString("sid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uInfo;
	}

	protected static String parseSidInfo(JSONObject obj){
		
		// Stays null when the response has no sid key.
		String vKeyInfo=null;
		
		try {
			vKeyInfo = obj.getString("sid");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return vKeyInfo;
	}
	
	public static SplashInfo parseSplashInfo(JSONObject obj){
		
		SplashInfo info=null;
		
		try {
			
			// When the array under SplashInfo.SPLASH_TAG is missing or not an array, the
			// JSONException is caught and null is returned.
			info=new SplashInfo(obj.getJSONArray(SplashInfo.SPLASH_TAG));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return info;
	}
	
	public static String parseBrowserUrl(JSONObject obj){
		
		String  url=null;
		
		try {
			// Returns null when qbUrl is absent.
			url=obj.getString("qbUrl");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return url;
	}
}
