/*
 * Turns headset connection-state broadcasts into BluetoothEvent posts on the event bus, where the
 * recognizer's subscriber starts or tears down the headset helper.
 */
package com.pelledor.lunci.speech;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelledor.lunci.event.BluetoothEvent;
import com.pelledor.lunci.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra counts as disconnected. Any state except connected, including
        // connecting or disconnecting, is posted as false.
        if (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                BluetoothHeadset.STATE_DISCONNECTED) ==
                BluetoothHeadset.STATE_CONNECTED) {
            EventBus.getDefault().post(BluetoothEvent.getInstance(true));
            LogUtil.w("Bluetooth headset connected!");
        } else {
            EventBus.getDefault().post(BluetoothEvent.getInstance(false));
            LogUtil.w("Bluetooth headset disconnected!");
        }
    }
}
