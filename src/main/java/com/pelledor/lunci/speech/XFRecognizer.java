/*
 * Wraps one cloud speech recognizer and runs each listening session from start to dispatch.
 * startListening clears the text buffer, starts the engine with this object as listener and posts
 * a start SpeechRecognitionEvent. The engine then calls back: onResult appends each parsed
 * fragment to the shared buffer, and on the last fragment it posts the end event, pauses app media
 * and sends the text to translation or to BotAI. The isCancel flag is shared between the control
 * methods and the callbacks: cancel() sets it, stopListening() and onEndOfSpeech() clear it, and
 * while it is set results and errors only post the end event. The constructor also starts an
 * asynchronous contact query whose names are uploaded as a "contact" lexicon.
 */
package com.pelledor.lunci.speech;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ContactManager;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.SpeechRecognitionEvent;
import com.pelledor.lunci.event.VolumeChangeEvent;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.JsonParser;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.util.SoundPlayUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import static com.pelledor.lunci.Configs.APP_CONTEXT;
import static com.pelledor.lunci.Configs.HAS_PLAY;
import static com.pelledor.lunci.Configs.IS_PLAYING_SPEECH;
import static com.pelledor.lunci.Configs.LANGUAGE;
import static com.pelledor.lunci.Configs.SHOULD_TRANSLATE;
import static com.pelledor.lunci.Configs.XF_NO_ENOUGH_LICENSE;

public class XFRecognizer implements RecognizerListener {
    /**
     * Lazily created singleton; destroy() nulls it, so the next getInstance() builds a fresh
     * engine with constructor settings.
     */
    private static XFRecognizer sInstance;

    /**
     * Collects the parsed fragments of the current session across several onResult calls until the
     * last one arrives.
     */
    private StringBuffer buffer = new StringBuffer();
    private SpeechRecognizer mAsr;
    /**
     * True after cancel(); makes onResult and onError post only the end event and skip dispatch
     * and the error toast.
     */
    private boolean isCancel;
    /**
     * Optional UI callback set through setSpeechListener; every use checks it for null first.
     */
    private onBeginOfSpeech beginOfSpeech;

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {

        }
    };

    private LexiconListener lexiconListener = new LexiconListener() {

        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {

        }
    };


    /**
     * Runs once the asynchronous contact query from the constructor finishes; the two parameters
     * set here stay on mAsr for later sessions.
     */
    private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
            mAsr.setParameter("engine_type", "cloud");
            mAsr.setParameter( "text_encoding","utf-8");
            // 上传联系人词典

            int ret = mAsr.updateLexicon("contact", contactInfos, lexiconListener);
            // A failed upload is only logged; recognition carries on without the contact words.
            if (ret != ErrorCode.SUCCESS) {
                Log.i("info","上传联系人失败");
            }
        }
    };

    /**
     * Any value other than "en" selects Mandarin, so "fr" gives zh_cn; a null name throws
     * NullPointerException.
     */
    public void setLanguage(String languageName) {
        if (languageName.equals("en"))
            mAsr.setParameter("language", "en_us");
        else
            mAsr.setParameter("language", "zh_cn");
    }

    public static XFRecognizer getInstance() {
        if (sInstance == null) {
            sInstance = new XFRecognizer();
        }
        return sInstance;
    }

    public interface onBeginOfSpeech{
        void Begin2Speech();
        void Error();
    }

    private XFRecognizer() {

        // APP_CONTEXT must already be set when getInstance() first runs, since both the engine and
        // the ContactManager are built from it.
        mAsr = SpeechRecognizer.createRecognizer(APP_CONTEXT, mInitListener);
        mAsr.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

        // English is chosen only when LANGUAGE is "en" and SHOULD_TRANSLATE is true; LANGUAGE "en"
        // with translation off still gives zh_cn.
        if (!LANGUAGE.equals("en") || !SHOULD_TRANSLATE) {
            mAsr.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        }
        else {
            mAsr.setParameter(SpeechConstant.LANGUAGE, "en_us");
        }
        mAsr.setParameter(SpeechConstant.ASR_PTT, "0");
        mAsr.setParameter(SpeechConstant.VAD_ENABLE, "1");
        // Voice activity detection limits in milliseconds: 3000 of leading silence before giving
        // up, 1000 of trailing silence to end speech.
        mAsr.setParameter(SpeechConstant.VAD_BOS, "3000");
        mAsr.setParameter(SpeechConstant.VAD_EOS, "1000");
        mAsr.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        mAsr.setParameter(SpeechConstant.ENGINE_MODE, SpeechConstant.MODE_MSC);
        // JSON output is what JsonParser.parseIatResult in onResult reads.
        mAsr.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mAsr.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        mAsr.setParameter( SpeechConstant.RDN, "3" );

        // The query runs in the background, so sessions started before it finishes run without the
        // contact lexicon.
        ContactManager mgr = ContactManager.createManager(APP_CONTEXT, mContactListener);
        mgr.asyncQueryAllContactsName();
    }

    /**
     * Uploads the caller's words as the "userword" lexicon; neither the return code nor the
     * listener result is checked.
     */
    public void update(String contacts) {
            mAsr.updateLexicon("userword", contacts,  new LexiconListener(){

                @Override
                public void onLexiconUpdated(String arg0, SpeechError arg1) {

                }
            });
    }

    public void startListening() {
        // 申请RECORD_AUDIO动态权限
        PermissionUtil.requestPermission(Manifest.permission.RECORD_AUDIO);
        // The guard keeps a second call during an active session from clearing its buffer or
        // posting another start event.
        if (!isListening()) {
            // A session that was cancelled or failed leaves its partial text; it is not this one's.
            buffer.delete(0, buffer.length());
            mAsr.startListening(this);
            // XFWakeupService stops wake-up listening when it receives this start event.
            EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(true));
            LogUtil.d("Speech recognition started");
        }
    }

    public void stopListening() {
        // Clearing isCancel means audio captured so far is still recognized and dispatched through
        // onResult.
        isCancel = false;
        if (isListening()) {
            mAsr.stopListening();
            // voice采集停止，正在识别中
        }
    }

    public void setSpeechListener(onBeginOfSpeech  speechListener){
        this.beginOfSpeech=speechListener;
    }

    public void cancel() {
        // Set before stopping, because results for audio already captured may still arrive and
        // must be dropped.
        isCancel = true;
        if (isListening()) {
            mAsr.stopListening();
            // 采集音取消，停止语音识别
            LogUtil.d("Speech recognition canceled");
        }
    }

    public boolean isListening() {
        return mAsr.isListening();
    }

    public void destroy() {
        if (null != mAsr) {
            // 退出时释放连接
            mAsr.destroy();
        }
        sInstance = null;
    }

    @Override
    public void onVolumeChanged(int volume, byte[] bytes) {
        // 通知界面音量变化
        EventBus.getDefault().post(VolumeChangeEvent.getInstance(volume));
    }

    @Override
    public void onBeginOfSpeech() {
        SoundPlayUtil.play();
        if (beginOfSpeech !=null){
            beginOfSpeech.Begin2Speech();
        }
    }

    @Override
    public void onEndOfSpeech() {
        isCancel = false;
        // Called when the engine detects end of speech; clearing isCancel here means this
        // session's results are dispatched even if cancel() ran earlier.
        mAsr.stopListening();
        if (!Configs.SHOULD_WAKE_UP) {
            BluetoothHeadsetUtil.stopMic();
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        // BluetoothHeadsetUtil.stopMic runs on every fragment, but only when
        // Configs.SHOULD_WAKE_UP is false.
        if (!Configs.SHOULD_WAKE_UP) {
            BluetoothHeadsetUtil.stopMic();
        }
        if (isCancel) {
            // A cancelled session posts the end event once per arriving fragment and leaves the
            // buffer untouched.
            EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(false));
        } else {
            buffer.append(JsonParser.parseIatResult(recognizerResult.getResultString()));
            if (isLast) {
                EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(false));
                LogUtil.d("Speech recognition success! raw result: %s", buffer.toString());
                // Pauses media only when the app was playing it and the user had not paused it,
                // and records that in IS_PLAYING_SPEECH.
                if (HAS_PLAY && !MediaUtil.userPausing) {
                    MediaUtil.pause();
                    IS_PLAYING_SPEECH = true;
                }
                // Both paths receive the text with full-width commas and periods removed by
                // normalizeMessage.
                if (SHOULD_TRANSLATE) {
                    HttpUtil.getTranslate(normalizeMessage(buffer.toString()));
                } else {
                    BotAI.sendMsg(normalizeMessage(buffer.toString()));
                }
                // Cleared after dispatch so the next session starts empty. A cancelled or failed
                // session never reaches this line; the next start clears what it left.
                buffer.delete(0, buffer.length());
            }
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        if (isCancel) {
            EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(false));
        } else {
            // Error text starts with the asr_error string; for a no-data error it reads asr_error
            // followed by ":" and the no_speech string.
            StringBuilder _error = new StringBuilder();
            _error.append(APP_CONTEXT.getString(R.string.asr_error));
            if (speechError != null) {
                if (speechError.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA) {
                    _error.append(":").append(APP_CONTEXT.getString(R.string.no_speech));
                }
                // 判断语音听写引擎调用次数是否用玩
                if (speechError.getErrorCode() == ErrorCode.MSP_ERROR_NO_ENOUGH_LICENSE){
                    // License exhaustion is saved both persistently and in XF_NO_ENOUGH_LICENSE,
                    // with the day of year (1 to 366) stored beside it.
                    SettingsData.save("XF_NO_ENOUGH_LICENSE", true);
                    XF_NO_ENOUGH_LICENSE = true;
                    SettingsData.save("XF_NO_ENOUGH_DAY", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                }
            }
            // The UI callback runs before the toast and the end event are posted.
            if (beginOfSpeech != null){
                beginOfSpeech.Error();
            }
            EventBus.getDefault().post(ShowToastEvent.getInstance(_error.toString()));
            EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(false));
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    public String  normalizeMessage(String message){
        // Removes only the full-width comma and period; "你好，世界。" becomes "你好世界", while "？" and
        // ASCII punctuation remain.
        message = message.replaceAll("[，。]", "");
        return message;
    }
}
