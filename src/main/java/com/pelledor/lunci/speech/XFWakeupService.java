/*
 * Runs a background Service that keeps a keyword wake-up engine listening and opens MainActivity,
 * asking it to start voice recognition, each time the keyword is heard. It subscribes to
 * SpeechRecognitionEvent on EventBus: a start event stops wake-up listening and an end event
 * restarts it, so wake-up and recognition do not listen at once. onCreate initializes the
 * Bluetooth headset helper, registers with EventBus and configures and starts the wake-up engine;
 * onDestroy undoes these steps.
 */
package com.pelledor.lunci.speech;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.event.SpeechRecognitionEvent;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.PermissionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XFWakeupService extends Service {
    private VoiceWakeuper mIvw;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with BluetoothHeadsetUtil.destroy() in onDestroy.
        BluetoothHeadsetUtil.init();
        // 注册EventBus
        EventBus.getDefault().register(this);

        mIvw = VoiceWakeuper.createWakeuper(this, null);
        // The engine is fetched again through getWakeuper(); if it is null, configuration and
        // listening are skipped.
        mIvw = VoiceWakeuper.getWakeuper();

        if (mIvw != null) {
            // Clearing PARAMS first drops any parameters left on the shared engine before the new
            // ones are set.
            mIvw.setParameter(SpeechConstant.PARAMS, null);
            // 设置唤醒门限值
            mIvw.setParameter(SpeechConstant.IVW_THRESHOLD, "0:" + "10");
            // 设置唤醒模式
            mIvw.setParameter(SpeechConstant.IVW_SST, "wakeup");
            // 设置持续进行唤醒
            mIvw.setParameter(SpeechConstant.KEEP_ALIVE, "1");
            // 设置闭环优化网络模式
            mIvw.setParameter(SpeechConstant.IVW_NET_MODE, "1");
            // 设置唤醒资源路径
            String resPath = getResource();
            // The keyword resource is read from the app assets under ivw/.
            mIvw.setParameter(SpeechConstant.IVW_RES_PATH, resPath);
            mIvw.startListening(mWakeuperListener);
        }
        Log.e("----", "唤醒服务开启");
    }

    private String getResource() {
        return ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "ivw/YOUR_XF_APP_ID.jet");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening is stopped before unregistering, so no event can restart it afterwards.
        stopListening();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        BluetoothHeadsetUtil.destroy();
        MediaUtil.release();
    }

    private WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onResult(WakeuperResult wakeuperResult) {
            // Runs for every detected keyword; the result contents are not read.
            wakeup();
        }

        @Override
        public void onError(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }



        @Override
        public void onVolumeChanged(int i) {

        }
    };

    /**
     * Runs on the main thread; the recognizer posts end events repeatedly, for example once per
     * cancelled fragment, and the isListening guards make repeats harmless.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cooperateWithRecognition(SpeechRecognitionEvent speechRecognitionEvent) {
        if (speechRecognitionEvent.isStart()) {
            stopListening();
        } else {
            startListening();
        }
    }

    public void startListening() {
        if (!isListening()) {
            mIvw.startListening(mWakeuperListener);
        }
    }

    public void stopListening() {
        if (isListening()) {
            mIvw.stopListening();
        }
    }

    public boolean isListening() {
        return mIvw.isListening();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 申请RECORD_AUDIO动态权限
        PermissionUtil.requestPermission(Manifest.permission.RECORD_AUDIO);
        // Binding is not supported; the call only requests the microphone permission.
        return null;
    }

    /**
     * 唤醒后操作
     */
    public void wakeup() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; releasing at once leaves the
        // normal screen timeout in charge.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                , getClass().getName());
        wakeLock.acquire();
        wakeLock.release();

        Intent intent = new Intent(this, MainActivity.class);
        // A Service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to start
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity reads this extra to begin voice recognition once opened.
        intent.putExtra("start voice recognition", true);
        startActivity(intent);
    }
}
