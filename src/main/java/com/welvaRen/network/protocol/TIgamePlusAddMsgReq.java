/*
 * Request data of peer uin, subject, body, message type and dwFatherMsgId; Pack and UnPack are
 * native, so Java only holds fields.
 */
package com.welvaRen.network.protocol;

//添加信息
public class TIgamePlusAddMsgReq implements IPackUnPack {
    public long dwPeerUin;
    public String szSubject;
    public String szBody;
    public long dwMsgType;
    public long dwFatherMsgId;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
