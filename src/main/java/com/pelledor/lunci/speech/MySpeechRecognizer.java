/*
 * Drives the speech recognition engine as a lazily built singleton: startListening sends a start
 * command with the JSON parameter string, and the engine's callbacks arrive in onEvent. A final
 * partial result is handed to translation or to the chat bot. The finish, error and end callbacks
 * release the Bluetooth mic and can resume paused music. The mIsListening flag guards against
 * starting twice and is cleared by a final result, a finish error or cancel. The instance also
 * subscribes to Bluetooth events, so headset connects and disconnects set up or tear down
 * BluetoothHeadsetUtil; destroy unregisters both listeners and drops the singleton.
 */
package com.pelledor.lunci.speech;

import android.Manifest;
import android.speech.SpeechRecognizer;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.event.BluetoothEvent;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.SpeechRecognitionEvent;
import com.pelledor.lunci.event.VolumeChangeEvent;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.util.SoundPlayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpeechRecognizer implements EventListener {
    private EventManager asr;
    private static MySpeechRecognizer sInstance;
    private onBeginOfSpeech beginOfSpeech;
    /**
     * Parameters sent with every start, stop and cancel command. The constructor and setLanguage
     * replace this string, and only the pid value differs between the English and default
     * variants.
     */
    private String json = "{\"accept-audio-data\":false," +
            "\"disable-punctuation\":false,\"accept-audio-volume\":true," +
            "\"pid\":1536,\"sound_end\":0x7f070005" +
            ",\"sound_cancel\":0x7f070000" +
            ",\"sound_error\":0x7f070001}";
    private boolean mIsListening;

    /**
     * Not synchronized, so it relies on callers using one thread. After destroy, the next call
     * builds a fresh instance with a new engine and new registrations.
     */
    public static MySpeechRecognizer getInstance() {
        if (sInstance == null) {
            sInstance = new MySpeechRecognizer();
        }
        return sInstance;
    }

    private MySpeechRecognizer() {
        // English parameters are chosen only when the language is en and translation is on,
        // whereas setLanguage checks the language alone.
        if (Configs.LANGUAGE.equals("en") && Configs.SHOULD_TRANSLATE) {
            json = "{\"accept-audio-data\":false,\"disable-punctuation\":false," +
                    "\"accept-audio-volume\":true,\"pid\":1736," +
                    "\"sound_end\":0x7f070005" +
                    ",\"sound_cancel\":0x7f070000" +
                    ",\"sound_error\":0x7f070001}";
        } else {
            json = "{\"accept-audio-data\":false,\"disable-punctuation\":false," +
                    "\"accept-audio-volume\":true,\"pid\":1536," +
                    "\"sound_end\":0x7f070005" +
                    ",\"sound_cancel\":0x7f070000" +
                    ",\"sound_error\":0x7f070001}";
        }
        asr = EventManagerFactory.create(Configs.APP_CONTEXT, "asr");
        asr.registerListener(this);
        // Registering here keeps the onBluetoothEvent subscriber live for the instance's whole
        // life, until destroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Changes the parameters used by the next start, stop or cancel command.
     */
    public void setLanguage(String language) {
        if (language.equals("en")) {
            json = "{\"accept-audio-data\":false,\"disable-punctuation\":false," +
                    "\"accept-audio-volume\":true,\"pid\":1736," +
                    "\"sound_end\":0x7f070005" +
                    ",\"sound_cancel\":0x7f070000" +
                    ",\"sound_error\":0x7f070001}";
        } else {
            json = "{\"accept-audio-data\":false,\"disable-punctuation\":false," +
                    "\"accept-audio-volume\":true,\"pid\":1536," +
                    "\"sound_end\":0x7f070005" +
                    ",\"sound_cancel\":0x7f070000" +
                    ",\"sound_error\":0x7f070001}";
        }
    }

    public void startListening() {
        // The permission request runs on every call, even while already listening.
        PermissionUtil.requestPermission(Manifest.permission.RECORD_AUDIO);
        if (!mIsListening) {
            Configs.TEXT_INPUT = false;
            mIsListening = true;
            // The flag is set before sending, so a second call during startup is ignored.
            asr.send("asr.start", json, null, 0, 0);
            EventBus.getDefault().
                    post(SpeechRecognitionEvent.getInstance(true));
            LogUtil.d("Speech recognition started");
        }
    }

    /**
     * Only asks the engine to stop; mIsListening stays true until a final result, a finish error
     * or cancel clears it.
     */
    public void stopListening() {
        if (mIsListening) {
            asr.send("asr.stop", json, null, 0, 0);
        }
    }

    public void cancel() {
        if (mIsListening) {
            asr.send("asr.cancel", json, null, 0, 0);
            mIsListening = false;
            EventBus.getDefault().
                    post(SpeechRecognitionEvent.getInstance(false));
            LogUtil.d("Speech recognition canceled");
            // Music resumes only if the app paused it and the user did not; the headset mic is
            // then released.
            if (Configs.HAS_PLAY && MediaUtil.musicPausing() &&
                    !MediaUtil.userPausing) {
                MediaUtil.play();
            }
            if (BluetoothHeadsetUtil.isMicOn()) {
                BluetoothHeadsetUtil.stopMic();
            }
        }
    }

    public boolean isListening() {
        return mIsListening;
    }

    /**
     * Leaves this instance without an engine; getInstance afterwards builds a working replacement.
     */
    public void destroy() {
        if (asr != null) {
            asr.unregisterListener(this);
        }
        asr = null;
        sInstance = null;
        EventBus.getDefault().unregister(this);
    }

    public void setSpeechListener(onBeginOfSpeech onBeginOfSpeech) {
        beginOfSpeech = onBeginOfSpeech;
    }

    public String normalizeMessage(String message) {
        // Removes every full-width comma and full stop, leaving other punctuation intact.
        return message.replaceAll("[，。]", "");
    }

    /**
     * Priority 1 lets this run before default-priority subscribers, on the main thread. A connect
     * event posted by the headset listener calls init again, which returns true once a device is
     * stored.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent bluetoothEvent) {
        if (bluetoothEvent.isConnected()) {
            BluetoothHeadsetUtil.init();
        } else {
            BluetoothHeadsetUtil.destroy();
        }
    }

    @Override
    public void onEvent(String name, String params, byte[] data,
                        int offset, int length) {
        // On readiness, the listener is told speech can begin and a cue sound plays.
        if (name.equals("asr.ready")) {
            if (beginOfSpeech != null) {
                beginOfSpeech.Begin2Speech();
            }
            SoundPlayUtil.play();
        } else if (name.equals("asr.partial")) {
            RecogResult recogResult = RecogResult.parseJson(params);
            String[] results = recogResult.getResultsRecognition();
            // Non-final partials are ignored. A final one ends the session and uses the first
            // candidate, so the engine must supply at least one result.
            if (recogResult.isFinalResult()) {
                EventBus.getDefault().
                        post(SpeechRecognitionEvent.getInstance(false));
                LogUtil.d("Speech recognition success! raw result: %s",
                        results[0]);
                mIsListening = false;
                Configs.LOSS_AUDIO = true;
                // With wake-up enabled the headset mic stays on; otherwise it is released here and
                // in the finish, error and end branches.
                if (!Configs.SHOULD_WAKE_UP) {
                    BluetoothHeadsetUtil.stopMic();
                }
                if (Configs.SHOULD_TRANSLATE) {
                    HttpUtil.getTranslate(results[0]);
                } else {
                    BotAI.sendMsg(results[0]);
                }
            }
        } else {
            if (name.equals("asr.finish")) {
                if (!Configs.SHOULD_WAKE_UP) {
                    BluetoothHeadsetUtil.stopMic();
                }
                EventBus.getDefault().
                        post(SpeechRecognitionEvent.getInstance(false));
                RecogResult recogResult = RecogResult.parseJson(params);
                // Only a finish carrying an error clears mIsListening here; a clean finish leaves
                // that to the final partial result.
                if (recogResult.hasError()) {
                    if (beginOfSpeech != null) {
                        beginOfSpeech.Error();
                    }
                    EventBus.getDefault().post(ShowToastEvent.getInstance(
                            recogError(recogResult.getError())));
                    mIsListening = false;
                    Configs.LOCATION = false;
                    if (Configs.HAS_PLAY && !MediaUtil.userPausing &&
                            !Configs.CALLING) {
                        MediaUtil.play();
                    }
                }
            } else if (name.equals("asr.error")) {
                if (!Configs.SHOULD_WAKE_UP) {
                    BluetoothHeadsetUtil.stopMic();
                }
                Configs.LOCATION = false;
                // Unlike the finish branch, this one also requires the music to be paused by the
                // app before resuming, and it leaves mIsListening unchanged.
                if (Configs.HAS_PLAY && MediaUtil.musicPausing() &&
                        !MediaUtil.userPausing && !Configs.CALLING) {
                    MediaUtil.play();
                }
            } else if (name.equals("asr.end")) {
                if (!Configs.SHOULD_WAKE_UP) {
                    BluetoothHeadsetUtil.stopMic();
                }
                EventBus.getDefault().
                        post(SpeechRecognitionEvent.getInstance(false));
            } else if (name.equals("asr.volume")) {
                // Only the raw volume value is forwarded to subscribers.
                Volume vol = parseVolumeJson(params);
                EventBus.getDefault().
                        post(VolumeChangeEvent.getInstance(vol.volume));
            }
        }
    }

    /**
     * A missing key or malformed JSON leaves the remaining fields at -1 and still returns the
     * object, so a volume of -1 can be posted.
     */
    private Volume parseVolumeJson(String jsonStr) {
        Volume vol = new Volume();
        vol.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            vol.volumePercent = json.getInt("volume-percent");
            vol.volume = json.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vol;
    }

    /**
     * Maps the platform SpeechRecognizer error codes to localized messages. An unlisted code gets
     * the unknown-error text with the number appended, so code 42 yields that text followed by 42.
     */
    public String recogError(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_network_timeout);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_notwork);
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_audio);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_server);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_client);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_speech_timeout);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_no_match);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_recognizer_busy);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_insufficient_permissions);
                break;
            default:
                message = Configs.APP_CONTEXT.getString(
                        R.string.error_unkonw) + errorCode;
        }
        return message;
    }

    private class Volume {
        private String origalJson;
        private int volumePercent = -1;
        private int volume = -1;
    }

    /**
     * Callbacks for the caller: Begin2Speech when the engine is ready, and Error when a finish
     * reports an error. Both are skipped while no listener is set.
     */
    public interface onBeginOfSpeech {
        void Begin2Speech();
        void Error();
    }
}
