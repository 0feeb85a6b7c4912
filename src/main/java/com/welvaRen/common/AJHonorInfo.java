/*
 * Fetches a game's honor list through three chained network steps and hands it to the caller's
 * callback. RequestHonorInfo asks for the game config, and HandleGetGameInfo downloads the honor
 * XML that the config names. RequestFinished parses that XML and asks which honors the user has
 * unlocked, and HandleGetHonorEvent marks those honors and delivers the array under "honors". Each
 * pending Request is keyed in m_requestsMap by the network id of its current step, and any failed
 * step delivers "errorNo" instead.
 */
package com.welvaRen.common;

import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.IXmlRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetCfgRes;
import com.welvaRen.network.protocol.TIgamePlusGetHonorEventReq;
import com.welvaRen.network.protocol.TIgamePlusGetHonorEventRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AJHonorInfo implements IXmlRequestCallBack {

	private static AJHonorInfo sInstace = null;
	
	public static AJHonorInfo GetInstance(){
		if(sInstace == null)
			sInstace = new AJHonorInfo();
		return sInstace;
	}
	
	private static class Request{
		int m_id;
		int m_requestID;
		long m_gameID;
		long m_Uin;
		IRequestCallBack m_cb;
		AJHonorXmlParser.HonorInfo[] m_honors;
	}
	
	private static int s_requestID = 0;
	
	/**
	 * Keyed by the network request id of the step in flight, not by the caller-facing m_id.
	 */
	private HashMap<Integer,Request> m_requestsMap = new HashMap<Integer, Request>(); 
	
	/**
	 * Returns the caller-facing id that CancelRequest takes, and the caller's callback runs later
	 * from the network callbacks.
	 */
	public int RequestHonorInfo(long gameID, long Uin, IRequestCallBack cb){
		IRequestCallBack getGameCfgCb = new IRequestCallBack() {
			
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetGameInfo(retMap);
			}
		};
		int requestID = AJGameRequest.RequestGameInfo(0, gameID, getGameCfgCb);
		Request request = new Request();
		request.m_requestID = requestID;
		request.m_gameID = gameID;
		request.m_Uin = Uin;
		request.m_cb = cb;
		request.m_id = s_requestID++;
		m_requestsMap.put(requestID, request);
		return request.m_id;
	}
	
	/**
	 * Searches the values one by one because the map key is the network id. Once the entry is
	 * removed, later network replies find no entry and are dropped without calling the caller's
	 * callback.
	 */
	public void CancelRequest(int requestID){
		Integer key = null;
		Set<Map.Entry<Integer, Request>> set = m_requestsMap.entrySet();
		Iterator<Map.Entry<Integer, Request>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Request> entry = it.next();
			if(entry.getValue().m_id == requestID){
				key = entry.getKey();
				break;
			}
		}
		if(key != null)
			m_requestsMap.remove(key);
	}
	
	private void RequestFailed(Request request, int errorCode){
		if(request.m_cb != null){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("errorNo", errorCode);
			request.m_cb.RequestFinished(hashMap);
		}		
	}
	
	private void HandleGetGameInfo(HashMap<String, Object> retMap){
		// A reply without requestID gives a null key, and HashMap.get returns null for it, so the
		// reply is ignored.
		Integer requestID = (Integer)retMap.get("requestID");
		Request request = m_requestsMap.get(requestID);
		if(request != null){
			TIgamePlusGetCfgRes  getCfgRes = new TIgamePlusGetCfgRes();
			int ret = AJNetworkUtils.ProccessRetMap(retMap, getCfgRes);
			if(ret != 0){
				RequestFailed(request, ret);
			}else{
				// This object receives the XML through RequestFinished(byte[], int), with the same
				// network id passed as extraData so the Request can be found again.
				AJURLService.GetInstance().RequestXML(getCfgRes.szFileUrl, request.m_gameID, getCfgRes.szMd5Code, this, requestID.intValue());
			}
		}
		
	}
	
	public void RequestFinished(byte[] data, int extraData) {
		Request request = m_requestsMap.get(extraData);
		// Parser may return null, so m_honors can be null and the caller then receives null
		// honors; only missing data or an unknown request counts as a failure here.
		if(data != null && request != null){
			AJHonorXmlParser.HonorInfo[] honorInfo = AJHonorXmlParser.Parser(data);
			request.m_honors = honorInfo;
			//获取已解锁的成就
			TIgamePlusGetHonorEventReq stGetHonorEventReq = new TIgamePlusGetHonorEventReq();
			stGetHonorEventReq.dwUin = request.m_Uin;
			stGetHonorEventReq.dwGameId = request.m_gameID;
			byte[] sendData = stGetHonorEventReq.Pack();
			IRequestCallBack getHonorCb = new IRequestCallBack() {
				
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandleGetHonorEvent(retMap);
				}
			};
			int requestID = AJTconndService.GetInstance().SendCrsMsg(1402, 
					sendData, getHonorCb);
			request.m_requestID = requestID;
			// Remove comes before put because the old and new ids could be equal, and the reverse
			// order would then delete the entry just stored.
			m_requestsMap.remove(extraData);
			m_requestsMap.put(requestID, request);
		}else{
			if(request != null)
				RequestFailed(request, 10158080);
		}
	}
	
	private void HandleGetHonorEvent(HashMap<String, Object> retMap){
		Integer requestID = (Integer)retMap.get("requestID");
		Request request = m_requestsMap.get(requestID);
		if(request != null){
			TIgamePlusGetHonorEventRes stGetHonorEventRes = new TIgamePlusGetHonorEventRes();
			int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHonorEventRes);
			if(ret != 0){
				RequestFailed(request, ret);
			}else{
				AJHonorXmlParser.HonorInfo[] honors = request.m_honors;
				if(honors != null){
					// Marks each honor whose ID appears among the first iRetNum returned events;
					// for honors 5, 7 and 9 and events {7}, only 7 is marked.
					for(int i=0; i<honors.length;i++){
						for(int j=0; j< stGetHonorEventRes.iRetNum; j++){
							if(honors[i].m_honorID == stGetHonorEventRes.astEventArray[j].dwEventId){
								honors[i].m_hasUnlocked = true;
								break;
							}
						}
					}
				}
				
				if(request.m_cb != null){
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("honors", honors);
					request.m_cb.RequestFinished(hashMap);
				}
			}			
		}	
	}
}
