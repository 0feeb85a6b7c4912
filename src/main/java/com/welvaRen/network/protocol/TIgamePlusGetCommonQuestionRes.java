/*
 * Response with result head, a count dwCnt and an array of TIgamePlusQuestionMainInfo entries.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetCommonQuestionRes implements IPackUnPack {
    public TCrsSvcResponseHead stResult;
    public long dwCnt;
    public TIgamePlusQuestionMainInfo[] astQuestions;

    @Override
    public native byte[] Pack();

    @Override
    public native int UnPack(byte[] data);
}
