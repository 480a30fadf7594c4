// Part of the Baidu speech SDK stand-in: the "asr" EventManager. Listens through Android's own
// android.speech.SpeechRecognizer and sends asr.ready, asr.volume, asr.end, asr.partial (final
// result only) and asr.finish, on the main looper.
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class AsrEventManager implements EventManager, RecognitionListener {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private SpeechRecognizer recognizer;
    /** Main thread only: a session is open, so its results or error are still to come. */
    private boolean session;
    private boolean acceptVolume;

    AsrEventManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** asr.start (params: JSON with "pid" and "accept-audio-volume"), asr.stop, asr.cancel. */
    @Override
    public void send(final String name, final String params, byte[] data, int offset, int length) {
        main.post(() -> {
            if ("asr.start".equals(name)) {
                start(params);
            } else if ("asr.stop".equals(name) && session) {
                recognizer.stopListening();
            } else if ("asr.cancel".equals(name) && session) {
                session = false;
                recognizer.cancel();
            }
        });
    }

    private void start(String params) {
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        acceptVolume = json.optBoolean("accept-audio-volume", true);
        // pid 17xx: English, otherwise Mandarin.
        String language = json.optInt("pid", 1536) / 100 == 17 ? "en-US" : "zh-CN";
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        session = true;
        recognizer.startListening(intent);
    }

    private void send(String name, String params) {
        for (EventListener listener : listeners) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        send("asr.ready", null);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (acceptVolume) {
            // Android's rms dB (about -2..10) as a 0..30 level, and that level in percent.
            int volume = Math.max(0, Math.min(30, Math.round((rmsdB + 2) * 2.5f)));
            send("asr.volume", "{\"volume-percent\":" + volume * 100 / 30 + ",\"volume\":" + volume + "}");
        }
    }

    @Override
    public void onEndOfSpeech() {
        send("asr.end", null);
    }

    @Override
    public void onError(int error) {
        session = false;
        finish(error);
    }

    @Override
    public void onResults(Bundle results) {
        session = false;
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) {
            finish(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        // Only results_recognition and result_type are filled, while the real SDK's JSON carries
        // further fields such as best_result.
        send("asr.partial", "{\"results_recognition\":" + new JSONArray(texts)
                + ",\"result_type\":\"final_result\"}");
        // No asr.exit follows here, unlike the real SDK, which sends it after asr.finish.
        send("asr.finish", "{\"error\":0}");
    }

    /** Android's codes 1-9 are the SDK's 1-9; later ones map to server (4) or client (5). */
    private void finish(int androidError) {
        int error = androidError >= 1 && androidError <= 9 ? androidError
                : androidError == SpeechRecognizer.ERROR_TOO_MANY_REQUESTS
                || androidError == SpeechRecognizer.ERROR_SERVER_DISCONNECTED ? 4 : 5;
        send("asr.finish", "{\"error\":" + error + ",\"desc\":\"android.speech error " + androidError + "\"}");
    }

    /**
     * No asr.begin event is sent here, unlike the real SDK, which reports the start of speech with
     * it.
     */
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
