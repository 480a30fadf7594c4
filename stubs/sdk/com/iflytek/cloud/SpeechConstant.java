// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechConstant (parameter keys).
package com.iflytek.cloud;

/**
 * Only some of the SDK's parameter keys are defined here; the SDK's class holds many more.
 */
public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String ENGINE_MODE = "engine_mode";
    public static final String MODE_MSC = "msc";
    public static final String LANGUAGE = "language";
    public static final String ASR_PTT = "asr_ptt";
    public static final String VAD_ENABLE = "vad_enable";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String RESULT_TYPE = "result_type";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String RDN = "rdn";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String PITCH = "pitch";
    public static final String VOLUME = "volume";
    public static final String STREAM_TYPE = "stream_type";
    public static final String KEY_REQUEST_FOCUS = "request_audio_focus";
    public static final String IVW_THRESHOLD = "ivw_threshold";
    public static final String IVW_SST = "sst";
    public static final String KEEP_ALIVE = "keep_alive";
    public static final String IVW_NET_MODE = "ivw_net_mode";
    public static final String IVW_RES_PATH = "ivw_res_path";
}
