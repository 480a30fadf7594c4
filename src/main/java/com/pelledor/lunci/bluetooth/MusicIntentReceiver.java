/*
 * Handles audio-noisy, media-button, adapter connection-state and other broadcasts, ending with
 * abortBroadcast so lower-priority receivers of an ordered broadcast don't get them. Noisy audio
 * shows a toast. A play, pause or play/pause key-down either calls BluetoothHeadsetUtil.init()
 * when no headset device is known yet, or posts a "BLUETOOTH2CLICK" event. The init path and
 * unhandled keys return early and skip the abort.
 */
package com.pelledor.lunci.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelledor.lunci.event.SimpleEvent;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("InlinedApi")
public class MusicIntentReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        mContext = context;
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A single press delivers both a down and an up event; keeping only the down event
            // handles each press once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (BluetoothHeadsetUtil.mBluetoothDevice == null) {
                            // Returning here skips abortBroadcast, so this press still reaches
                            // other receivers.
                            BluetoothHeadsetUtil.init();
                            return;
                        } else {
                            EventBus.getDefault().post(new SimpleEvent("BLUETOOTH2CLICK"));
                        }

                        break;
                    default:
                        // Keys this app doesn't handle go on to the other receivers.
                        return;
                }
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
        } else if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                && intent.getAction().equals("android.intent.action.UPDATE_SUSPEND_TIME_BY_HAND")) {
        }
        // abortBroadcast only has an effect on ordered broadcasts such as media buttons.
        abortBroadcast();
        } catch (Exception e) {
            // An exception, for example from a missing action or extras, ends handling before
            // abortBroadcast, so the broadcast continues.
            e.printStackTrace();
        }
    }
}
