// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechRecognizer (cloud dictation).
// Listens through Android's own android.speech.SpeechRecognizer and hands its best result on as
// one final dictation JSON chunk.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeechRecognizer {
    private final Map<String, String> params = new ConcurrentHashMap<>();
    /** Uploaded lexicons by name; their words bias Android's recognizer. */
    private final Map<String, ArrayList<String>> lexicons = new ConcurrentHashMap<>();
    private final AndroidListening recognition;
    private RecognizerListener listener;

    private SpeechRecognizer(Context context) {
        recognition = new AndroidListening(context) {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The SDK hands the recorded audio over here; this stub always passes an empty
                // array.
                listener.onVolumeChanged(volume(rmsdB), new byte[0]);
            }

            @Override
            public void onEndOfSpeech() {
                listening = false;
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                ended();
                listener.onError(SpeechError.ofRecognition(error));
            }

            @Override
            public void onResults(Bundle results) {
                ended();
                String text = best(results);
                if (text == null) {
                    listener.onError(SpeechError.ofRecognition(android.speech.SpeechRecognizer.ERROR_NO_MATCH));
                } else {
                    // The SDK streams JSON chunks with positions and alternatives; here only the
                    // best text comes, as one word in one final chunk with ls true.
                    listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":"
                            + JSONObject.quote(text) + "}]}],\"ls\":true}"), true);
                }
            }
        };
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    /** A null value removes the key. Only SpeechConstant.LANGUAGE reaches Android's recognizer. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** content: words one a line (the contact list's form). */
    public int updateLexicon(String lexiconName, String lexiconContent, LexiconListener listener) {
        ArrayList<String> words = new ArrayList<>();
        for (String word : lexiconContent.split("\n")) {
            if (!word.trim().isEmpty()) {
                words.add(word.trim());
            }
        }
        lexicons.put(lexiconName, words);
        // Called synchronously with a null error; the SDK uploads the lexicon to its cloud before
        // answering.
        listener.onLexiconUpdated(lexiconName, null);
        return ErrorCode.SUCCESS;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        Intent intent = AndroidListening.intent(params.get(SpeechConstant.LANGUAGE));
        ArrayList<String> words = new ArrayList<>();
        for (ArrayList<String> lexicon : lexicons.values()) {
            words.addAll(lexicon);
        }
        if (!words.isEmpty()) {
            intent.putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS, words);
        }
        recognition.start(intent);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        recognition.stop();
    }

    public boolean isListening() {
        return recognition.listening;
    }

    public boolean destroy() {
        recognition.destroy();
        return true;
    }
}
