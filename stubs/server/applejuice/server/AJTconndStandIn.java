// Stand-in for the SDK's login (tconnd) server (loginHost in aj_dynamic_config.xml): it reads the
// TPDUs of applejuice.stub.SessionStub, opens a session for a uin whose ST key the sign-in
// stand-in gave out, and answers the CrsPkg commands of com.welvaRen.network.requests from the
// data set (area login, profile, tips, friends, games, honours, ranks, money, messages, feedback).
package applejuice.server;

import applejuice.stub.ProtocolCodec;
import applejuice.stub.SessionStub;
import applejuice.stub.Wire;

import com.welvaRen.network.protocol.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class AJTconndStandIn {
	private static final int CRS_CMD = 100;

	private final AJStandInServers m_servers;
	/** Login tips, friend tips, microblog and messages. */
	public final AJSocialStandIn social;
	/** The feedback received: "type|text|bytes of the uploaded picture it links". */
	public final List<String> feedbacks = new ArrayList<String>();
	private final Random m_random = new Random();
	private int m_bill = 1;
	/** The bills issued and not yet confirmed: bill number -> amount. */
	private final Map<String, Long> m_bills = new HashMap<String, Long>();

	AJTconndStandIn(AJStandInServers servers) {
		m_servers = servers;
		social = new AJSocialStandIn(servers.data);
	}

	/** The session of one connection is connection[0]: long[] { uin, session id, game }. */
	byte[] answer(byte[] frame, Object[] connection) throws Exception {
		ByteBuffer body = SessionStub.body(frame);
		switch (frame[0]) {
		case SessionStub.CMD_SYN: {
			long uin = body.getLong();
			byte[] sig = Wire.blob(body);
			byte[] key = m_servers.signIn.keyOf(uin, SessionStub.ST_SIG);
			if (uin == 0 || key == null || !Arrays.equals(key, sig)) {
				return SessionStub.frame(SessionStub.CMD_SYN, new Wire().i32(1).bytes());
			}
			int session = m_random.nextInt(Integer.MAX_VALUE);
			connection[0] = new long[] {uin, session, 0};
			return SessionStub.frame(SessionStub.CMD_SYN, new Wire().i32(0).i32(session).bytes());
		}
		case SessionStub.CMD_NONE: {
			long[] state = (long[]) connection[0];
			int session = body.getInt();
			body.getInt();
			body.getLong();
			if (state == null || session != (int) state[1]) {
				return SessionStub.frame(SessionStub.CMD_STOP, new Wire().i32(2).bytes());
			}
			CrsPkg pkg = new CrsPkg();
			ProtocolCodec.unpack(pkg, Wire.blob(body));
			int cmd = (int) pkg.stBody.stHead.dwSubCmd;
			Object res;
			synchronized (m_servers.data) {
				res = handle(cmd, pkg.stBody.szData, state);
			}
			pkg.stBody.stHead.dwSubCmd = cmd + 1;
			pkg.stBody.szData = ProtocolCodec.pack(res);
			pkg.stBody.dwCurSize = pkg.stBody.szData.length;
			return SessionStub.frame(SessionStub.CMD_NONE, new Wire().blob(ProtocolCodec.pack(pkg)).bytes());
		}
		default:
			return SessionStub.frame(SessionStub.CMD_STOP, new Wire().i32(3).bytes());
		}
	}

	static <T> T req(Class<T> cls, byte[] data) throws Exception {
		T req = cls.getDeclaredConstructor().newInstance();
		ProtocolCodec.unpack(req, data);
		return req;
	}

	private Object handle(int cmd, byte[] data, long[] state) throws Exception {
		AJStandInData d = m_servers.data;
		long uin = state[0];
		AJStandInData.User me = d.users.get(uin);
		switch (cmd) {
		case 1000: {
			TCrsSvcReqLoginArea r = req(TCrsSvcReqLoginArea.class, data);
			state[2] = r.dwAppID;
			TCrsSvcResLoginArea res = filled(TCrsSvcResLoginArea.class);
			res.dwIphGameID = r.dwAppID;
			res.dwAppCfgVer = 1;
			if (r.dwUin != uin || !d.games.containsKey(r.dwAppID)) {
				res.stResult.iRet = 4;
			}
			return res;
		}
		case 1100: {
			TIgamePlusGetProfileReq r = req(TIgamePlusGetProfileReq.class, data);
			TIgamePlusGetProfileRes res = filled(TIgamePlusGetProfileRes.class);
			AJStandInData.User u = d.users.get(r.stUserReq.dwUin);
			if (u == null) {
				res.stResult.iRet = 5;
				return res;
			}
			res.stUserInfo = userInfo(u);
			int honours = 0;
			for (AJStandInData.Game g : d.games.values()) {
				Map<Long, Long> got = g.honoursGot.get(u.uin);
				if (got != null) {
					for (Long hid : got.keySet()) {
						honours += g.honours.get(hid);
					}
				}
			}
			res.iHonor = honours;
			res.iIntegral = honours;
			res.iLevel = 1 + honours / 50;
			res.iLevelInter = 50;
			res.stUserReq = r.stUserReq;
			return res;
		}
		case 1108: {
			TIgamePlusGetContLoginRes res = filled(TIgamePlusGetContLoginRes.class);
			res.dwContLoginNum = me == null ? 0 : 1 + me.lastPlayed.size();
			return res;
		}
		case 1204: {
			TIGamePlusGetGameLinksReq r = req(TIGamePlusGetGameLinksReq.class, data);
			List<TIGamePlusUserInfo> list = new ArrayList<TIGamePlusUserInfo>();
			for (long f : me.friends) {
				AJStandInData.User u = d.users.get(f);
				if (r.iGameId == 0 || u.lastPlayed.containsKey((long) r.iGameId)) {
					list.add(userInfo(u));
				}
			}
			TIGamePlusGetGameLinksRes res = filled(TIGamePlusGetGameLinksRes.class);
			res.iStart = r.iStart;
			res.iTotal = list.size();
			res.astUserArray = page(list, r.iStart, r.iNum).toArray(new TIGamePlusUserInfo[0]);
			res.iCurReturnNum = res.astUserArray.length;
			res.stUserReq = r.stUserReq;
			return res;
		}
		case 1208: {
			TIGamePlusGetBatchUserReq r = req(TIGamePlusGetBatchUserReq.class, data);
			List<TIGamePlusUserInfo> list = new ArrayList<TIGamePlusUserInfo>();
			for (long u : r.uinArray) {
				if (d.users.containsKey(u)) {
					list.add(userInfo(d.users.get(u)));
				}
			}
			TIGamePlusGetBatchUserRes res = filled(TIGamePlusGetBatchUserRes.class);
			res.astUserArray = list.toArray(new TIGamePlusUserInfo[0]);
			res.iRetNum = res.astUserArray.length;
			res.iUserNum = res.iRetNum;
			res.stUserReq = r.stUserReq;
			return res;
		}
		case 1210: {
			TIGamePlusGetGameFriendReq r = req(TIGamePlusGetGameFriendReq.class, data);
			List<TIGamePlusUserLastGame> list = new ArrayList<TIGamePlusUserLastGame>();
			for (long f : me.friends) {
				AJStandInData.User u = d.users.get(f);
				Long time = u.lastPlayed.get((long) r.iGameId);
				if (time != null) {
					TIGamePlusUserLastGame g = new TIGamePlusUserLastGame();
					g.dwUin = u.uin;
					g.dwGameId = r.iGameId;
					g.dwLastTime = time;
					g.szGameName = d.games.get((long) r.iGameId).name;
					list.add(g);
				}
			}
			TIGamePlusGetGameFriendRes res = filled(TIGamePlusGetGameFriendRes.class);
			res.astUserLastArray = list.toArray(new TIGamePlusUserLastGame[0]);
			res.iRetNum = res.astUserLastArray.length;
			return res;
		}
		case 1212: {
			TIGamePlusGetUserIdentityReq r = req(TIGamePlusGetUserIdentityReq.class, data);
			TIGamePlusGetUserIdentityRes res = filled(TIGamePlusGetUserIdentityRes.class);
			// of the types asked for ("vip,gm"), those that the uin given (or else the session's user) has
			AJStandInData.User who = d.users.get(r.dwUin == 0 ? uin : r.dwUin);
			res.szIdentities = who == null ? "" : Arrays.stream(r.szTypes.split(",")).filter(who.identities::contains).collect(Collectors.joining(","));
			return res;
		}
		case 1214: {
			TIGamePlusGetGroupMemberRes res = filled(TIGamePlusGetGroupMemberRes.class);
			TIgamePlusGroupInfoStruct group = new TIgamePlusGroupInfoStruct();
			group.iGroupId = 1;
			group.szGroupName = "Friends";
			res.astGroupArray = new TIgamePlusGroupInfoStruct[] {group};
			res.astFriendArray = new TIgamePlusGroupMemberInfoStruct[me.friends.length];
			for (int i = 0; i < me.friends.length; i++) {
				res.astFriendArray[i] = new TIgamePlusGroupMemberInfoStruct();
				res.astFriendArray[i].iGroupId = 1;
				res.astFriendArray[i].dwUin = me.friends[i];
			}
			res.iFriendNum = me.friends.length;
			res.iGroupNum = 1;
			res.iVersionFriend = me.friends.length;
			res.iVersionGroup = 1;
			return res;
		}
		case 1300: {
			TIgamePlusGetAppInfoReq r = req(TIgamePlusGetAppInfoReq.class, data);
			TIgamePlusGetAppInfoRes res = filled(TIgamePlusGetAppInfoRes.class);
			AJStandInData.Game g = d.games.get(r.dwAppId);
			if (g == null) {
				res.stResult.iRet = 5;
				return res;
			}
			res.stAppInfo.dwAppId = g.id;
			res.stAppInfo.szAppName = g.name;
			res.stAppInfo.szChName = g.name;
			res.stAppInfo.szPubTrade = g.company;
			res.stAppInfo.szDevTrade = g.company;
			res.stAppInfo.szLlogourl = AJStandInServers.HTTP_BASE + "/icon/" + g.id + ".png";
			res.stAppInfo.szPicList = AJStandInServers.HTTP_BASE + "/pic/" + g.id + ".png";
			res.stAppInfo.szRemark = g.name + " by " + g.company;
			res.stAppInfo.szDownWeb = AJStandInServers.HTTP_BASE + "/download/" + g.id + ".apk";
			// the package AJGameInfo downloads: its address, version and package name
			res.stAppInfo.szAppStore = res.stAppInfo.szDownWeb;
			res.stAppInfo.szAppVer = "1.0";
			res.stAppInfo.szScreenDes = "com.example.game" + g.id;
			return res;
		}
		case 1306:
		case 1308: {
			boolean mine = cmd == 1306;
			TIgamePlusGetTagReq tagReq = mine ? req(TIgamePlusGetTagReq.class, data) : null;
			TIgamePlusGetAllAppReq allReq = mine ? null : req(TIgamePlusGetAllAppReq.class, data);
			int start = mine ? tagReq.iStart : allReq.iStart;
			int num = mine ? tagReq.iNum : allReq.iNum;
			// the games of the uin asked for (a friend's on a profile), else of the session's user
			AJStandInData.User who = mine ? d.users.get(tagReq.dwUin) : null;
			if (who == null) {
				who = me;
			}
			List<TBaseGameInfo> list = new ArrayList<TBaseGameInfo>();
			for (AJStandInData.Game g : d.games.values()) {
				if (!mine || who.lastPlayed.containsKey(g.id)) {
					list.add(gameInfo(g, who));
				}
			}
			TBaseGameInfo[] games = page(list, start, num).toArray(new TBaseGameInfo[0]);
			if (mine) {
				TIgamePlusGetTagRes res = filled(TIgamePlusGetTagRes.class);
				res.iGameTotal = list.size();
				res.astGameInfoArray = games;
				res.iRetGameNum = games.length;
				res.dwUin = who.uin;
				return res;
			}
			TIgamePlusGetAllAppRes res = filled(TIgamePlusGetAllAppRes.class);
			res.iGameTotal = list.size();
			res.astGameInfoArray = games;
			res.iRetGameNum = games.length;
			res.iStart = start;
			res.iNum = num;
			res.dwUin = uin;
			return res;
		}
		case 1310: {
			TIgamePlusGetRankCfgReq r = req(TIgamePlusGetRankCfgReq.class, data);
			TIgamePlusGetRankCfgRes res = filled(TIgamePlusGetRankCfgRes.class);
			TIgamePlusRankCfg cfg = new TIgamePlusRankCfg();
			cfg.dwRankId = 1;
			cfg.szRankName = "Score";
			res.dwGameId = r.dwGameId;
			res.astRankArray = new TIgamePlusRankCfg[] {cfg};
			res.iRankNum = 1;
			res.iDefalut = 1;
			return res;
		}
		case 1312: {
			TIgamePlusGetRankReq r = req(TIgamePlusGetRankReq.class, data);
			TIgamePlusGetRankRes res = filled(TIgamePlusGetRankRes.class);
			AJStandInData.Game g = d.games.get(r.dwGameId);
			res.dwUin = r.dwUin;
			res.dwGameId = r.dwGameId;
			Integer score = g == null ? null : g.scores.get(r.dwUin);
			res.astRankValueArray = new TIgamePlusRankValue[score == null ? 0 : 1];
			if (score != null) {
				res.astRankValueArray[0] = new TIgamePlusRankValue();
				res.astRankValueArray[0].dwRankId = 1;
				res.astRankValueArray[0].iValue = score;
			}
			res.iRankNum = res.astRankValueArray.length;
			return res;
		}
		case 1314: {
			TIgamePlusSetRankReq r = req(TIgamePlusSetRankReq.class, data);
			TIgamePlusSetRankRes res = filled(TIgamePlusSetRankRes.class);
			AJStandInData.Game g = d.games.get(r.dwGameId);
			if (g == null || r.dwUin != uin) {
				res.stResult.iRet = 5;
			} else {
				Integer old = g.scores.get(uin);
				g.scores.put(uin, old == null ? r.iValue : Math.max(old, r.iValue));
			}
			res.dwGameId = r.dwGameId;
			res.dwUin = r.dwUin;
			res.dwRankId = r.dwRankId;
			return res;
		}
		case 1316: {
			TIgamePlusGetFriendRankReq r = req(TIgamePlusGetFriendRankReq.class, data);
			long[] among = Arrays.copyOf(me.friends, me.friends.length + 1);
			among[me.friends.length] = uin;
			TIgamePlusGetFriendRankRes res = filled(TIgamePlusGetFriendRankRes.class);
			res.astTRankInfo = rankInfos(r.dwGameId, d.ranking(r.dwGameId, among), 0, Integer.MAX_VALUE);
			res.iRetFrdCnt = res.astTRankInfo.length;
			res.dwUin = r.dwUin;
			res.dwGameId = r.dwGameId;
			res.dwRankId = r.dwRankId;
			return res;
		}
		case 1320: {
			TIgamePlusGetTotalRankReq r = req(TIgamePlusGetTotalRankReq.class, data);
			List<Long> ranking = d.ranking(r.dwGameId, null);
			TIgamePlusGetTotalRankRes res = filled(TIgamePlusGetTotalRankRes.class);
			res.iTotal = ranking.size();
			res.iOrder = ranking.indexOf(r.dwUin) + 1;
			res.iValue = res.iOrder == 0 ? 0 : d.games.get(r.dwGameId).scores.get(r.dwUin);
			return res;
		}
		case 1322: {
			TIgamePlusGetTopTotalRankReq r = req(TIgamePlusGetTopTotalRankReq.class, data);
			TIgamePlusGetTopTotalRankRes res = filled(TIgamePlusGetTopTotalRankRes.class);
			res.astRankValueArray = rankInfos(r.dwGameId, d.ranking(r.dwGameId, null), r.iStart, r.iNum);
			res.iRetNum = res.astRankValueArray.length;
			return res;
		}
		case 1324: {
			TIgamePlusCheckGameReq r = req(TIgamePlusCheckGameReq.class, data);
			TIgamePlusCheckGameRes res = filled(TIgamePlusCheckGameRes.class);
			AJStandInData.User u = d.users.get(r.dwUin);
			res.iGameFlag = u != null && u.lastPlayed.containsKey(r.dwGameId) ? 1 : 0;
			return res;
		}
		case 1400: {
			TIgamePlusGetHRFReq r = req(TIgamePlusGetHRFReq.class, data);
			TIgamePlusGetHRFRes res = filled(TIgamePlusGetHRFRes.class);
			AJStandInData.Game g = d.games.get(r.dwGameId);
			if (g == null) {
				return res;
			}
			List<Long> ranking = d.ranking(g.id, null);
			res.iRankId = 1;
			res.szRankName = "Score";
			res.iOrder = ranking.indexOf(r.stUserReq.dwUin) + 1;
			res.iRankvalue = res.iOrder == 0 ? 0 : g.scores.get(r.stUserReq.dwUin);
			Map<Long, Long> got = g.honoursGot.get(r.stUserReq.dwUin);
			res.dwReadyHonor = got == null ? 0 : got.size();
			AJStandInData.User u = d.users.get(r.stUserReq.dwUin);
			for (long f : u == null ? new long[0] : u.friends) {
				if (d.users.get(f).lastPlayed.containsKey(g.id)) {
					res.iFriendCnt++;
				}
			}
			res.iLinksType = r.iLinksType;
			return res;
		}
		case 1402: {
			TIgamePlusGetHonorEventReq r = req(TIgamePlusGetHonorEventReq.class, data);
			TIgamePlusGetHonorEventRes res = filled(TIgamePlusGetHonorEventRes.class);
			AJStandInData.Game g = d.games.get(r.dwGameId);
			Map<Long, Long> got = g == null ? null : g.honoursGot.get(r.dwUin);
			List<TIGamePlusHonorEvent> list = new ArrayList<TIGamePlusHonorEvent>();
			if (got != null) {
				for (Map.Entry<Long, Long> e : got.entrySet()) {
					TIGamePlusHonorEvent ev = new TIGamePlusHonorEvent();
					ev.dwEventId = e.getKey();
					ev.dwGetTime = e.getValue();
					list.add(ev);
				}
			}
			res.astEventArray = list.toArray(new TIGamePlusHonorEvent[0]);
			res.iRetNum = res.astEventArray.length;
			return res;
		}
		case 1404: {
			TIgamePlusAddHonorEventReq r = req(TIgamePlusAddHonorEventReq.class, data);
			long[] ids = r.eventIdArray == null ? new long[0] : Arrays.copyOf(r.eventIdArray, Math.min(r.iNum, r.eventIdArray.length));
			List<Long> added = d.addHonours(state[2], uin, ids);
			TIgamePlusAddHonorEventRes res = filled(TIgamePlusAddHonorEventRes.class);
			res.sucEventIdArray = added.stream().mapToLong(Long::longValue).toArray();
			res.failEventIdArray = Arrays.stream(ids).filter(id -> !added.contains(id)).toArray();
			res.iSucNum = res.sucEventIdArray.length;
			res.iFailNum = res.failEventIdArray.length;
			return res;
		}
		case 1408: {
			TIgamePlusGetCfgReq r = req(TIgamePlusGetCfgReq.class, data);
			TIgamePlusGetCfgRes res = filled(TIgamePlusGetCfgRes.class);
			res.szFileUrl = AJStandInServers.HTTP_BASE + "/honor/" + r.dwGameId + ".xml";
			res.szMd5Code = AJStandInServers.md5Hex(d.honourXml(r.dwGameId, AJStandInServers.HTTP_BASE).getBytes("UTF-8"));
			return res;
		}
		case 1500: {
			TIgamePlusGetBalanceReq r = req(TIgamePlusGetBalanceReq.class, data);
			TIgamePlusGetBalanceRes res = filled(TIgamePlusGetBalanceRes.class);
			res.dwBalance = me.balance;
			res.dwMoneyType = r.dwMoneyType;
			return res;
		}
		case 1502: {
			TIgamePlusPreWithdrawReq r = req(TIgamePlusPreWithdrawReq.class, data);
			TIgamePlusPreWithdrawRes res = filled(TIgamePlusPreWithdrawRes.class);
			if (r.dwAmt <= 0 || r.dwAmt > me.balance) {
				res.stResult.iRet = 6;
				res.szMsgErr = "balance " + me.balance;
				return res;
			}
			res.szBillNo = uin + "-" + (m_bill++);
			m_bills.put(res.szBillNo, r.dwAmt);
			res.dwAmt = r.dwAmt;
			res.dwMoneyType = r.dwMoneyType;
			return res;
		}
		case 1504: {
			TIgamePlusWithdrawComfirmReq r = req(TIgamePlusWithdrawComfirmReq.class, data);
			TIgamePlusWithdrawComfirmRes res = filled(TIgamePlusWithdrawComfirmRes.class);
			res.szBillNo = r.szBillNo;
			if (!Long.valueOf(r.dwAmt).equals(m_bills.get(r.szBillNo)) || !r.szBillNo.startsWith(uin + "-") || r.dwAmt > me.balance) {
				res.stResult.iRet = 6;
			} else {
				m_bills.remove(r.szBillNo);
				me.balance -= r.dwAmt;
			}
			return res;
		}
		case 1924: {
			TIgamePlusGetFeedbackTypeRes res = filled(TIgamePlusGetFeedbackTypeRes.class);
			String[] types = {"Bug", "Suggestion", "Other"};
			res.astInfo = new TIgamePlusFeedbackTypeInfoStruct[types.length];
			for (int i = 0; i < types.length; i++) {
				res.astInfo[i] = new TIgamePlusFeedbackTypeInfoStruct();
				res.astInfo[i].dwType = i + 1;
				res.astInfo[i].szDesc = types[i];
			}
			res.dwNum = types.length;
			return res;
		}
		case 1926: {
			// feedback without text is refused
			TIgamePlusSendFeedbackReq r = req(TIgamePlusSendFeedbackReq.class, data);
			TIgamePlusSendFeedbackRes res = filled(TIgamePlusSendFeedbackRes.class);
			if (r.szInfo == null || r.szInfo.trim().isEmpty()) {
				res.stResult.iRet = 7;
			} else {
				byte[] picture = r.szPicUrl == null ? null : social.m_pictures.get(r.szPicUrl);
				feedbacks.add(r.dwType + "|" + r.szInfo + "|" + (picture == null ? 0 : picture.length));
			}
			return res;
		}
		default: {
			Object social = this.social.answer(cmd, data, uin, d);
			// the other commands succeed with nothing to report
			return social != null ? social : filled(TCrsSvcResLoginArea.class);
		}
		}
	}

	private TIgamePlusRankInfo[] rankInfos(long gameId, List<Long> ranking, int start, int num) {
		List<TIgamePlusRankInfo> list = new ArrayList<TIgamePlusRankInfo>();
		for (int i = 0; i < ranking.size(); i++) {
			TIgamePlusRankInfo info = new TIgamePlusRankInfo();
			info.dwUin = ranking.get(i);
			info.iValue = m_servers.data.games.get(gameId).scores.get(info.dwUin);
			info.iOrder = i + 1;
			list.add(info);
		}
		return page(list, start, num).toArray(new TIgamePlusRankInfo[0]);
	}

	private static <T> List<T> page(List<T> list, int start, int num) {
		int from = Math.min(Math.max(start, 0), list.size());
		int to = (int) Math.min(list.size(), (long) from + (num <= 0 ? list.size() : num));
		return new ArrayList<T>(list.subList(from, to));
	}

	private TIGamePlusUserInfo userInfo(AJStandInData.User u) {
		TIGamePlusUserInfo info = new TIGamePlusUserInfo();
		info.dwUin = u.uin;
		info.szName = u.name;
		info.szLogourl = AJStandInServers.HTTP_BASE + "/head/" + u.uin + ".png";
		info.dwFriendCnt = u.friends.length;
		return info;
	}

	private TBaseGameInfo gameInfo(AJStandInData.Game g, AJStandInData.User me) {
		TBaseGameInfo info = new TBaseGameInfo();
		info.dwGameId = g.id;
		info.szGameName = g.name;
		info.szLogoUrl = AJStandInServers.HTTP_BASE + "/icon/" + g.id + ".png";
		info.szPubTrade = g.company;
		info.iHonorFlag = g.honours.isEmpty() ? 0 : 1;
		info.iRankFlag = g.scores.isEmpty() ? 0 : 1;
		Map<Long, Long> got = g.honoursGot.get(me.uin);
		info.honorValue = got == null ? 0 : got.size();
		List<Long> ranking = m_servers.data.ranking(g.id, null);
		info.rankValue = ranking.indexOf(me.uin) + 1;
		Long last = me.lastPlayed.get(g.id);
		info.dwLasttime = last == null ? 0 : last;
		for (long f : me.friends) {
			if (m_servers.data.users.get(f).lastPlayed.containsKey(g.id)) {
				info.friendsCnt++;
			}
		}
		return info;
	}

	/** A struct with its nested structs made, strings empty and arrays empty. */
	static <T> T filled(Class<T> cls) throws Exception {
		T struct = cls.getDeclaredConstructor().newInstance();
		for (Field f : cls.getFields()) {
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(struct, "");
			} else if (t.isArray()) {
				f.set(struct, Array.newInstance(t.getComponentType(), 0));
			} else if (!t.isPrimitive()) {
				f.set(struct, filled(t));
			}
		}
		return struct;
	}
}
