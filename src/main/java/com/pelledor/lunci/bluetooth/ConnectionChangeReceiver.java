/*
 * Listens for connectivity changes and prompts for activation. When an active network is available
 * and neither Configs.BLUETOOTH_UP nor Configs.ACTIVATION is set, it posts the same
 * "BluetoothDialog" event that BluetoothDeviceBroadcastReceiver posts for a device that is not
 * activated.
 */
package com.pelledor.lunci.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.SimpleEvent;

import org.greenrobot.eventbus.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            //获得ConnectivityManager对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取WIFI连接的信息
            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // getActiveNetworkInfo returns null when no network is active, so nothing is posted
            // while offline. Each later change while still not activated posts the event again.
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()) {
                //判断是否连接
                if (!Configs.BLUETOOTH_UP && !Configs.ACTIVATION) {
                    Configs.BLUETOOTH_UP = false;
                    //弹框提示如何激活
                    EventBus.getDefault().post(new SimpleEvent("BluetoothDialog"));
                }
            }
        }
}
