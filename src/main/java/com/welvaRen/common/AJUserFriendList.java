/*
 * Keeps one shared in-memory cache of the current user's friends and fills it page by page from
 * the friend request service. RequestFriendList starts a paging chain, HandleGetFriendList adds
 * each page through FillFriendList and requests the next offset, and a list-updated or list-failed
 * notification is posted after every page. Lookups by Uin search the paged list first, then a
 * second list of users fetched one by one. Unknown Uins are queued and sent as one batch request
 * once ten collect or BatchUpdateUsers is called, and the replies land in the second list. Reset
 * clears all of this state.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetBatchUserRes;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.ui.cells.AJFriendListResource;

import java.util.HashMap;
import java.util.Vector;

public class AJUserFriendList {
	private static AJUserFriendList sInstance = null;
	/**
	 * Friends from the paged friend-list request, in the order the pages arrive.
	 */
	private Vector<AJFriendListResource> m_friendList = new Vector<AJFriendListResource>();
	/**
	 * Users fetched by BatchUpdateUsers for Uins not found in m_friendList; searched only after
	 * m_friendList.
	 */
	private Vector<AJFriendListResource> m_friendList2 = new Vector<AJFriendListResource>();
	private static final int MAX_NUM_BATCH_UPDATE_USERS = 10;
	/**
	 * Pending Uins waiting for a batch fetch; only the first m_numNeedUpdateUser slots hold
	 * meaningful values.
	 */
	private long[] m_needUpdateUsers = new long[MAX_NUM_BATCH_UPDATE_USERS];
	private int m_numNeedUpdateUser = 0;
	private int m_numLoadedFriends = 0;
	/**
	 * Stays -1 until the first page arrives, so IsAllFriendsLoaded is false before any reply.
	 */
	private int m_numTotalFriends = -1;
	private boolean m_isRequesting = false;
	/**
	 * Once set, it blocks further RequestFriendList calls until Reset clears it.
	 */
	private boolean m_hasRequestSucess = false;

	/**
	 * The first call creates the instance and later calls return the same object, so every caller
	 * shares one cache.
	 */
	public static AJUserFriendList GetInstance() {
		if (sInstance == null) {
			sInstance = new AJUserFriendList();
		}
		return sInstance;
	}

	public void Reset() {
		m_numTotalFriends = -1;
		m_numLoadedFriends = 0;
		m_isRequesting = false;
		m_hasRequestSucess = false;
		m_friendList.removeAllElements();
		m_friendList2.removeAllElements();
		m_numNeedUpdateUser=0;
	}
	
	public Vector<AJFriendListResource> GetFriendList() {
		return m_friendList;
	}
	
	/**
	 * Returns null when the user is not cached yet. A miss also queues the Uin, so a later batch
	 * reply can add it to m_friendList2 and post an update, after which the same lookup succeeds.
	 */
	public AJFriendListResource getFriendByUin(long Uin) {
		int numFriends = m_friendList.size();
		AJFriendListResource ret=null;
		for (int i=0; i< numFriends;i++) {
			ret = m_friendList.get(i);
			if (ret.m_resourceID == Uin) {
				return ret;
			}
		}
		numFriends = m_friendList2.size();
		for (int i=0; i< numFriends;i++) {
			ret = m_friendList2.get(i);
			if (ret.m_resourceID == Uin) {
				return ret;
			}
		}
		
		// A Uin that is already queued is not added twice, so repeated lookups of the same missing
		// user cost nothing until the batch goes out.
		for (int i=0;i<m_numNeedUpdateUser;i++) {
			if (m_needUpdateUsers[i]==Uin) {
				return null;
			}
		}
		m_needUpdateUsers[m_numNeedUpdateUser]=Uin;
		m_numNeedUpdateUser++;
		// Flushing at ten keeps the next write inside the array: the tenth Uin goes to index 9,
		// the count becomes 10, and BatchUpdateUsers resets it to 0.
		if (m_numNeedUpdateUser>=MAX_NUM_BATCH_UPDATE_USERS) {
			BatchUpdateUsers();
		}
		return null;
	}

	public boolean IsAllFriendsLoaded() {
		if (m_numTotalFriends >= 0
				&& m_numLoadedFriends >= m_numTotalFriends) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The starting offset is m_numLoadedFriends, which is 0 after Reset.
	 */
	public void RequestFriendList() {
		if (m_isRequesting || m_hasRequestSucess) {
			return;
		} else {
			m_isRequesting = true;
			AJFriendRequest.RequestFriendList(
					AppleJuice.GetInstance().m_Uin, m_numLoadedFriends, 0, 0,
					m_requestCallBack);
		}
	}

	IRequestCallBack m_requestCallBack = new IRequestCallBack() {
		@Override
		public void RequestFinished(HashMap<String, Object> retMap) {
			HandleGetFriendList(retMap);
		}
	};

	public void HandleGetFriendList(HashMap<String, Object> retMap) {
		TIGamePlusGetGameLinksRes stGetGameLinksRes = new TIGamePlusGetGameLinksRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetGameLinksRes);
		// On any other error both flags are cleared, so a later RequestFriendList retries from the
		// number of friends already loaded.
		if (ret != 0) {
			if (ret != 10092645) {// 10092645 按成功处理
				m_isRequesting = false;
				m_hasRequestSucess = false;
				AJNotificationCenter
						.DefaultCenter()
						.PostNotification(
								AJNotificationDefines.NotificationFriendListUpdateFailed,
								ret);
				return;
			}
		}

		FillFriendList(stGetGameLinksRes);
		// For example, a reported total of 25 delivered in pages of 10, 10 and 5 requests offsets
		// 0, 10 and 20 and stops once the count reaches 25.
		m_numLoadedFriends += stGetGameLinksRes.iCurReturnNum;
		m_numTotalFriends = stGetGameLinksRes.iTotal;

		// Pages are fetched back to back until the loaded count reaches the reported total or a
		// page comes back empty (the list then counts as fully loaded); m_isRequesting stays
		// true throughout.
		if (stGetGameLinksRes.iCurReturnNum > 0
				&& m_numLoadedFriends < m_numTotalFriends) {
			AJFriendRequest
					.RequestFriendList(AppleJuice.GetInstance().m_Uin,
							m_numLoadedFriends, 0, 0, m_requestCallBack);
		} else {
			// Setting the total to the loaded count keeps IsAllFriendsLoaded true even when an
			// empty page ends the chain early, e.g. 20 loaded out of a reported 25.
			m_numTotalFriends = m_numLoadedFriends;
			m_isRequesting = false;
			m_hasRequestSucess = true;
		}

		// Posted for every page, so listeners can see a partial list before loading finishes.
		AJNotificationCenter.DefaultCenter().PostNotification(
				AJNotificationDefines.NotificationFriendListUpdated, null);
	}

	/**
	 * Reads only the first iCurReturnNum entries. A friend with no name is shown by its Uin in
	 * decimal.
	 */
	private void FillFriendList(TIGamePlusGetGameLinksRes gameLinks) {
		for (int i = 0; i < gameLinks.iCurReturnNum; i++) {
			AJFriendListResource res = new AJFriendListResource();
			res.m_resourceID = gameLinks.astUserArray[i].dwUin;
			res.m_headImgURL = gameLinks.astUserArray[i].szLogourl;
			res.m_userName = gameLinks.astUserArray[i].szName;
			if (res.m_userName == null || res.m_userName.length() == 0) {
				res.m_userName = Long.toString(res.m_resourceID);
			}
			m_friendList.add(res);
		}
	}
	
	/**
	 * Sends the queued Uins in one request and empties the queue at once, so later misses start a
	 * new batch.
	 */
	public void BatchUpdateUsers() {
		if (m_numNeedUpdateUser>0) {
			AJFriendRequest.RequestBatchUser(AppleJuice.GetInstance().m_Uin,
					m_numNeedUpdateUser, m_needUpdateUsers, new IRequestCallBack() {
						@Override
						public void RequestFinished(
								HashMap<String, Object> retMap) {
							HandleGetBatchUsersRes(retMap);
						}
					});
			m_numNeedUpdateUser=0;
		}
	}
	
	private void HandleGetBatchUsersRes(HashMap<String, Object> retMap) {
		TIGamePlusGetBatchUserRes stGetBatchUserRes = new TIGamePlusGetBatchUserRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBatchUserRes);
		// Errors are dropped without a notification and the Uins are not requeued; a later lookup
		// that misses queues them again.
		if (ret != 0) {
			return;
		}
		for (int i = 0; i < stGetBatchUserRes.iRetNum; i++) {
			AJFriendListResource res = new AJFriendListResource();
			res.m_resourceID = stGetBatchUserRes.astUserArray[i].dwUin;
			res.m_headImgURL = stGetBatchUserRes.astUserArray[i].szLogourl;
			res.m_userName = stGetBatchUserRes.astUserArray[i].szName;
			if (res.m_userName == null || res.m_userName.length() == 0) {
				res.m_userName = Long.toString(res.m_resourceID);
			}
			m_friendList2.add(res);
		}
		
		// Posts a notification only when at least one user arrived.
		if (stGetBatchUserRes.iRetNum > 0) {
			AJNotificationCenter.DefaultCenter().PostNotification(
					AJNotificationDefines.NotificationFriendListUpdated, null);
		}
	}
}
