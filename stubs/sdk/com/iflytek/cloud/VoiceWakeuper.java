// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.VoiceWakeuper (wake word). There is no
// wake-word engine: it listens through Android's own android.speech.SpeechRecognizer and reports
// a wake-up whenever speech is recognized. Silence just starts the next session.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceWakeuper {
    private static VoiceWakeuper sWakeuper;
    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final AndroidListening recognition;
    private WakeuperListener listener;

    private VoiceWakeuper(Context context) {
        recognition = new AndroidListening(context) {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                listener.onVolumeChanged(volume(rmsdB));
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                boolean wanted = listening;
                ended();
                if (error == android.speech.SpeechRecognizer.ERROR_NO_MATCH
                        || error == android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    if (wanted) {
                        start(intent);
                    }
                } else {
                    listener.onError(SpeechError.ofRecognition(error));
                }
            }

            @Override
            public void onResults(Bundle results) {
                boolean wanted = listening;
                ended();
                String heard = best(results);
                // SpeechConstant.KEEP_ALIVE "1": go on listening after a wake-up.
                if (wanted && (heard == null || "1".equals(params.get(SpeechConstant.KEEP_ALIVE)))) {
                    start(intent);
                }
                if (heard != null) {
                    listener.onResult(new WakeuperResult(heard));
                }
            }
        };
    }

    public static VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
        // One wakeuper per process, as in the SDK.
        if (sWakeuper == null) {
            sWakeuper = new VoiceWakeuper(context);
        }
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return sWakeuper;
    }

    public static VoiceWakeuper getWakeuper() {
        return sWakeuper;
    }

    /** A null value removes the key. Only SpeechConstant.KEEP_ALIVE is used. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(WakeuperListener listener) {
        this.listener = listener;
        recognition.start(AndroidListening.intent(null));
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        recognition.cancel();
    }

    public boolean isListening() {
        return recognition.listening;
    }
}
