/*
 * Holds one request's settings as plain fields with no methods or checks. Every field is
 * package-private, so only classes in com.xiaomi.ai.mibrain can read or set them. Unset ints stay
 * 0 and unset strings stay null.
 */
package com.xiaomi.ai.mibrain;

public class MibrainRequestParams {
    int sdkCmd;

    int isForSai;

    String appId;
    String appToken;

    int env;
    String deviceId;
    String nlpSession;
    String nlpContext;

    String asrLang;

    String nlpText;

    String nlpVersion;
    String customNlPApi;
    String customNlPAppID;
    String customNlPAppToKen;

    String scopeData;

    String userAgent;
    String device;

    String userInfoId;
    String userInfoIdType;
    String userInfoGender;
    /**
     * Since this is an int, an age never set reads as 0, the same as an age set to zero.
     */
    int userInfoAge;
    String userInfoExtend;
    String userInfoIp;

    String speechData;
    String ttsVendor;
    String ttsText;
    String ttsCodec;

    String asrVendor;

    int sampleRate;
    int channels;
    int audioBitNum;

    int connectTimeOut;
    int receiveTimeout;

    int ttsVolume;
    int ttsSpeaker;
    int ttsSpeed;
    int ttsTone;
    int ttsSuperaddition;

    int ttsTimeout;

    int authMode;
    int useInternalVad;

    String voiceprintQueries;
    String voiceprintUserId;

    String voiceprintFamilyId;

    String voiceprintDeleteIds;

    int maxEmptyAudioTime;
}
