/*
 * Puts Bluetooth devices into Robolectric's shadow adapter, taken each time from the application's
 * BluetoothManager. pair adds a bonded device to the adapter's bonded set. connect pairs one, sets
 * a headset profile proxy that lists it as connected, and sends the broadcasts a phone sends for
 * that connection.
 */
package com.pelledor.lunci;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Bluetooth devices paired with the phone, played through Robolectric's Bluetooth shadows.
 */
public class Headset {

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * A device the phone has paired with.
     */
    public static BluetoothDevice pair(String name, String address) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Copies the current bonded set, so devices paired earlier stay. Adding the same device
        // again leaves it in the set once.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return device;
    }

    /**
     * A paired headset connects: its link comes up, then its headset profile connects, and Android
     * tells the apps with the broadcasts it sends then. The headset profile proxy lists it.
     */
    public static BluetoothDevice connect(String name, String address) {
        BluetoothDevice device = pair(name, address);
        // Each connect installs a new proxy that lists only this device, replacing any earlier
        // one.
        BluetoothHeadset profile = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(profile).addConnectedDevice(device);
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.HEADSET, profile);
        shadowOf(adapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        Context app = RuntimeEnvironment.getApplication();
        // The link comes first, then the headset profile's states, then the adapter's overall
        // connection state.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        for (int state : new int[]{BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED}) {
            // state - 1 gives the previous state: CONNECTING (1) follows DISCONNECTED (0), then
            // CONNECTED (2) follows CONNECTING.
            app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, state - 1)
                    .putExtra(BluetoothProfile.EXTRA_STATE, state)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Moves the adapter as a whole from connecting to connected for this device.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTING)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return device;
    }
}
