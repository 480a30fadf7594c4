// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechError. It carries the errors
// Android's speech services report, in the SDK's numbers.
package com.iflytek.cloud;

import android.speech.tts.TextToSpeech;

public class SpeechError {
    private final int code;
    private final String description;

    SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }

    /** From an android.speech.SpeechRecognizer error. */
    static SpeechError ofRecognition(int error) {
        // Unlike the SDK, which reports its own engine's errors, these come from Android's
        // recognizer, and Android's number is kept in parentheses after the description.
        String cause = " (android.speech " + error + ")";
        switch (error) {
            case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
            case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "没有听到说话" + cause);
            case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return new SpeechError(ErrorCode.ERROR_NETWORK_TIMEOUT, "网络连接超时" + cause);
            case android.speech.SpeechRecognizer.ERROR_NETWORK:
            case android.speech.SpeechRecognizer.ERROR_SERVER:
            case android.speech.SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
                return new SpeechError(ErrorCode.ERROR_NET_EXPECTION, "网络或服务出错" + cause);
            case android.speech.SpeechRecognizer.ERROR_AUDIO:
            case android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音失败" + cause);
            case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            case android.speech.SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                return new SpeechError(ErrorCode.ERROR_ENGINE_BUSY, "识别引擎忙" + cause);
            case android.speech.SpeechRecognizer.ERROR_CLIENT:
                return new SpeechError(ErrorCode.ERROR_ENGINE_CALL_FAIL, "识别调用失败" + cause);
            default:
                return new SpeechError(ErrorCode.ERROR_UNKNOWN, "未知错误" + cause);
        }
    }

    /** From a TextToSpeech error (UtteranceProgressListener.onError). */
    static SpeechError ofSynthesis(int error) {
        // Likewise for TextToSpeech: three errors map to SDK codes, and any other maps to
        // ERROR_ENGINE_CALL_FAIL.
        String cause = " (TextToSpeech " + error + ")";
        switch (error) {
            case TextToSpeech.ERROR_NETWORK_TIMEOUT:
                return new SpeechError(ErrorCode.ERROR_NETWORK_TIMEOUT, "网络连接超时" + cause);
            case TextToSpeech.ERROR_NETWORK:
                return new SpeechError(ErrorCode.ERROR_NET_EXPECTION, "网络连接发生异常" + cause);
            case TextToSpeech.ERROR_OUTPUT:
                return new SpeechError(ErrorCode.ERROR_PLAY_MEDIA, "音频播放失败" + cause);
            default:
                return new SpeechError(ErrorCode.ERROR_ENGINE_CALL_FAIL, "语音合成失败" + cause);
        }
    }
}
