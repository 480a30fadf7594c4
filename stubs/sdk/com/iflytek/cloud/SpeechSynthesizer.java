// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechSynthesizer (cloud TTS). Speaks
// through Android's own android.speech.tts.TextToSpeech; listener calls come on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * onBufferProgress and onSpeakProgress are never called by this stub, unlike the SDK, which
 * reports progress as it buffers and speaks.
 */
public class SpeechSynthesizer {
    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private volatile boolean ready;
    private volatile boolean speaking;
    /** The text was given before the engine was bound; it is spoken on init. */
    private volatile boolean queued;
    private boolean paused;
    /** Id of the utterance the listener waits for; callbacks of any other are dropped. */
    private volatile String utteranceId;
    private int count;
    private String text;
    private SynthesizerListener listener;

    private SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context, this::onTtsInit);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String id) {
                main.post(() -> {
                    if (id.equals(utteranceId)) {
                        listener.onSpeakBegin();
                    }
                });
            }

            @Override
            public void onDone(final String id) {
                main.post(() -> finish(id, null));
            }

            @Override
            public void onError(String id) {
                onError(id, TextToSpeech.ERROR);
            }

            @Override
            public void onError(final String id, final int errorCode) {
                main.post(() -> finish(id, SpeechError.ofSynthesis(errorCode)));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(context);
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return synthesizer;
    }

    /**
     * A null value removes the key. SPEED and PITCH (0-100, 50 normal), VOLUME (50 = full) and
     * STREAM_TYPE reach TextToSpeech; the other keys have no Android counterpart.
     */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        paused = false;
        utteranceId = "xf" + (++count);
        speaking = true;
        int result = speak();
        queued = result != TextToSpeech.SUCCESS && !ready;
        if (result == TextToSpeech.SUCCESS || queued) {
            return ErrorCode.SUCCESS;
        }
        speaking = false;
        utteranceId = null;
        return ErrorCode.ERROR_ENGINE_CALL_FAIL;
    }

    /** Android's TTS cannot pause: this stops, and resumeSpeaking starts the text again. */
    public void pauseSpeaking() {
        if (speaking) {
            paused = true;
            speaking = false;
            utteranceId = null;
            tts.stop();
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (paused) {
            paused = false;
            utteranceId = "xf" + (++count);
            speaking = true;
            speak();
            listener.onSpeakResumed();
        }
    }

    /** No onCompleted follows a stop. */
    public void stopSpeaking() {
        paused = false;
        queued = false;
        speaking = false;
        utteranceId = null;
        tts.stop();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        tts.shutdown();
        return true;
    }

    private int speak() {
        // The SDK's 0-100 scale is divided by 50, so SPEED 75 gives rate 1.5 and 100 gives 2.0.
        tts.setSpeechRate(param(SpeechConstant.SPEED, 50) / 50f);
        tts.setPitch(param(SpeechConstant.PITCH, 50) / 50f);
        Bundle bundle = new Bundle();
        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, param(SpeechConstant.STREAM_TYPE, AudioManager.STREAM_MUSIC));
        // Unlike the SDK, whose volume rises up to 100, anything above 50 is clamped to full: 80
        // gives 1.0 and 25 gives 0.5.
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(1f, param(SpeechConstant.VOLUME, 50) / 50f));
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);
    }

    private int param(String key, int defaultValue) {
        String value = params.get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private void onTtsInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        main.post(() -> {
            if (queued && utteranceId != null) {
                queued = false;
                if (!ready || speak() != TextToSpeech.SUCCESS) {
                    finish(utteranceId, SpeechError.ofSynthesis(TextToSpeech.ERROR));
                }
            }
        });
    }

    private void finish(String id, SpeechError error) {
        if (id.equals(utteranceId)) {
            utteranceId = null;
            speaking = false;
            listener.onCompleted(error);
        }
    }
}
