/*
 * Turns SCO audio state broadcasts into callbacks on two listeners held in static fields, set by
 * callers and cleared together by destory(). Because the fields are static, every instance of the
 * receiver reports to the same listeners. A drop in SCO audio while Configs.LOCATION is set goes
 * to the disconnect listener, or is recorded in Configs.DISCONNECT when none is set. SCO audio
 * coming up while the microphone is on goes to the SCO listener and clears that flag.
 */
package com.pelledor.lunci.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;

public class BluetoothScoBroadcastReceiver extends BroadcastReceiver {
    private static ScoListenter mScoListenter;
    private static DisConnectListener mDisConnectListener;

    public static void setScoListener(ScoListenter mScoListenter) {
        BluetoothScoBroadcastReceiver.mScoListenter = mScoListenter;
    }

    public static void setDisConnectListener(DisConnectListener mDisConnectListener) {
        BluetoothScoBroadcastReceiver.mDisConnectListener = mDisConnectListener;
    }

    /**
     * After this call, a disconnect while located is recorded only in Configs.DISCONNECT and no
     * callback runs.
     */
    public static void destory() {
        mDisConnectListener = null;
        mScoListenter = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        String action = intent.getAction();
        if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // The default 0 equals SCO_AUDIO_STATE_DISCONNECTED, so a broadcast without the
                // extra is handled as a disconnect.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                // Other states, such as connecting or error, match no case and change nothing.
                switch (state) {
                    //音频连接断开
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Log.e("--", "duankai");
                        //若已经定位，音频关闭，说明蓝牙耳机断开
                        if (Configs.LOCATION) {
                            if (mDisConnectListener != null) {
                                mDisConnectListener.disconnected();
                            } else {
                                //没有监听者时记录断开状态
                                Configs.DISCONNECT = true;
                            }
                        }
                        break;
                    //音频连接上时
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        Log.e("--", "lianjie");
                        //麦克风状态打开，说明是在用耳机
                        if (BluetoothHeadsetUtil.isMicOn()) {
                            if (mScoListenter != null) {
                                mScoListenter.connected();
                            }
                            // Cleared whenever the microphone is on, whether or not a listener was
                            // notified.
                            Configs.DISCONNECT = false;
                        }
                        break;
                }
        }
    } catch (Exception e) {
        // Any exception, for example from a null action, is printed and dropped, so the broadcast
        // ends with no state change.
        e.printStackTrace();
    }
    }

    /**
     * This receiver calls only disconnected() on this listener and only connected() on
     * ScoListenter.
     */
    public interface DisConnectListener {
        void disconnected();
        void connected();
    }

    public interface ScoListenter {
        void connected();

        void disconnected();
    }
}
