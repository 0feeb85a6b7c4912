/*
 * Stand-in for the SDK's native library libapplejuice.so, which AppleJuice.Initialized loads
 * (com.welvaRen). The library is the SDK's wire code: Pack/UnPack of every struct of
 * com.welvaRen.network.protocol, the sign-in code of AJAuthPackInterface and the login-server
 * session code of AJLoginPackInterface. This plain stand-in hands each call to the Java
 * stand-ins in stubs/java/applejuice/stub (ProtocolCodec, AuthStub, SessionStub), which talk to
 * the stand-in servers of stubs/server.
 */
#include <jni.h>
#include <stdarg.h>

#define CODEC "applejuice/stub/ProtocolCodec"
#define AUTH "applejuice/stub/AuthStub"
#define SESSION "applejuice/stub/SessionStub"

static jmethodID method(JNIEnv *env, jclass *cls, const char *clsName, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, clsName);
	if (*cls == NULL)
		return NULL;
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jobject callObject(JNIEnv *env, const char *clsName, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = method(env, &cls, clsName, name, sig);
	jobject ret;
	va_list args;
	if (m == NULL)
		return NULL;
	va_start(args, sig);
	ret = (*env)->CallStaticObjectMethodV(env, cls, m, args);
	va_end(args);
	return ret;
}

static jint callInt(JNIEnv *env, const char *clsName, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = method(env, &cls, clsName, name, sig);
	jint ret;
	va_list args;
	if (m == NULL)
		return -1;
	va_start(args, sig);
	ret = (*env)->CallStaticIntMethodV(env, cls, m, args);
	va_end(args);
	return ret;
}

static jlong callLong(JNIEnv *env, const char *clsName, const char *name, const char *sig)
{
	jclass cls;
	jmethodID m = method(env, &cls, clsName, name, sig);
	return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m);
}

static void callVoid(JNIEnv *env, const char *clsName, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = method(env, &cls, clsName, name, sig);
	va_list args;
	if (m == NULL)
		return;
	va_start(args, sig);
	(*env)->CallStaticVoidMethodV(env, cls, m, args);
	va_end(args);
}

/* com.welvaRen.network.protocol.X: byte[] Pack() and int UnPack(byte[]) */
#define STRUCT(X) \
JNIEXPORT jbyteArray JNICALL Java_com_welvaRen_network_protocol_##X##_Pack(JNIEnv *env, jobject self) \
{ return (jbyteArray) callObject(env, CODEC, "pack", "(Ljava/lang/Object;)[B", self); } \
JNIEXPORT jint JNICALL Java_com_welvaRen_network_protocol_##X##_UnPack(JNIEnv *env, jobject self, jbyteArray data) \
{ return callInt(env, CODEC, "unpack", "(Ljava/lang/Object;[B)I", self, data); }

STRUCT(CrsPkg) STRUCT(CrsPkgHead) STRUCT(TBaseGameInfo) STRUCT(TCSADOrderInfo)
STRUCT(TCSADPkg) STRUCT(TCSADPkgBody) STRUCT(TCSADPkgHead) STRUCT(TCSADReq)
STRUCT(TCSADRes) STRUCT(TCSADResourceInfo) STRUCT(TCSADResponseHead) STRUCT(TCSAppInfo)
STRUCT(TCSGetActivityReq) STRUCT(TCSGetActivityRes) STRUCT(TCSMoreAppGetVerReq) STRUCT(TCSMoreAppGetVerRes)
STRUCT(TCSMoreAppPkg) STRUCT(TCSMoreAppPkgBody) STRUCT(TCSMoreAppPkgHead) STRUCT(TCSMoreAppReq)
STRUCT(TCSMoreAppRes) STRUCT(TCSMoreAppResponseHead) STRUCT(TCrsSvcFrame) STRUCT(TCrsSvcHead)
STRUCT(TCrsSvcReqGetIGameSysInfo) STRUCT(TCrsSvcReqLoginArea) STRUCT(TCrsSvcResGetIGameSysInfo) STRUCT(TCrsSvcResLoginArea)
STRUCT(TCrsSvcResponseHead) STRUCT(TIGamePlusAddUserReq) STRUCT(TIGamePlusAddUserRes) STRUCT(TIGamePlusCanCelUserReq)
STRUCT(TIGamePlusCanCelUserRes) STRUCT(TIGamePlusGetBatchUserReq) STRUCT(TIGamePlusGetBatchUserRes) STRUCT(TIGamePlusGetGameFriendReq)
STRUCT(TIGamePlusGetGameFriendRes) STRUCT(TIGamePlusGetGameLinksReq) STRUCT(TIGamePlusGetGameLinksRes) STRUCT(TIGamePlusGetGroupMemberReq)
STRUCT(TIGamePlusGetGroupMemberRes) STRUCT(TIGamePlusGetUserIdentityReq) STRUCT(TIGamePlusGetUserIdentityRes) STRUCT(TIGamePlusGetUserInfoReq)
STRUCT(TIGamePlusGetUserInfoRes) STRUCT(TIGamePlusHonorEvent) STRUCT(TIGamePlusTermInfo) STRUCT(TIGamePlusTipsInfo)
STRUCT(TIGamePlusUserInfo) STRUCT(TIGamePlusUserLastGame) STRUCT(TIGamePlusUserReq) STRUCT(TIgamePlusActInfoStruct)
STRUCT(TIgamePlusActLocationStruct) STRUCT(TIgamePlusActSimepleInfoStruct) STRUCT(TIgamePlusAddAppInfoReq) STRUCT(TIgamePlusAddAppInfoRes)
STRUCT(TIgamePlusAddHonorEventReq) STRUCT(TIgamePlusAddHonorEventRes) STRUCT(TIgamePlusAddMsgReq) STRUCT(TIgamePlusAddMsgRes)
STRUCT(TIgamePlusAddQuestionReq) STRUCT(TIgamePlusAddQuestionRes) STRUCT(TIgamePlusAddTwitterAtteReq) STRUCT(TIgamePlusAddTwitterAtteRes)
STRUCT(TIgamePlusAppInfo) STRUCT(TIgamePlusCDKInfoStruct) STRUCT(TIgamePlusCheckGameReq) STRUCT(TIgamePlusCheckGameRes)
STRUCT(TIgamePlusCheckinReq) STRUCT(TIgamePlusCheckinRes) STRUCT(TIgamePlusDelCDKReq) STRUCT(TIgamePlusDelCDKRes)
STRUCT(TIgamePlusDelMsgReq) STRUCT(TIgamePlusDelMsgRes) STRUCT(TIgamePlusEditMsgReq) STRUCT(TIgamePlusEditMsgRes)
STRUCT(TIgamePlusFeedbackTypeInfoStruct) STRUCT(TIgamePlusGameInfoStruct) STRUCT(TIgamePlusGameTypeStruct) STRUCT(TIgamePlusGeographicalStruct)
STRUCT(TIgamePlusGetActBatReq) STRUCT(TIgamePlusGetActBatRes) STRUCT(TIgamePlusGetActLocationReq) STRUCT(TIgamePlusGetActLocationRes)
STRUCT(TIgamePlusGetActReq) STRUCT(TIgamePlusGetActRes) STRUCT(TIgamePlusGetAllAppReq) STRUCT(TIgamePlusGetAllAppRes)
STRUCT(TIgamePlusGetAppInfoReq) STRUCT(TIgamePlusGetAppInfoRes) STRUCT(TIgamePlusGetBalanceReq) STRUCT(TIgamePlusGetBalanceRes)
STRUCT(TIgamePlusGetCDKIDListReq) STRUCT(TIgamePlusGetCDKIDListRes) STRUCT(TIgamePlusGetCDKInfoListReq) STRUCT(TIgamePlusGetCDKInfoListRes)
STRUCT(TIgamePlusGetCfgReq) STRUCT(TIgamePlusGetCfgRes) STRUCT(TIgamePlusGetCommonQuestionReq) STRUCT(TIgamePlusGetCommonQuestionRes)
STRUCT(TIgamePlusGetContLoginReq) STRUCT(TIgamePlusGetContLoginRes) STRUCT(TIgamePlusGetFeedbackTypeReq) STRUCT(TIgamePlusGetFeedbackTypeRes)
STRUCT(TIgamePlusGetFollowStatusReq) STRUCT(TIgamePlusGetFollowStatusRes) STRUCT(TIgamePlusGetFriendRankReq) STRUCT(TIgamePlusGetFriendRankRes)
STRUCT(TIgamePlusGetGameBatReq) STRUCT(TIgamePlusGetGameBatRes) STRUCT(TIgamePlusGetGameTypeReq) STRUCT(TIgamePlusGetGameTypeRes)
STRUCT(TIgamePlusGetGeographicalReq) STRUCT(TIgamePlusGetGeographicalRes) STRUCT(TIgamePlusGetHRFReq) STRUCT(TIgamePlusGetHRFRes)
STRUCT(TIgamePlusGetHonorEventReq) STRUCT(TIgamePlusGetHonorEventRes) STRUCT(TIgamePlusGetHonorValueReq) STRUCT(TIgamePlusGetHonorValueRes)
STRUCT(TIgamePlusGetHotActReq) STRUCT(TIgamePlusGetHotActRes) STRUCT(TIgamePlusGetMsgBatReq) STRUCT(TIgamePlusGetMsgBatRes)
STRUCT(TIgamePlusGetMsgReq) STRUCT(TIgamePlusGetMsgRes) STRUCT(TIgamePlusGetNewestResourceReq) STRUCT(TIgamePlusGetNewestResourceRes)
STRUCT(TIgamePlusGetNewestVersionReq) STRUCT(TIgamePlusGetNewestVersionRes) STRUCT(TIgamePlusGetOfflineActBatReq) STRUCT(TIgamePlusGetOfflineActBatRes)
STRUCT(TIgamePlusGetOfflineActNumReq) STRUCT(TIgamePlusGetOfflineActNumRes) STRUCT(TIgamePlusGetProfileReq) STRUCT(TIgamePlusGetProfileRes)
STRUCT(TIgamePlusGetQuestionInfoReq) STRUCT(TIgamePlusGetQuestionInfoRes) STRUCT(TIgamePlusGetQuestionTypeReq) STRUCT(TIgamePlusGetQuestionTypeRes)
STRUCT(TIgamePlusGetRankCfgReq) STRUCT(TIgamePlusGetRankCfgRes) STRUCT(TIgamePlusGetRankReq) STRUCT(TIgamePlusGetRankRes)
STRUCT(TIgamePlusGetRecommendGameReq) STRUCT(TIgamePlusGetRecommendGameRes) STRUCT(TIgamePlusGetRelevancyReq) STRUCT(TIgamePlusGetRelevancyRes)
STRUCT(TIgamePlusGetSubscribeReq) STRUCT(TIgamePlusGetSubscribeRes) STRUCT(TIgamePlusGetSwitchReq) STRUCT(TIgamePlusGetSwitchRes)
STRUCT(TIgamePlusGetTagReq) STRUCT(TIgamePlusGetTagRes) STRUCT(TIgamePlusGetTemplateReq) STRUCT(TIgamePlusGetTemplateRes)
STRUCT(TIgamePlusGetTipsReq) STRUCT(TIgamePlusGetTipsRes) STRUCT(TIgamePlusGetTopTotalRankReq) STRUCT(TIgamePlusGetTopTotalRankRes)
STRUCT(TIgamePlusGetTotalRankReq) STRUCT(TIgamePlusGetTotalRankRes) STRUCT(TIgamePlusGetTwitFriendReq) STRUCT(TIgamePlusGetTwitFriendRes)
STRUCT(TIgamePlusGetTwitterInfoReq) STRUCT(TIgamePlusGetTwitterInfoRes) STRUCT(TIgamePlusGetTwitterStatusReq) STRUCT(TIgamePlusGetTwitterStatusRes)
STRUCT(TIgamePlusGetUserQuestionReq) STRUCT(TIgamePlusGetUserQuestionRes) STRUCT(TIgamePlusGroupInfoStruct) STRUCT(TIgamePlusGroupMemberInfoStruct)
STRUCT(TIgamePlusHonorValue) STRUCT(TIgamePlusLocationInfoStruct) STRUCT(TIgamePlusMarkSatisfactionReq) STRUCT(TIgamePlusMarkSatisfactionRes)
STRUCT(TIgamePlusMsgStruct) STRUCT(TIgamePlusPreWithdrawReq) STRUCT(TIgamePlusPreWithdrawRes) STRUCT(TIgamePlusQuestionDetailedInfo)
STRUCT(TIgamePlusQuestionInfo) STRUCT(TIgamePlusQuestionMainInfo) STRUCT(TIgamePlusQuestionTypeInfo) STRUCT(TIgamePlusRankCfg)
STRUCT(TIgamePlusRankInfo) STRUCT(TIgamePlusRankValue) STRUCT(TIgamePlusRelevancyStruct) STRUCT(TIgamePlusResourceInfoStruct)
STRUCT(TIgamePlusSearchResourceReq) STRUCT(TIgamePlusSearchResourceRes) STRUCT(TIgamePlusSendFeedbackReq) STRUCT(TIgamePlusSendFeedbackRes)
STRUCT(TIgamePlusSendTipsReq) STRUCT(TIgamePlusSendTipsRes) STRUCT(TIgamePlusSendTwitterReq) STRUCT(TIgamePlusSendTwitterRes)
STRUCT(TIgamePlusSetAppInfoReq) STRUCT(TIgamePlusSetAppInfoRes) STRUCT(TIgamePlusSetProfileReq) STRUCT(TIgamePlusSetProfileRes)
STRUCT(TIgamePlusSetRankReq) STRUCT(TIgamePlusSetRankRes) STRUCT(TIgamePlusSetTagReq) STRUCT(TIgamePlusSetTagRes)
STRUCT(TIgamePlusShareTemplateStruct) STRUCT(TIgamePlusSwitchInfoStruct) STRUCT(TIgamePlusTipsPara) STRUCT(TIgamePlusUnreadNumReq)
STRUCT(TIgamePlusUnreadNumRes) STRUCT(TIgamePlusUpdateSubscribeReq) STRUCT(TIgamePlusUpdateSubscribeRes) STRUCT(TIgamePlusUpdateSwitchReq)
STRUCT(TIgamePlusUpdateSwitchRes) STRUCT(TIgamePlusUploadPicReq) STRUCT(TIgamePlusUploadPicRes) STRUCT(TIgamePlusVersionInfoStruct)
STRUCT(TIgamePlusWithdrawComfirmReq) STRUCT(TIgamePlusWithdrawComfirmRes) STRUCT(TTwitBaseInfo) STRUCT(tdrhello)

/* com.welvaRen.network.AJAuthPackInterface */
#define AUTH_FN(ret, name) JNIEXPORT ret JNICALL Java_com_welvaRen_network_AJAuthPackInterface_##name

AUTH_FN(jbyteArray, Encrypt)(JNIEnv *env, jclass c, jbyteArray data, jstring key)
{ return (jbyteArray) callObject(env, AUTH, "Encrypt", "([BLjava/lang/String;)[B", data, key); }
AUTH_FN(jbyteArray, Decrypt)(JNIEnv *env, jclass c, jbyteArray data, jstring key)
{ return (jbyteArray) callObject(env, AUTH, "Decrypt", "([BLjava/lang/String;)[B", data, key); }
AUTH_FN(jbyteArray, Md5HashBuffer)(JNIEnv *env, jclass c, jbyteArray data)
{ return (jbyteArray) callObject(env, AUTH, "Md5HashBuffer", "([B)[B", data); }
AUTH_FN(jstring, GetVerifyCodeURL)(JNIEnv *env, jclass c)
{ return (jstring) callObject(env, AUTH, "GetVerifyCodeURL", "()Ljava/lang/String;"); }
AUTH_FN(jint, HandleMconnRes)(JNIEnv *env, jclass c, jbyteArray data)
{ return callInt(env, AUTH, "HandleMconnRes", "([B)I", data); }
AUTH_FN(jlong, GetUin)(JNIEnv *env, jclass c)
{ return callLong(env, AUTH, "GetUin", "()J"); }
AUTH_FN(void, SetTGTGT)(JNIEnv *env, jclass c, jbyteArray tgtgt, jbyteArray gtkey)
{ callVoid(env, AUTH, "SetTGTGT", "([B[B)V", tgtgt, gtkey); }
AUTH_FN(void, SetApplicationIDs)(JNIEnv *env, jclass c, jlongArray ids)
{ callVoid(env, AUTH, "SetApplicationIDs", "([J)V", ids); }
AUTH_FN(jbyteArray, AuthWithSavedInfo)(JNIEnv *env, jclass c, jlong uin)
{ return (jbyteArray) callObject(env, AUTH, "AuthWithSavedInfo", "(J)[B", uin); }
AUTH_FN(jbyteArray, AuthWithTGT)(JNIEnv *env, jclass c)
{ return (jbyteArray) callObject(env, AUTH, "AuthWithTGT", "()[B"); }
AUTH_FN(jbyteArray, AuthWithEmailAccount)(JNIEnv *env, jclass c, jstring account, jstring password)
{ return (jbyteArray) callObject(env, AUTH, "AuthWithEmailAccount", "(Ljava/lang/String;Ljava/lang/String;)[B", account, password); }
AUTH_FN(jbyteArray, AuthWithAccount)(JNIEnv *env, jclass c, jlong uin, jstring password)
{ return (jbyteArray) callObject(env, AUTH, "AuthWithAccount", "(JLjava/lang/String;)[B", uin, password); }
AUTH_FN(jbyteArray, GetTGTGT)(JNIEnv *env, jclass c)
{ return (jbyteArray) callObject(env, AUTH, "GetTGTGT", "()[B"); }
AUTH_FN(jbyteArray, GetSigKey)(JNIEnv *env, jclass c, jint type)
{ return (jbyteArray) callObject(env, AUTH, "GetSigKey", "(I)[B", type); }
AUTH_FN(jlong, GetRedirectHost)(JNIEnv *env, jclass c)
{ return callLong(env, AUTH, "GetRedirectHost", "()J"); }
AUTH_FN(jint, GetRedirectPort)(JNIEnv *env, jclass c)
{ return callInt(env, AUTH, "GetRedirectPort", "()I"); }
AUTH_FN(jbyteArray, AuthWithVerifyCode)(JNIEnv *env, jclass c, jstring code)
{ return (jbyteArray) callObject(env, AUTH, "AuthWithVerifyCode", "(Ljava/lang/String;)[B", code); }

/* com.welvaRen.network.AJLoginPackInterface */
#define SESSION_FN(ret, name) JNIEXPORT ret JNICALL Java_com_welvaRen_network_AJLoginPackInterface_##name

SESSION_FN(void, HandleTpduCmdNone)(JNIEnv *env, jclass c, jbyteArray data, jobject result)
{ callVoid(env, SESSION, "HandleTpduCmdNone", "([BLjava/lang/Object;)V", data, result); }
SESSION_FN(void, HandleTpduCmdSyn)(JNIEnv *env, jclass c, jbyteArray data, jobject result)
{ callVoid(env, SESSION, "HandleTpduCmdSyn", "([BLjava/lang/Object;)V", data, result); }
SESSION_FN(jint, HandleTpduCmdIdent)(JNIEnv *env, jclass c, jbyteArray data)
{ return callInt(env, SESSION, "HandleTpduCmdIdent", "([B)I", data); }
SESSION_FN(jint, HandleTpduCmdStop)(JNIEnv *env, jclass c, jbyteArray data)
{ return callInt(env, SESSION, "HandleTpduCmdStop", "([B)I", data); }
SESSION_FN(jint, HandleTpduCmdChgSkey)(JNIEnv *env, jclass c, jbyteArray data)
{ return callInt(env, SESSION, "HandleTpduCmdChgSkey", "([B)I", data); }
SESSION_FN(jbyteArray, LoginPlatform)(JNIEnv *env, jclass c, jlong uin)
{ return (jbyteArray) callObject(env, SESSION, "LoginPlatform", "(J)[B", uin); }
SESSION_FN(jbyteArray, SendCrsMsg)(JNIEnv *env, jclass c, jint platform, jlong uin, jbyteArray data, jint length)
{ return (jbyteArray) callObject(env, SESSION, "SendCrsMsg", "(IJ[BI)[B", platform, uin, data, length); }
