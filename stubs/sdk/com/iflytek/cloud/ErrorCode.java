// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.ErrorCode (SDK error numbers).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** Never reported by the stand-ins: Android's speech services have no quota. */
    public static final int MSP_ERROR_NO_ENOUGH_LICENSE = 11201;
    public static final int ERROR_NETWORK_TIMEOUT = 20002;
    public static final int ERROR_NET_EXPECTION = 20003;
    public static final int ERROR_AUDIO_RECORD = 20006;
    public static final int ERROR_PLAY_MEDIA = 20011;
    public static final int ERROR_UNKNOWN = 20999;
    public static final int ERROR_ENGINE_CALL_FAIL = 21004;
    public static final int ERROR_ENGINE_BUSY = 21005;
}
