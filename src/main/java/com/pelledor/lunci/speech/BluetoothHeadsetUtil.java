/*
 * Tracks a connected Bluetooth headset and routes the microphone through it over SCO, using static
 * state shared by every caller. init asks the adapter for a headset profile proxy; the listener
 * then records the first connected device and announces it on the event bus. hasHeadset, startMic
 * and stopMic all depend on that recorded device. Audio focus is requested for voice-call use
 * while the headset mic runs, and the focus listener pauses or resumes media playback as focus
 * changes. destroy releases the proxy and clears the stored device details, after which init must
 * run again.
 */
package com.pelledor.lunci.speech;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.BluetoothEvent;
import com.pelledor.lunci.event.SimpleEvent;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.MediaUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BluetoothHeadsetUtil {
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothHeadset mBluetoothHeadset;
    /**
     * Set only by the profile listener and cleared on disconnect or destroy; a non-null value is
     * what hasHeadset treats as a headset being present.
     */
    public static BluetoothDevice mBluetoothDevice;
    public static String aAddress;
    public static String bAddress;
    public static String aName;
    /**
     * Reset to empty text rather than null on destroy, unlike the other address and name fields.
     */
    public static String bName = "";
    private static AudioManager mAudioManager;

    private static BluetoothProfile.ServiceListener mServiceListener =
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile,
                                               BluetoothProfile proxy) {
                    // The proxy arrives asynchronously after getProfileProxy in init. Only the
                    // first connected device is used, and nothing is posted when the list is
                    // empty.
                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;
                        if (mBluetoothHeadset != null) {
                            List<BluetoothDevice> connectedDevices =
                                    mBluetoothHeadset.getConnectedDevices();
                            if (!connectedDevices.isEmpty()) {
                                mBluetoothDevice = connectedDevices.get(0);
                                if (mBluetoothDevice != null) {
                                    bAddress = mBluetoothDevice.getAddress();
                                    bName = mBluetoothDevice.getName();
                                    EventBus.getDefault().
                                            post(new SimpleEvent("BluetoothDialog"));
                                }
                                LogUtil.w("BluetoothHeadset MAC address: %s",
                                        getHeadsetMacAddress());
                                // This connected event reaches the recognizer's subscriber, which
                                // calls init again. When a device was stored above, init then
                                // returns true without requesting another proxy.
                                EventBus.getDefault().
                                        post(BluetoothEvent.getInstance(true));
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // Dropping both references makes hasHeadset false until a later proxy
                    // connection stores a device.
                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = null;
                        mBluetoothDevice = null;
                    }
                }
            };

    /**
     * Returns true only when a device is already stored. Otherwise it starts an asynchronous proxy
     * request and returns false, so callers learn of the headset later through the bus events
     * posted by the listener.
     */
    public static boolean init() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) Configs.
                    APP_CONTEXT.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mBluetoothDevice == null) {
            // BluetoothManager exists from API 18 on, so older releases use the default adapter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                BluetoothManager bm = (BluetoothManager) Configs.APP_CONTEXT.
                        getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bm.getAdapter();
            }
            if (mBluetoothAdapter != null) {
                // Any earlier headset proxy is released before a new one is requested, so repeated
                // init calls do not stack proxies.
                mBluetoothAdapter.closeProfileProxy(
                        BluetoothProfile.HEADSET, mBluetoothHeadset);
                mBluetoothAdapter.getProfileProxy(Configs.APP_CONTEXT,
                        mServiceListener, BluetoothProfile.HEADSET);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * stopMic runs first because it needs the stored device; once the fields below are cleared it
     * would return false.
     */
    public static void destroy() {
        stopMic();
        if (mBluetoothHeadset != null) {
            try {
                mBluetoothAdapter.closeProfileProxy(
                        BluetoothProfile.HEADSET, mBluetoothHeadset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mBluetoothDevice = null;
        mBluetoothHeadset = null;
        mBluetoothAdapter = null;
        aAddress = null;
        bAddress = null;
        aName = null;
        bName = "";
    }

    public static boolean hasHeadset() {
        return mBluetoothDevice != null;
    }

    public static String getHeadsetMacAddress() {
        return hasHeadset() ? mBluetoothDevice.getAddress() : "";
    }

    public static boolean startMic() {
        // Refuses when no headset is stored or SCO is already on, so a repeated call does not
        // restart the link. True means SCO was requested, not that it is connected yet.
        if (!hasHeadset() || isMicOn()) return false;
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.startBluetoothSco();
        return true;
    }

    public static boolean stopMic() {
        // Leaves SCO running while Configs.CALLING is set, and clears Configs.LOCATION whenever it
        // does turn the mic off.
        if (!hasHeadset() || !isMicOn() || Configs.CALLING) return false;
        Configs.LOCATION = false;
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
        return true;
    }

    public static void requestFocus() {
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Lazily fetches the AudioManager, so this works even before init. It reports the SCO setting,
     * not whether a headset is stored.
     */
    public static boolean isMicOn() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) Configs.
                    APP_CONTEXT.getSystemService(Context.AUDIO_SERVICE);
            return mAudioManager.isBluetoothScoOn();
        } else {
            return mAudioManager.isBluetoothScoOn();
        }
    }

    private static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Regaining focus resumes music only if music had been playing, was paused by
                    // the app rather than the user, and no speech is playing.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (Configs.HAS_PLAY && MediaUtil.musicPausing() &&
                                !MediaUtil.userPausing &&
                                !Configs.IS_PLAYING_SPEECH) {
                            MediaUtil.play();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        if (MediaUtil.isPlaying()) MediaUtil.pause();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if (MediaUtil.isPlaying()) {
                            MediaUtil.pause();
                            Configs.LOSS_AUDIO = true;
                            MediaUtil.userPausing = true;
                        }
                        stopMic();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (MediaUtil.isPlaying()) {
                            MediaUtil.pause();
                            MediaUtil.userPausing = true;
                        }
                        startMic();
                    } else if (focusChange == 0) {
                        if (MediaUtil.isPlaying()) {
                            MediaUtil.pause();
                            MediaUtil.userPausing = true;
                        }
                    } else if (focusChange > 0) {
                        startMic();
                    }
                }
            };

    /**
     * The volume methods act on the music stream and show the system volume UI. They need
     * mAudioManager already set by init or isMicOn.
     */
    public static void upStreamVolume() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public static void downStreamVolume() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public static void setMaxStreamVolume() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_SHOW_UI);
    }

    public static void setMinStreamVolume() {
        // Integer division sets a quarter of the maximum: a maximum of 15 gives 3.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4,
                AudioManager.FLAG_SHOW_UI);
    }
}
