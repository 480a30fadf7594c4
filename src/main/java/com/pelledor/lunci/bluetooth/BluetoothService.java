/*
 * Runs as an unbound service that finds the device named by PONY_RING and connects to it through
 * the BluetoothChatUtil singleton. onCreate picks the adapter, registers mHandler with the util
 * and registers mBluetoothReceiver. It then starts discovery and checks the bonded devices for the
 * target name. A name match, from either the bonded list or discovery, is stored in scanDevice;
 * discovery is cancelled and the util is told to connect. Util messages 4 and 5 retry autoConnect
 * when the util is neither connected nor connecting. onDestroy unregisters the receiver and
 * disconnects the util.
 */
package com.pelledor.lunci.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.util.BluetoothChatUtil;
import com.pelledor.lunci.util.MediaUtil;

import java.util.Set;

/**
 * 蓝牙service
 */
public class BluetoothService extends Service {
    /**
     * Compared with equals, so a match needs the exact, case-sensitive name.
     */
    public final String PONY_RING = "DaDaKit";//目标设备名称
    /**
     * These values are compared with util.getState(), so they only work while they match the
     * states BluetoothChatUtil reports.
     */
    public final int STATE_CONNECTING = 2;
    public final int STATE_CONNECTED = 3;
    private final String TAG = "测试";
    /**
     * Registered in onCreate and unregistered in onDestroy; it lives only while the service does.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.d(TAG, "mBluetoothReceiver action =" + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Only the target device is kept in scanDevice.
                BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (found != null && found.getName() != null) {
                    Log.d(TAG, "name=" + found.getName() + "address=" + found.getAddress());
                    String name = found.getName();
                    //判断是否是目标设备
                    if (name != null && name.equals(PONY_RING)) {
                        scanDevice = found;
                        Log.e(TAG, "成功");
                        // The toast appears once the device is found, before any connection result
                        // arrives.
                        Toast.makeText(BluetoothService.this, "连接成功", Toast.LENGTH_SHORT).show();
                        // Discovery is cancelled before connecting because an ongoing discovery
                        // slows connection attempts.
                        mBluetoothAdapter.cancelDiscovery();
                        util.autoConnect(scanDevice.getAddress());
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //扫描结束仍未连接时直接连接
                if (scanDevice != null && util.getState() != STATE_CONNECTED && util.getState() != STATE_CONNECTING) {
                    mBluetoothAdapter.cancelDiscovery();
                    // Connects to the target, found or bonded, when there is one.
                    util.connect(scanDevice);
                }
            }
        }
    };
    /**
     * Built without a Looper, so it runs on the thread that creates the service. Codes 4 and 5
     * both retry autoConnect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    break;
                case 7:
                    byte[] readBuf = msg.getData().getByteArray("read_msg");
                    String readMessage = new String(readBuf, 0, readBuf.length);
                    break;
                case 8:
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf, 0, writeBuf.length);
                    break;
                case 4:
                    //未连接时重新自动连接
                    if (util.getState() != STATE_CONNECTED && util.getState() != STATE_CONNECTING) {
                        mBluetoothAdapter.cancelDiscovery();
                        // Uses the address of the stored target, so scanDevice must already be set
                        // when the util sends these codes.
                        util.autoConnect(scanDevice.getAddress());
                    }
                    break;
                case 5:
                    //未连接时重新自动连接
                    if (util.getState() != STATE_CONNECTED && util.getState() != STATE_CONNECTING) {
                        mBluetoothAdapter.cancelDiscovery();
                        util.autoConnect(scanDevice.getAddress());
                    }
                    break;
            }
        }

    };
    /**
     * 本地蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothChatUtil util;
    private BluetoothDevice scanDevice;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //创建的时候就初始化
        try {
            // BluetoothManager exists only from API 18 (JELLY_BEAN_MR2), so older systems use the
            // default adapter directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                final BluetoothManager bm = (BluetoothManager) Configs.APP_CONTEXT.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bm.getAdapter();
            }

            util = BluetoothChatUtil.getInstance(Configs.APP_CONTEXT);
            // Registered before discovery and connecting start, so util messages from those
            // attempts reach mHandler.
            util.registerHandler(mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//系统状态改变
            registerReceiver(mBluetoothReceiver, filter);
            // Discovery starts before the bonded list is read; a bonded match cancels it right
            // away.
            mBluetoothAdapter.startDiscovery();
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            // Every bonded device with the target name runs this block; with two matches,
            // scanDevice ends up holding the last one.
            for (BluetoothDevice bonddevice : devices) {
                if (bonddevice.getName() != null && bonddevice.getName().equals(PONY_RING)) {
                    scanDevice = bonddevice;

                    Log.e(TAG, "成功");
                    Toast.makeText(BluetoothService.this, "连接成功", Toast.LENGTH_SHORT).show();
                    mBluetoothAdapter.cancelDiscovery();
                    // connect and autoConnect are both issued for the bonded device, one after the
                    // other.
                    util.connect(bonddevice);
                    util.autoConnect(bonddevice.getAddress());
                }
            }
            MediaUtil.phoneListener();
        } catch (Exception e) {
            // A failure anywhere, such as a null adapter on hardware without Bluetooth, skips the
            // rest of setup and is only logged.
            Log.e(TAG, "======" + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mBluetoothReceiver);
        } catch (IllegalArgumentException e) {
            // onCreate failed before registering it.
        }
        // Runs even when unregistering failed, so the util connection is always told to close.
        BluetoothChatUtil.getInstance(BluetoothService.this).disconnect();
    }

}
