/*
 * Wraps one cloud text-to-speech engine as a singleton that speaks bot replies and reports
 * progress over EventBus. Both speak methods record the text in mSpeechContent, refuse while the
 * recognizer is listening, rewrite arithmetic containing "-" and "=" through StrUtil.hasSubtract,
 * set IS_PLAYING_SPEECH from CALLING and start the engine with this object as listener. The engine
 * callbacks post SpeechSynthesizationEvent true on begin and false on completion; onCompleted also
 * runs the pending OnSpeechFinish once and, on license exhaustion, saves that state and replays
 * mSpeechContent through MySpeechSynthesizer. pause, stop, cancel and destroy set the shared
 * SHOULD_WAKEUP flag to true.
 */
package com.pelledor.lunci.speech;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.SpeechSynthesizationEvent;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.StrUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import static com.pelledor.lunci.Configs.APP_CONTEXT;
import static com.pelledor.lunci.Configs.CALLING;
import static com.pelledor.lunci.Configs.HAS_PLAY;
import static com.pelledor.lunci.Configs.IS_PLAYING_SPEECH;
import static com.pelledor.lunci.Configs.SHOULD_WAKEUP;
import static com.pelledor.lunci.Configs.TEXT_INPUT;
import static com.pelledor.lunci.Configs.XF_NO_ENOUGH_LICENSE;

public class XFSynthesizer implements SynthesizerListener {
    private static XFSynthesizer sInstance;
    /**
     * Static so the text survives switchParams rebuilding the instance; it holds the text as
     * given, before the subtraction rewrite, and is set even when speak returns early.
     */
    private static String mSpeechContent;
    /**
     * Set true by onSpeakBegin and resume, false by pause, stop and cancel; stop and cancel call
     * the engine only while it is true.
     */
    private boolean mIsSpeeching;
    private SpeechSynthesizer mTts;
    /**
     * Pending completion callback from the two-argument speak; onCompleted runs it and then clears
     * it.
     */
    private OnSpeechFinish mOnSpeechFinish;

    private InitListener mTtsInitListener = new InitListener() {

        @Override
        public void onInit(int code) {

        }
    };


    private XFSynthesizer() {
        mTts = SpeechSynthesizer.createSynthesizer(APP_CONTEXT, mTtsInitListener);
        //设置合成
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyu");
        mTts.setParameter(SpeechConstant.SPEED, "60");
        mTts.setParameter(SpeechConstant.PITCH, "50");
        mTts.setParameter(SpeechConstant.VOLUME, "50");
        // Audio goes to the music stream by default; switchStream changes it and switchParams
        // restores it.
        mTts.setParameter(SpeechConstant.STREAM_TYPE, String.valueOf(AudioManager.STREAM_MUSIC));
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");

        // Same RDN value as switchRDN(false).
        mTts.setParameter(SpeechConstant.RDN, "3");

    }

    /**
     * Acts on the current singleton in sInstance rather than on this object, so getInstance() must
     * have run; true gives "0", false restores "3".
     */
    public void switchRDN(boolean position) {
        if (position) {
            sInstance.mTts.setParameter(SpeechConstant.RDN, "0");
        } else {
            sInstance.mTts.setParameter(SpeechConstant.RDN, "3");
        }
    }

    public void switchStream(int streamType) {
        sInstance.mTts.setParameter(SpeechConstant.STREAM_TYPE, String.valueOf(streamType));
    }

    /**
     * Lazily created; destroy() and switchParams replace or clear it.
     */
    public static XFSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new XFSynthesizer();
        }
        return sInstance;
    }

    /**
     * Always rebuilds the synthesizer with constructor defaults, discarding earlier switchRDN or
     * switchStream settings. The argument is not read.
     */
    public static void switchParams(boolean isExternalSpeaker) {
        // destroy() also sets SHOULD_WAKEUP to true before the new instance is built.
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
        sInstance = new XFSynthesizer();
    }


    public void speak(String text, boolean task) {
        mSpeechContent = text;
        // getInstance() here creates the recognizer if none exists; while it listens, nothing is
        // spoken and no event is posted.
        if (XFRecognizer.getInstance().isListening()) {
            LogUtil.e("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }
        if (TEXT_INPUT) {
            // In text input mode nothing is spoken; music is resumed only if the app paused it,
            // the user did not, and no call is active.
            if (HAS_PLAY && MediaUtil.musicPausing() && !MediaUtil.userPausing && !CALLING) {
                MediaUtil.play();
            }
            return;
        }
        Log.e("----", "使用讯飞语音识别");
        // Only text containing both characters is rewritten: "3-1=2" goes through
        // StrUtil.hasSubtract, "3-1" does not.
        if (text.contains("-") && text.contains("=")) {
            text = StrUtil.hasSubtract(text);// 处理含减号的算式
        }
        // IS_PLAYING_SPEECH simply mirrors CALLING for this utterance.
        if (CALLING) {
            IS_PLAYING_SPEECH = true;
        } else {
            IS_PLAYING_SPEECH = false;
        }
        int code = mTts.startSpeaking(text, this);
        // On refusal only a toast is shown; onSpeakBegin and onCompleted will not follow.
        if (code != ErrorCode.SUCCESS) {
            LogUtil.e("语音合成出错：errorCode=%s", code);
            EventBus.getDefault().post(ShowToastEvent.getInstance(APP_CONTEXT.getString(R.string.speech_error) +
                    "：errorCode=" + code));
        }
    }

    /**
     * In text input mode, or when the engine refuses the text, the callback runs immediately;
     * otherwise it runs from onCompleted.
     */
    public void speak(String text, OnSpeechFinish onSpeechFinish) {
        mSpeechContent = text;
        // Returning here leaves onSpeechFinish uncalled, so a caller waiting on it does not
        // continue.
        if (XFRecognizer.getInstance().isListening()) {
            LogUtil.e("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }
        if (text.contains("-") && text.contains("=")) {
            text = StrUtil.hasSubtract(text);// 处理含减号的算式
        }
        if (TEXT_INPUT) {
            mOnSpeechFinish = onSpeechFinish;
            mOnSpeechFinish.onSpeechFinish();
            return;
        }
        // Stored before starting so onCompleted can find it; a callback still pending from an
        // earlier call is replaced and never runs.
        mOnSpeechFinish = onSpeechFinish;
        if (CALLING) {
            IS_PLAYING_SPEECH = true;
        } else {
            IS_PLAYING_SPEECH = false;
        }
        int code = mTts.startSpeaking(text, this);
        if (code != ErrorCode.SUCCESS) {
            LogUtil.e("语音合成出错：errorCode=%s", code);
            EventBus.getDefault().post(ShowToastEvent.getInstance(APP_CONTEXT.getString(R.string.speech_error) +
                    "：errorCode=" + code));
            // Nothing will be spoken, so onCompleted won't come: the caller goes on now.
            mOnSpeechFinish = null;
            onSpeechFinish.onSpeechFinish();
        }
    }

    public void pause() {
        mTts.pauseSpeaking();
        // Unlike resume, pause also sets SHOULD_WAKEUP to true.
        mIsSpeeching = false;
        SHOULD_WAKEUP = true;
    }

    public void resume() {
        mTts.resumeSpeaking();
        mIsSpeeching = true;
    }

    public void stop() {
        // Same steps as cancel(); when mIsSpeeching is false nothing happens, including
        // SHOULD_WAKEUP.
        if (mIsSpeeching) {
            mTts.stopSpeaking();
            mIsSpeeching = false;
            SHOULD_WAKEUP = true;
        }
    }

    public void cancel() {
        if (mIsSpeeching) {
            mTts.stopSpeaking();
            mIsSpeeching = false;
            SHOULD_WAKEUP = true;
        }
    }

    public void destroy() {
        SHOULD_WAKEUP = true;
        // After this the object is unusable; getInstance() builds a new engine.
        if (null != mTts) {
            mTts.destroy();
        }
        sInstance = null;
    }

    public boolean isSpeeching() {
        // Asks the engine directly, so it can differ from mIsSpeeching.
        return mTts.isSpeaking();
    }

    @Override
    public void onSpeakBegin() {
        EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(true));
        mIsSpeeching = true;
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {
    }

    @Override
    public void onCompleted(SpeechError speechError) {
        // Order: error toast, pending callback, license handling, then the end event, which is
        // posted on success and failure alike.
        if (speechError != null) {
            EventBus.getDefault().post(ShowToastEvent.getInstance(APP_CONTEXT.getString(R.string.speech_error) +
                    "：" + speechError.getErrorDescription()));
        }
        if (mOnSpeechFinish != null) {
            mOnSpeechFinish.onSpeechFinish();
            mOnSpeechFinish = null;
        }
        // 判断语音合成引擎调用次数是否用玩
        if (speechError != null) {
            // On license exhaustion the state is saved with the day of year and the last text is
            // spoken again through MySpeechSynthesizer.
            if (speechError.getErrorCode() == ErrorCode.MSP_ERROR_NO_ENOUGH_LICENSE) {
                Log.e("-----------", "讯飞语音的调用次数已经用完,已为您切换到百度语音");
                SettingsData.save("XF_NO_ENOUGH_LICENSE", true);
                XF_NO_ENOUGH_LICENSE = true;
                SettingsData.save("XF_NO_ENOUGH_DAY", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

                MySpeechSynthesizer.getInstance().speak(mSpeechContent, false);
            }
        }
        EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(false));
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    public interface OnSpeechFinish {
        void onSpeechFinish();
    }

}
