/*
 * A lazily created singleton whose constructor binds TextToSpeech asynchronously; onInit records
 * whether binding worked and speaks any text held back meanwhile. Both speak methods give up while
 * the recognizer is listening and skip speaking in text input mode; otherwise they reach
 * startSpeaking, which either says the text or holds it until onInit. The engine reports progress
 * through the UtteranceProgressListener methods below, and onDone moves to the main looper to
 * clear the speaking flag, run the one-shot finish callback and post the end event.
 */
package com.pelledor.lunci.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.pelledor.lunci.R;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.SpeechSynthesizationEvent;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.StrUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import static com.pelledor.lunci.Configs.APP_CONTEXT;
import static com.pelledor.lunci.Configs.CALLING;
import static com.pelledor.lunci.Configs.HAS_PLAY;
import static com.pelledor.lunci.Configs.IS_PLAYING_SPEECH;
import static com.pelledor.lunci.Configs.LANGUAGE;
import static com.pelledor.lunci.Configs.TEXT_INPUT;

/**
 * The fallback synthesizer, used while the iFlytek quota is used up and by navigation. It speaks
 * through Android's TextToSpeech and behaves as its twin XFSynthesizer does: its events and the
 * callback come on the main thread, and a text given before the engine is bound is spoken once it
 * is.
 */
public class MySpeechSynthesizer extends UtteranceProgressListener {
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static MySpeechSynthesizer sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextToSpeech mTts;
    /**
     * Set once onInit has run, whatever its status, so that later texts are said at once instead
     * of waiting.
     */
    private boolean mInitialized;
    /**
     * False after a failed bind, so every say() then goes straight to onError.
     */
    private boolean mReady;
    /**
     * Holds only the latest text given before init: speak("a") and then speak("b") leave just "b"
     * to be spoken.
     */
    private String mPendingText;
    private boolean mIsSpeeching;
    /**
     * Run at most once per speak; finish() clears it before calling it.
     */
    private OnSpeechFinish mOnSpeechFinish;

    private MySpeechSynthesizer() {
        mTts = new TextToSpeech(APP_CONTEXT, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mInitialized = true;
                mReady = status == TextToSpeech.SUCCESS;
                if (mReady) {
                    // A LANGUAGE of "zh" selects Locale.CHINA; any other value selects English.
                    mTts.setLanguage(LANGUAGE.equals("zh") ? Locale.CHINA : Locale.ENGLISH);
                }
                if (mPendingText != null) {
                    // The held text is cleared before say(), so it isn't spoken a second time.
                    String text = mPendingText;
                    mPendingText = null;
                    say(text);
                }
            }
        });
        mTts.setOnUtteranceProgressListener(this);
    }

    public static MySpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new MySpeechSynthesizer();
        }
        return sInstance;
    }

    public void speak(String text, boolean task) {
        if (MySpeechRecognizer.getInstance().isListening()) {
            LogUtil.e("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }
        if (TEXT_INPUT) {
            // Instead of speaking, this resumes music that the app paused, but not music the user
            // paused and not during a call.
            if (HAS_PLAY && MediaUtil.musicPausing() && !MediaUtil.userPausing && !CALLING) {
                MediaUtil.play();
            }
            return;
        }
        startSpeaking(text);
    }

    /**
     * In text input mode the callback runs immediately; otherwise it runs once the text is spoken.
     */
    public void speak(String text, OnSpeechFinish onSpeechFinish) {
        if (MySpeechRecognizer.getInstance().isListening()) {
            LogUtil.e("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }
        // Stored before the text-input check so that finish() can run it immediately in that mode.
        mOnSpeechFinish = onSpeechFinish;
        if (TEXT_INPUT) {
            finish();
            return;
        }
        startSpeaking(text);
    }

    private void startSpeaking(String text) {
        if (text.contains("-") && text.contains("=")) {
            text = StrUtil.hasSubtract(text);
        }
        IS_PLAYING_SPEECH = CALLING;
        mIsSpeeching = true;
        if (mInitialized) {
            say(text);
        } else {
            mPendingText = text;
        }
    }

    private void say(String text) {
        // The utterance id is the text itself, and QUEUE_FLUSH drops whatever is still being
        // spoken. An engine that isn't ready, or that rejects the text, goes through onError, so
        // the callback still runs.
        if (!mReady || mTts.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), text) != TextToSpeech.SUCCESS) {
            onError(text);
        }
    }

    public void stop() {
        // Also discards a text held back before init, so it won't be spoken when onInit arrives.
        mPendingText = null;
        if (mIsSpeeching) {
            mTts.stop();
            mIsSpeeching = false;
        }
    }

    public boolean isSpeeching() {
        return mIsSpeeching;
    }

    private void finish() {
        // Read and cleared before the call, so a callback that starts a new speak() can store its
        // own callback without it being wiped.
        OnSpeechFinish onSpeechFinish = mOnSpeechFinish;
        mOnSpeechFinish = null;
        if (onSpeechFinish != null) {
            onSpeechFinish.onSpeechFinish();
        }
    }

    @Override
    public void onStart(String utteranceId) {
        EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(true));
    }

    @Override
    public void onDone(String utteranceId) {
        // Posted to the main looper because the engine calls this on its own thread; the flag, the
        // callback and the end event are then all handled there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsSpeeching = false;
                finish();
                EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(false));
            }
        });
    }

    @Override
    public void onError(String utteranceId) {
        EventBus.getDefault().post(ShowToastEvent.getInstance(APP_CONTEXT.getString(R.string.speech_error)));
        // An error ends the same way as a finished utterance: the flag is cleared, the callback
        // runs and the end event is posted.
        onDone(utteranceId);
    }

    public interface OnSpeechFinish {
        void onSpeechFinish();
    }
}
