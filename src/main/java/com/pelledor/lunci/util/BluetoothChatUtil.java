/*
 * connect() and autoConnect() cancel any earlier threads under the object lock and start a
 * ConnectThread. When that thread connects, it passes its socket to connected(), which starts a
 * ConnectedThread to read and reports the device name. The reader sends a copy of each chunk it
 * reads as MESSAGE_READ. Every thread names itself when it reports success or failure, so reports
 * from threads that have been replaced are dropped. A handler has to be registered before
 * connecting, because every report goes through mHandler without a null check.
 */
package com.pelledor.lunci.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * One serial-port (RFCOMM) link to a Bluetooth device, shared by the whole app. The connection is
 * made in its own thread, then a second thread reads from it; what happens is reported to the
 * registered handler.
 */
public class BluetoothChatUtil {
    /**
     * The well-known Serial Port Profile service UUID, which the remote device must offer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Callers read these as raw numbers; the tests treat 3 as connected and anything at or above 2
     * as busy.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    /**
     * Message codes sent to the handler. Device name and read bytes travel in the message data.
     */
    private static final int MESSAGE_DEVICE_NAME = 3;
    private static final int MESSAGE_CONNECTION_FAILED = 4;
    private static final int MESSAGE_CONNECTION_LOST = 5;
    private static final int MESSAGE_READ = 7;

    /**
     * Built with the application context through the synchronized getInstance.
     */
    private static BluetoothChatUtil sInstance;

    private BluetoothAdapter mAdapter;
    private Handler mHandler;
    /**
     * Written only inside synchronized methods, so getState sees a consistent value.
     */
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public static synchronized BluetoothChatUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothChatUtil(context);
        }
        return sInstance;
    }

    private BluetoothChatUtil(Context context) {
        // Only the adapter is kept, taken from the application's Bluetooth service.
        mAdapter = ((BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void registerHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any link or attempt in progress and connects to device. A null device does nothing.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // Cancelling closes the old sockets; those threads' later failed() calls are then ignored
        // because they no longer match the fields.
        stopThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // Set after start() without a race, because the new thread's connected() or failed() waits
        // for this lock.
        mState = STATE_CONNECTING;
    }

    /**
     * Connects to address unless a link is already being made or held.
     */
    public synchronized void autoConnect(String address) {
        if (mState == STATE_CONNECTING || mState == STATE_CONNECTED) {
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        connect(mAdapter.getRemoteDevice(address));
    }

    public synchronized void disconnect() {
        stopThreads();
        // No message is sent; the cancelled threads' reports are dropped as stale.
        mState = STATE_NONE;
    }

    /**
     * Not synchronized itself; it is called only from synchronized methods.
     */
    private void stopThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket,
            BluetoothDevice device) {
        // A thread that has been replaced or cancelled meanwhile drops its socket.
        if (from != mConnectThread) {
            closeSocket(socket);
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        mState = STATE_CONNECTED;

        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Reports a failed attempt or a lost link, unless that thread was stopped on purpose.
     */
    private synchronized void failed(Thread from, int what) {
        // Example: connect(A) and then connect(B) before A finishes; A's socket is closed, its
        // connect() throws, and failed(A, ...) matches neither field and returns.
        if (from != mConnectThread && from != mConnectedThread) {
            return;
        }
        // Both fields are cleared whichever thread failed, leaving no thread current.
        mConnectThread = null;
        mConnectedThread = null;
        mState = STATE_NONE;
        mHandler.obtainMessage(what).sendToTarget();
    }

    private static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        /**
         * Volatile because cancel() reads it from another thread while run() assigns it.
         */
        private volatile BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            // A running discovery slows the connection down.
            mAdapter.cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                LogUtil.e("Bluetooth connection failed: %s", e);
                // Null when createRfcommSocketToServiceRecord itself threw.
                if (mSocket != null) {
                    closeSocket(mSocket);
                }
                failed(this, MESSAGE_CONNECTION_FAILED);
                return;
            }
            // If cancel() ran too early to close a socket, connect() can still succeed here;
            // connected() then finds this thread stale and closes the socket.
            connected(this, mSocket, mDevice);
        }

        void cancel() {
            if (mSocket != null) {
                closeSocket(mSocket);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            // A single buffer is reused for every read, so each message gets its own copy of just
            // the bytes read.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                int bytes;
                // Blocks until data arrives; returns -1 at end of stream, and throws once cancel()
                // closes the socket.
                while ((bytes = in.read(buffer)) != -1) {
                    Message msg = mHandler.obtainMessage(MESSAGE_READ);
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("read_msg", Arrays.copyOf(buffer, bytes));
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                LogUtil.e("Bluetooth connection lost: %s", e);
            }
            // Reached by both the end-of-stream path and the exception path; the report is dropped
            // if this thread was cancelled.
            closeSocket(mSocket);
            failed(this, MESSAGE_CONNECTION_LOST);
        }

        void cancel() {
            closeSocket(mSocket);
        }
    }
}
