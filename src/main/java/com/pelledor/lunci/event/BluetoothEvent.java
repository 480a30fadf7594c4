/*
 * Hands out one shared instance whose connection flag is static, so each getInstance call
 * overwrites the value that every earlier holder of the instance reads through isConnected.
 */
package com.pelledor.lunci.event;

public class BluetoothEvent {

    private static boolean isConnected;
    private static BluetoothEvent sInstance;

    private BluetoothEvent() {
    }

    public static BluetoothEvent getInstance(boolean connected) {
        if (sInstance == null) {
            sInstance = new BluetoothEvent();
        }

        isConnected = connected;
        return sInstance;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
