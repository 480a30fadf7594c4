/*
 * Reacts to Bluetooth link connect and disconnect broadcasts by comparing the device with the
 * activated headset saved in BluetoothHeadsetUtil (aName/aAddress). A match sets
 * Configs.ACTIVATION; otherwise the device is saved as the candidate (bName/bAddress) and a
 * "BluetoothDialog" event is posted. Both connect paths keep the first device seen in
 * mBluetoothDevice, wait two seconds, clear Configs.BLUETOOTH_UP and call
 * BluetoothHeadsetUtil.init(). A disconnect clears both flags.
 */
package com.pelledor.lunci.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.SimpleEvent;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;
import com.pelledor.lunci.util.Toasty;

import org.greenrobot.eventbus.EventBus;

public class BluetoothDeviceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            //获取设备名称和MAC地址
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device!=null){
                // Name and address must both equal the saved values; a device whose name is null
                // fails the equals call, so it takes the not-activated branch.
                if (BluetoothHeadsetUtil.aAddress!=null && BluetoothHeadsetUtil.aName!=null && BluetoothHeadsetUtil.aName.equals(device.getName()) && BluetoothHeadsetUtil.aAddress.equals(device.getAddress())) {
                    //如果是之前激活的蓝牙耳机连接上
                    Toasty.show("蓝牙设备已激活", Toast.LENGTH_SHORT);
                    Configs.ACTIVATION = true;
                    //获取设备
                    if (BluetoothHeadsetUtil.mBluetoothDevice == null) {
                        // Filled only when empty, so the first device connected keeps this slot
                        // even if another connects later.
                        BluetoothHeadsetUtil.mBluetoothDevice = device;
                    }
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Configs.BLUETOOTH_UP = false;
                    BluetoothHeadsetUtil.init();
                    // Returning here is what keeps an activated headset from also posting the
                    // dialog event below.
                    return;
                } else {
                    //如果是未激活的蓝牙设备
                    //弹框提示激活
                    BluetoothHeadsetUtil.bAddress = device.getAddress();
                    BluetoothHeadsetUtil.bName = device.getName();
                    if (BluetoothHeadsetUtil.mBluetoothDevice == null) {
                        BluetoothHeadsetUtil.mBluetoothDevice = device;
                    }
                }
            }
            // Also reached when the intent carries no device: then nothing is recorded, but init
            // and the dialog event still run.
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Configs.BLUETOOTH_UP = false;
            BluetoothHeadsetUtil.init();
            EventBus.getDefault().post(new SimpleEvent("BluetoothDialog"));
        } else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            // No device check here, so a disconnect of any device clears both flags.
            Configs.BLUETOOTH_UP = false;
            Configs.ACTIVATION = false;
        }
    }
}
