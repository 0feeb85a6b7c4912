// Stand-in for the social commands of the SDK's login (tconnd) server, handed on by
// AJTconndStandIn: the login tips (1104), the friend tips with their daily quota (1106), the
// microblog (1600-1612) and the message centre (1802-1810), answered from the data below.
package applejuice.server;

import com.welvaRen.network.protocol.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Keeps per user what these commands change: quotas, follows, posts, pictures and messages. */
public class AJSocialStandIn {
	/** Friend tips a user may send a day. */
	public static final int TIPS_PER_DAY = 5;
	/** Failure codes of this server (stResult.iRet). */
	public static final int ERR_QUOTA = 21, ERR_NOT_FRIEND = 22, ERR_NO_USER = 23, ERR_PICTURE = 24, ERR_NO_MESSAGE = 25,
			ERR_BLOG_CLOSED = 26;

	/** uin -> the login tips the server gives out at sign-in; none unless set. */
	public final Map<Long, List<TIGamePlusTipsInfo>> loginTips = new HashMap<Long, List<TIGamePlusTipsInfo>>();
	/** uin -> friend tips left today. */
	public final Map<Long, Integer> tipsLeft = new HashMap<Long, Integer>();
	/** uin -> the uins the friend tips went to. */
	public final Map<Long, List<Long>> tipsSent = new HashMap<Long, List<Long>>();
	/** Users whose microblog is open. */
	public final Set<Long> microblogOpen = new HashSet<Long>();
	/** uin -> the uins it listens to. */
	public final Map<Long, Set<Long>> listening = new HashMap<Long, Set<Long>>();
	/** uin -> its posts: "type|text|picture bytes". */
	public final Map<Long, List<String>> posts = new HashMap<Long, List<String>>();
	/** uin -> messages, newest first. */
	public final Map<Long, List<TIgamePlusMsgStruct>> messages = new HashMap<Long, List<TIgamePlusMsgStruct>>();
	/** Uploaded pictures by szTsfuuid. */
	final Map<String, byte[]> m_pictures = new HashMap<String, byte[]>();

	AJSocialStandIn(AJStandInData data) {
		long now = System.currentTimeMillis() / 1000;
		microblogOpen.add(10001L);
		microblogOpen.add(10002L);
		for (AJStandInData.User u : data.users.values()) {
			List<TIgamePlusMsgStruct> box = new ArrayList<TIgamePlusMsgStruct>();
			for (int i = 3; i >= 1; i--) {
				TIgamePlusMsgStruct m = new TIgamePlusMsgStruct();
				m.dwMsgId = u.uin * 100 + i;
				m.dwMsgBox = 0;
				m.dwCreateTime = now - 3600 * (4 - i);
				m.dwUpdateTime = m.dwCreateTime;
				m.szPeerName = "";
				m.szSubject = "Notice " + i + " for " + u.name;
				m.szBody = "Message " + i + " of the game centre to " + u.name + ".";
				m.szActionInfo = i == 3 ? "Open the gift page" : "";
				m.dwState = i == 1 ? 2 : 1;
				box.add(m);
			}
			messages.put(u.uin, box);
		}
	}

	/** The answer to cmd, or null when the command is not one of these. */
	Object answer(int cmd, byte[] data, long uin, AJStandInData d) throws Exception {
		switch (cmd) {
		case 1104: {
			TIgamePlusGetTipsRes res = AJTconndStandIn.filled(TIgamePlusGetTipsRes.class);
			List<TIGamePlusTipsInfo> tips = loginTips.get(uin);
			if (tips != null) {
				res.astTipsArray = tips.toArray(new TIGamePlusTipsInfo[0]);
				res.iTipsNum = res.astTipsArray.length;
			}
			return res;
		}
		case 1106: {
			TIgamePlusSendTipsReq r = AJTconndStandIn.req(TIgamePlusSendTipsReq.class, data);
			TIgamePlusSendTipsRes res = AJTconndStandIn.filled(TIgamePlusSendTipsRes.class);
			int left = tipsLeft.containsKey(uin) ? tipsLeft.get(uin) : TIPS_PER_DAY;
			long[] to = r.uinArray == null ? new long[0] : r.uinArray;
			if (r.iUserNum > 0) {
				AJStandInData.User me = d.users.get(uin);
				if (r.iUserNum != to.length || to.length > left) {
					res.stResult.iRet = ERR_QUOTA;
				} else {
					for (long f : to) {
						if (me == null || !AJStandInData.contains(me.friends, f)) {
							res.stResult.iRet = ERR_NOT_FRIEND;
						}
					}
				}
				if (res.stResult.iRet == 0) {
					left -= to.length;
					tipsLeft.put(uin, left);
					List<Long> sent = tipsSent.computeIfAbsent(uin, k -> new ArrayList<Long>());
					for (long f : to) {
						sent.add(f);
					}
				}
			}
			res.iTipsRemnant = left;
			return res;
		}
		case 1600: {
			TIgamePlusGetTwitterStatusRes res = AJTconndStandIn.filled(TIgamePlusGetTwitterStatusRes.class);
			res.iStatus = microblogOpen.contains(uin) ? 1 : 0;
			return res;
		}
		case 1602: {
			TIgamePlusSendTwitterReq r = AJTconndStandIn.req(TIgamePlusSendTwitterReq.class, data);
			TIgamePlusSendTwitterRes res = AJTconndStandIn.filled(TIgamePlusSendTwitterRes.class);
			byte[] picture = r.szUrl == null ? null : m_pictures.remove(r.szUrl);
			if (!microblogOpen.contains(uin) || (r.szUrl != null && picture == null)) {
				res.stResult.iRet = microblogOpen.contains(uin) ? ERR_PICTURE : ERR_BLOG_CLOSED;
				return res;
			}
			List<String> mine = posts.computeIfAbsent(uin, k -> new ArrayList<String>());
			mine.add(r.iContype + "|" + r.szContent + "|" + (picture == null ? 0 : picture.length));
			res.szTid = uin + "-" + mine.size();
			res.dwTime = System.currentTimeMillis() / 1000;
			res.dwSeq = mine.size();
			return res;
		}
		case 1604: {
			TIgamePlusAddTwitterAtteReq r = AJTconndStandIn.req(TIgamePlusAddTwitterAtteReq.class, data);
			TIgamePlusAddTwitterAtteRes res = AJTconndStandIn.filled(TIgamePlusAddTwitterAtteRes.class);
			long[] uins = r.uinArray == null ? new long[0] : r.uinArray;
			for (long u : uins) {
				if (!d.users.containsKey(u)) {
					res.stResult.iRet = ERR_NO_USER;
					return res;
				}
			}
			for (long u : uins) {
				listening.computeIfAbsent(uin, k -> new HashSet<Long>()).add(u);
			}
			return res;
		}
		case 1606: {
			TIgamePlusUploadPicReq r = AJTconndStandIn.req(TIgamePlusUploadPicReq.class, data);
			TIgamePlusUploadPicRes res = AJTconndStandIn.filled(TIgamePlusUploadPicRes.class);
			String uuid = r.dwFtSeq == 1 ? UUID.randomUUID().toString() : r.szTsfuuid;
			byte[] sofar = uuid == null ? null : (r.dwFtSeq == 1 ? new byte[0] : m_pictures.get(uuid));
			if (sofar == null || r.szBuf == null || r.dwCurSize != r.szBuf.length) {
				res.stResult.iRet = ERR_PICTURE;
				return res;
			}
			byte[] joined = new byte[sofar.length + r.szBuf.length];
			System.arraycopy(sofar, 0, joined, 0, sofar.length);
			System.arraycopy(r.szBuf, 0, joined, sofar.length, r.szBuf.length);
			m_pictures.put(uuid, joined);
			res.szTsfuuid = uuid;
			res.iUploadflag = r.dwFtSeq >= r.dwTotalFraction && joined.length == r.dwPicTotalSize ? 1 : 0;
			return res;
		}
		case 1608: {
			TIgamePlusGetTwitFriendReq r = AJTconndStandIn.req(TIgamePlusGetTwitFriendReq.class, data);
			AJStandInData.User me = d.users.get(uin);
			List<TTwitBaseInfo> list = new ArrayList<TTwitBaseInfo>();
			for (long f : me == null ? new long[0] : me.friends) {
				list.add(twitInfo(d.users.get(f)));
			}
			int from = Math.min(Math.max(r.iStart, 0), list.size());
			int to = Math.min(list.size(), from + Math.max(r.iNum, 1));
			TIgamePlusGetTwitFriendRes res = AJTconndStandIn.filled(TIgamePlusGetTwitFriendRes.class);
			res.astFriendInfoArray = list.subList(from, to).toArray(new TTwitBaseInfo[0]);
			res.iRetFriendNum = res.astFriendInfoArray.length;
			res.iIsLastPage = to >= list.size() ? 1 : 0;
			return res;
		}
		case 1610: {
			TIgamePlusGetFollowStatusReq r = AJTconndStandIn.req(TIgamePlusGetFollowStatusReq.class, data);
			TIgamePlusGetFollowStatusRes res = AJTconndStandIn.filled(TIgamePlusGetFollowStatusRes.class);
			res.uinArray = r.uinArray == null ? new long[0] : r.uinArray;
			res.followStatusArray = new long[res.uinArray.length];
			Set<Long> mine = listening.get(uin);
			for (int i = 0; i < res.uinArray.length; i++) {
				res.followStatusArray[i] = mine != null && mine.contains(res.uinArray[i]) ? 1 : 0;
			}
			return res;
		}
		case 1612: {
			TIgamePlusGetTwitterInfoReq r = AJTconndStandIn.req(TIgamePlusGetTwitterInfoReq.class, data);
			List<TTwitBaseInfo> list = new ArrayList<TTwitBaseInfo>();
			for (long u : r.uinArray == null ? new long[0] : r.uinArray) {
				if (d.users.containsKey(u) && microblogOpen.contains(u)) {
					list.add(twitInfo(d.users.get(u)));
				}
			}
			TIgamePlusGetTwitterInfoRes res = AJTconndStandIn.filled(TIgamePlusGetTwitterInfoRes.class);
			res.astTwitterInfoArray = list.toArray(new TTwitBaseInfo[0]);
			res.iNum = res.astTwitterInfoArray.length;
			return res;
		}
		case 1802: {
			TIgamePlusEditMsgReq r = AJTconndStandIn.req(TIgamePlusEditMsgReq.class, data);
			TIgamePlusEditMsgRes res = AJTconndStandIn.filled(TIgamePlusEditMsgRes.class);
			TIgamePlusMsgStruct m = message(uin, r.dwMsgId);
			if (m == null) {
				res.stResult.iRet = ERR_NO_MESSAGE;
			} else if (r.dwState == 4) {
				messages.get(uin).remove(m);
			} else {
				m.dwState = r.dwState;
			}
			return res;
		}
		case 1804: {
			TIgamePlusGetMsgBatReq r = AJTconndStandIn.req(TIgamePlusGetMsgBatReq.class, data);
			List<TIgamePlusMsgStruct> found = new ArrayList<TIgamePlusMsgStruct>();
			for (TIgamePlusMsgStruct m : box(uin)) {
				// 0: newer than the start id; 1: older than it
				boolean in = r.dwQueryType == 0 ? m.dwMsgId > r.dwStartMsgID : m.dwMsgId < r.dwStartMsgID;
				if (in && m.dwMsgId > r.dwEndMsgID) {
					found.add(m);
				}
			}
			TIgamePlusGetMsgBatRes res = AJTconndStandIn.filled(TIgamePlusGetMsgBatRes.class);
			int n = (int) Math.min(found.size(), Math.max(r.dwNum, 0));
			res.astMsg = found.subList(0, n).toArray(new TIgamePlusMsgStruct[0]);
			res.dwMsgNum = n;
			res.dwLastMsg = n == found.size() ? 1 : 0;
			return res;
		}
		case 1806: {
			TIgamePlusGetMsgReq r = AJTconndStandIn.req(TIgamePlusGetMsgReq.class, data);
			TIgamePlusGetMsgRes res = AJTconndStandIn.filled(TIgamePlusGetMsgRes.class);
			TIgamePlusMsgStruct m = message(uin, r.dwMsgId);
			if (m == null) {
				res.stResult.iRet = ERR_NO_MESSAGE;
			} else {
				res.stMsg = m;
			}
			return res;
		}
		case 1808: {
			TIgamePlusDelMsgReq r = AJTconndStandIn.req(TIgamePlusDelMsgReq.class, data);
			for (long id : r.msgIdArray == null ? new long[0] : r.msgIdArray) {
				box(uin).remove(message(uin, id));
			}
			return AJTconndStandIn.filled(TIgamePlusDelMsgRes.class);
		}
		case 1810: {
			TIgamePlusUnreadNumRes res = AJTconndStandIn.filled(TIgamePlusUnreadNumRes.class);
			for (TIgamePlusMsgStruct m : box(uin)) {
				if (m.dwState == 1) {
					res.dwNum++;
				}
			}
			return res;
		}
		default:
			return null;
		}
	}

	private List<TIgamePlusMsgStruct> box(long uin) {
		return messages.computeIfAbsent(uin, k -> new ArrayList<TIgamePlusMsgStruct>());
	}

	private TIgamePlusMsgStruct message(long uin, long id) {
		for (TIgamePlusMsgStruct m : box(uin)) {
			if (m.dwMsgId == id) {
				return m;
			}
		}
		return null;
	}

	private static TTwitBaseInfo twitInfo(AJStandInData.User u) {
		TTwitBaseInfo info = new TTwitBaseInfo();
		info.dwUin = u.uin;
		info.szNick = u.name;
		info.szAccount = u.name.toLowerCase();
		return info;
	}
}
