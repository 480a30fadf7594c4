// Part of the iFlytek MSC stand-ins (no SDK counterpart): one android.speech.SpeechRecognizer,
// created and driven on the main looper, for SpeechRecognizer and VoiceWakeuper.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Locale;

abstract class AndroidListening implements RecognitionListener {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private android.speech.SpeechRecognizer recognizer;
    /** Main thread only: a session is open, so its results or error are still to come. */
    private boolean session;
    /** Recording, as the SDK's isListening(). */
    volatile boolean listening;
    Intent intent;

    AndroidListening(Context context) {
        this.context = context.getApplicationContext();
    }

    /** language: the SDK's "zh_cn"/"en_us", or null for the device's language. */
    static Intent intent(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            String[] parts = language.split("_");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    parts.length == 2 ? parts[0] + "-" + parts[1].toUpperCase(Locale.ROOT) : language);
        }
        return intent;
    }

    void start(final Intent intent) {
        this.intent = intent;
        listening = true;
        onMain(() -> {
            if (recognizer == null) {
                recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
                recognizer.setRecognitionListener(this);
            }
            session = true;
            recognizer.startListening(intent);
        });
    }

    /** Stops recording; what was heard is still recognized. */
    void stop() {
        listening = false;
        onMain(() -> {
            if (session) {
                recognizer.stopListening();
            }
        });
    }

    /** Stops recording and drops the session: no results or error follow. */
    void cancel() {
        listening = false;
        onMain(() -> {
            if (session) {
                session = false;
                recognizer.cancel();
            }
        });
    }

    void destroy() {
        listening = false;
        onMain(() -> {
            if (recognizer != null) {
                recognizer.destroy();
                recognizer = null;
            }
            session = false;
        });
    }

    /** Called from onResults/onError: the session is over. */
    void ended() {
        session = false;
        listening = false;
    }

    /** The best result, or null when there is none. */
    static String best(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() || texts.get(0).isEmpty() ? null : texts.get(0);
    }

    /** Android's rms dB (about -2..10) on the SDK's 0..30 volume scale. */
    static int volume(float rmsdB) {
        return Math.max(0, Math.min(30, Math.round((rmsdB + 2) * 2.5f)));
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
